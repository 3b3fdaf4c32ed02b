package com.ellevan.chengyu.ui.home;

import android.view.View;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.dotools.umlibrary.UMPostUtils;
import com.ellevan.chengyu.banner.BannerPresenter;
import com.ellevan.chengyu.login.view.ViewTag;

/**
 * fragment must be a HomeFragment and its presenter a BannerPresenter, or the casts throw
 * ClassCastException.
 */
public final class HomeClickListener implements View.OnClickListener {
   public final int clickType;
   public final Object fragment;

   public HomeClickListener(int clickType, Object fragment) {
      this.clickType = clickType;
      this.fragment = fragment;
   }

   // clickType 0: banner click, 1: reload the list
   @Override
   public final void onClick(View view) {
      int clickType = this.clickType;
      if (clickType != 0) {
         if (clickType != 1) {
            // Any clickType other than 0 or 1 throws a NullPointerException.
            throw null;
         } else {
            // Data is cleared before loadData, then the adapter is told to redraw. A null
            // presenter or adapter just skips its step.
            ViewTag presenter = HomeFragment.getPresenter((HomeFragment)this.fragment);
            if (presenter != null) {
               ((BannerPresenter)presenter).clearData();
            }

            ViewTag presenter1 = HomeFragment.getPresenter((HomeFragment)this.fragment);
            if (presenter1 != null) {
               ((BannerPresenter)presenter1).loadData();
            }

            RecyclerView.Adapter adapter = ((HomeFragment)this.fragment).getAdapter();
            if (adapter != null) {
               adapter.notifyDataSetChanged();
            }

         }
      } else {
         UMPostUtils utils = UMPostUtils.INSTANCE;
         FragmentActivity activity = ((HomeFragment)this.fragment).requireActivity();
         // The click is logged even when there is no presenter to handle it.
         utils.onEvent(activity, "banner_click");
         ViewTag presenter = HomeFragment.getPresenter((HomeFragment)this.fragment);
         if (presenter != null) {
            FragmentActivity activity1 = ((HomeFragment)this.fragment).requireActivity();
            ((BannerPresenter)presenter).onBannerClick(activity1);
         }

      }
   }
}
