package com.evvolor.minipay;

import android.view.View;

import com.cytano.gallery.preview.R;

/** A tap on the page's tip does what the tip offers: the same as the page's button (save the WeChat QR, open Alipay). */
public class SummaryClickListener implements View.OnClickListener {
    private final ZhiActivity activity;

    public SummaryClickListener(ZhiActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.onClick(activity.findViewById(R.id.zhi_btn));
    }
}
