/*
 * Applies one of three price options on BuyActivity. Each case highlights the chosen layout and
 * copies the matching App.sPriceEntity entry's price and id into BuyActivity. It then shows that
 * price, sets the coupon button and records the validity period in the static App.sValidPeriod.
 * Only option 2 enables the coupon button and can have its price replaced.
 */
package com.ellevan.chengyu.ui.pay;

import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.ellevan.chengyu.App;
import com.ellevan.chengyu.R;
import com.ellevan.chengyu.bean.PriceEntity;

/**
 * App.sPriceEntity must be non-null, and getData() must hold at least clickType + 1 entries, or
 * get() throws. For example, clickType 1 reads getData().get(1).
 */
public final class PayClickListener implements View.OnClickListener {
   public final int clickType;
   public final BuyActivity target;

   public PayClickListener(int clickType, BuyActivity target) {
      this.clickType = clickType;
      this.target = target;
   }

   // clickType selects the price option at the same index of App.sPriceEntity
   @Override
   public final void onClick(View view) {
      switch(this.clickType) {
      case 0: {
         // Each case sets all three backgrounds, giving the chosen layout one drawable and the
         // others another, so exactly one option looks selected after any click.
         target.findViewById(R.id.price_0_layout).setBackgroundResource(2131165494);
         target.findViewById(R.id.price_1_layout).setBackgroundResource(2131165492);
         target.findViewById(R.id.price_2_layout).setBackgroundResource(2131165492);
         PriceEntity.DataBean item = App.sPriceEntity.getData().get(0);
         target.setPrice(item.getAfpPrice());
         target.setPayDesc(item.getAfpId());
         TextView priceText = target.findViewById(R.id.price_txt);
         // The label is rebuilt from getPrice() rather than from the entry, so it shows whatever
         // BuyActivity now holds.
         priceText.setText(String.valueOf(target.getPrice()));
         Button couponButton = target.findViewById(R.id.btn_get_coupon);
         // The button is disabled for the monthly and quarterly options, and only case 2 enables
         // it again.
         couponButton.setClickable(false);
         couponButton.setBackgroundResource(2131165372);
         // Stored statically, so the period stays set after the click until another option
         // overwrites it.
         App.sValidPeriod = "月度";
         TextView longText = target.findViewById(R.id.long_txt);
         longText.setText("有效期31天");
         break;
      }
      case 1: {
         target.findViewById(R.id.price_0_layout).setBackgroundResource(2131165492);
         target.findViewById(R.id.price_1_layout).setBackgroundResource(2131165494);
         target.findViewById(R.id.price_2_layout).setBackgroundResource(2131165492);
         PriceEntity.DataBean item = App.sPriceEntity.getData().get(1);
         target.setPrice(item.getAfpPrice());
         target.setPayDesc(item.getAfpId());
         TextView priceText = target.findViewById(R.id.price_txt);
         priceText.setText(String.valueOf(target.getPrice()));
         Button couponButton = target.findViewById(R.id.btn_get_coupon);
         couponButton.setClickable(false);
         couponButton.setBackgroundResource(2131165372);
         App.sValidPeriod = "季度";
         TextView longText = target.findViewById(R.id.long_txt);
         longText.setText("有效期90天");
         break;
      }
      case 2: {
         target.findViewById(R.id.price_0_layout).setBackgroundResource(2131165492);
         target.findViewById(R.id.price_1_layout).setBackgroundResource(2131165492);
         target.findViewById(R.id.price_2_layout).setBackgroundResource(2131165494);
         PriceEntity.DataBean item = App.sPriceEntity.getData().get(2);
         target.setPrice(item.getAfpPrice());
         target.setPayDesc(item.getAfpId());
         // This override must come after setPrice from the entry, or the entry price would replace
         // it. For example, with sCouponConverted true the label shows 9.9 whatever the third
         // entry's afpPrice is, while payDesc keeps that entry's afpId.
         if (App.sCouponConverted) {
            target.setPrice(9.9D);
         }

         TextView priceText = target.findViewById(R.id.price_txt);
         priceText.setText(String.valueOf(target.getPrice()));
         Button couponButton = target.findViewById(R.id.btn_get_coupon);
         couponButton.setBackgroundResource(2131165297);
         couponButton.setClickable(true);
         App.sValidPeriod = "永久";
         TextView longText = target.findViewById(R.id.long_txt);
         longText.setText("有效期永久");
         break;
      }
      // Any clickType other than 0, 1 or 2 throws NullPointerException here, before any view is
      // changed.
      default:
         throw null;
      }
   }
}
