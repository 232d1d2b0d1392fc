/*
 * Shows a payment screen with three pay types, "wechat", "alipay" and "paypal", each with its own
 * background, title, tip text and QR image. onCreate binds the views, requires a "pay_config"
 * extra, fills the tips from string resources and picks the starting type from the app language.
 * Clicks come back through onClick: tapping the background cycles the type and restyles the
 * screen, and tapping zhi_btn acts on the current type. The payType field is the state they share,
 * so onClick relies on onCreate having set it first.
 */
package com.evvolor.minipay;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.cytano.gallery.preview.R;
import com.hjq.language.MultiLanguages;

import java.io.File;
import java.net.URISyntaxException;
import java.util.Locale;
import java.util.Objects;

import app.album.api.LocalizedActivity;
import timber.log.Timber;

public class ZhiActivity extends LocalizedActivity implements View.OnClickListener {
  /**
   * Drawable resource ids for each type's QR image, assigned in onCreate.
   */
  public int wechatImage;
  public int alipayImage;
  public int paypalImage;

  public String wechatTip;
  public String alipayTip;
  public String paypalTip;

  /**
   * Holds "wechat", "alipay" or "paypal" once onCreate has run; onClick reads it and changes it.
   */
  public String payType;
  public String payCode;

  public ViewGroup qaLayout;
  public TextView titleView;
  public TextView summaryView;
  public ViewGroup bgLayout;
  public ImageView qaImage;

  /**
   * Routes the base context through MultiLanguages.attach before the superclass receives it.
   */
  @Override public final void attachBaseContext(Context base) {
    super.attachBaseContext(MultiLanguages.attach(base));
  }

  @Override public void onClick(View v) {
    if (v.getId() == R.id.zhi_btn) {
      // On zhi_btn, "wechat" saves the QR layout, "alipay" opens an intent, and "paypal" has no
      // branch, so it does nothing.
      if (payType.equals("wechat")) {
        saveImg(qaLayout);
      } else if (payType.equals("alipay")) {
        String aliPayUrl =
            "intent://platformapi/startapp?saId=10000007&clientVersion=3.7.0.0718&qrcode=https%3A"
                + "%2F%2Fqr.alipay.com%2F{urlCode}%3F_s%3Dweb-other&_t=1472443966571#Intent;scheme"
                + "=alipayqr;package=com.eg.android.AlipayGphone;end";
        // Puts payCode into the {urlCode} slot inside the encoded qrcode parameter of the intent
        // string.
        aliPayUrl = aliPayUrl.replace("{urlCode}", payCode);
        // parseUri with URI_INTENT_SCHEME turns the intent: string into an Intent. A malformed
        // string is only logged, and a toast is shown when no activity handles it.
        try {
          startActivity(
              Intent.parseUri(aliPayUrl, Intent.URI_INTENT_SCHEME));
        } catch (URISyntaxException e) {
          e.printStackTrace();
        } catch (ActivityNotFoundException e1) {
          Toast.makeText(this, "未安装支付宝", Toast.LENGTH_SHORT).show();
        }
      }
    } else if (v == bgLayout) {
      // Background taps cycle wechat to alipay to paypal and back to wechat; any other value
      // restarts at "wechat".
      if (payType.equals("wechat")) {
        payType = "alipay";
        bgLayout.setBackgroundResource(R.color.common_blue);
        titleView.setText(R.string.ali_zhi_title);
        summaryView.setText(alipayTip);
        qaImage.setImageResource(alipayImage);
      } else if (payType.equals("alipay")) {
        payType = "paypal";
        bgLayout.setBackgroundResource(R.color.paypal_color);
        titleView.setText(R.string.paypay_title);
        summaryView.setText(paypalTip);
        qaImage.setImageResource(paypalImage);
      } else {
        payType = "wechat";
        bgLayout.setBackgroundResource(R.drawable.common_wechat_bg);
        titleView.setText(R.string.wei_zhi_title);
        summaryView.setText(wechatTip);
        qaImage.setImageResource(wechatImage);
      }
    }
  }

  @Override public final void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.zhi_activity);

    titleView = findViewById(R.id.zhi_title);
    summaryView = findViewById(R.id.zhi_summery);
    summaryView.setOnClickListener(new SummaryClickListener(this));
    qaLayout = findViewById(R.id.qa_layout);
    bgLayout = findViewById(R.id.zhi_bg);
    qaImage = findViewById(R.id.qa_image_view);
    bgLayout.setOnClickListener(this);

    // Throws NullPointerException when the activity was started without a "pay_config" extra.
    PayConfig payConfig = (PayConfig) getIntent().getSerializableExtra("pay_config");
    Objects.requireNonNull(payConfig);

    wechatImage = R.mipmap.wx_pay_compress;
    alipayImage = R.mipmap.ali_pay_compress;
    paypalImage = R.mipmap.paypal;

    // The tips start null, so each empty check below loads the matching string resource.
    this.wechatTip = null;
    this.alipayTip = null;
    this.paypalTip = null;
    payCode = "ALIPAY_QR_CODE_PLACEHOLDER";

    if (!TextUtils.isEmpty(payCode)) {
      if (TextUtils.isEmpty(wechatTip)) {
        wechatTip = getString(R.string.wei_zhi_tip);
      }

      if (TextUtils.isEmpty(alipayTip)) {
        alipayTip = getString(R.string.ali_zhi_tip);
      }

      if (TextUtils.isEmpty(paypalTip)) {
        paypalTip = getString(R.string.paypay_tip);
      }

      // A Chinese app language starts on "wechat" and any other language starts on "paypal", so
      // "alipay" is reached only by tapping the background.
      if (MultiLanguages.equalsLanguage(MultiLanguages.getAppLanguage(qaLayout.getContext()), Locale.CHINESE)) {
        payType = "wechat";
        bgLayout.setBackgroundResource(R.drawable.common_wechat_bg);
        titleView.setText(R.string.wei_zhi_title);
        summaryView.setText(wechatTip);
        qaImage.setImageResource(wechatImage);
      } else {
        payType = "paypal";
        bgLayout.setBackgroundResource(R.color.paypal_color);
        titleView.setText(R.string.paypay_title);
        summaryView.setText(paypalTip);
        qaImage.setImageResource(paypalImage);
      }
    } else {
      Timber.d("MiniPay Config illegal!!!");
    }
  }

  private void saveImg(ViewGroup previewLayout) {
    File file = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM),
        "pay_img");
    // Goes on only if DCIM/pay_img exists or can be created, and it deletes the files already
    // there before naming a new one.
    if (file.exists() || file.mkdirs()) {
      File listFiles[] = file.listFiles();
      for (File listFile : listFiles) {
        listFile.delete();
      }
      // The name puts the current milliseconds before the suffix, so 1234 gives
      // "1234weixin_qa.png".
      String filename = System.currentTimeMillis() + "weixin_qa.png";
      File faceFile = new File(file, filename);
      // Hands the target file and the layout to SaveImageTask, with this activity passed as its
      // Context argument.
      new SaveImageTask(this, faceFile, previewLayout).execute(new Context[]{this});
    }
  }
}
