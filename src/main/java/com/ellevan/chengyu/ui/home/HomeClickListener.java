/*
 * Handles two kinds of click on HomeFragment, chosen by the clickType fixed at construction. A
 * banner tap sends an analytics event and passes the activity to the presenter's onBannerClick. A
 * reload clears and reloads the presenter's data, then refreshes the list adapter.
 */
package com.ellevan.chengyu.ui.home;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.dotools.umlibrary.UMPostUtils;
import com.ellevan.chengyu.banner.BannerPresenter;

public final class HomeClickListener implements View.OnClickListener {
   public final int clickType;
   public final HomeFragment fragment;

   public HomeClickListener(int clickType, HomeFragment fragment) {
      this.clickType = clickType;
      this.fragment = fragment;
   }

   // clickType 0: banner click, 1: reload the list
   @Override
   public final void onClick(View view) {
      if (clickType != 0) {
         if (clickType != 1) {
            throw null;
         } else {
            BannerPresenter presenter = HomeFragment.getPresenter(fragment);
            if (presenter != null) {
               // Data is cleared before loadData is called, and the adapter is notified afterwards
               // so the RecyclerView rebinds its items.
               presenter.clearData();
               presenter.loadData();
            }

            RecyclerView.Adapter adapter = fragment.getAdapter();
            if (adapter != null) {
               adapter.notifyDataSetChanged();
            }

         }
      } else {
         // The event is sent even when there is no presenter. requireActivity throws if the
         // fragment is not attached.
         UMPostUtils.INSTANCE.onEvent(fragment.requireActivity(), "banner_click");
         BannerPresenter presenter = HomeFragment.getPresenter(fragment);
         if (presenter != null) {
            presenter.onBannerClick(fragment.requireActivity());
         }

      }
   }
}
