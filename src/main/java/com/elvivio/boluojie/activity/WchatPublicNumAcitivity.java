package com.elvivio.boluojie.activity;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.elvivio.boluojie.BaseActivity;
import com.elvivio.boluojie.R;
import com.elvivio.boluojie.login.WeixinManager;
import com.elvivio.boluojie.util.AppLogger;
import com.elvivio.boluojie.util.CacheDirs;
import com.elvivio.boluojie.utils.FileUtils2;
import com.elvivio.boluojie.utils.MessageUtils;
import com.elvivio.boluojie.wxapi.WXEntryActivity;

import java.text.SimpleDateFormat;

import org.json.JSONObject;

public class WchatPublicNumAcitivity extends BaseActivity implements View.OnClickListener {
    private TextView shareText;
    private ImageView wechatIcon;
    private ImageView qrCodeView;
    private TextView linkText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wchat_public_num);
        initTitle(getResources().getStringArray(R.array.wchat_public_num_activity_title));
        initViews();
        initEvents();
        init();
    }

    @Override
    protected void initViews() {
        wechatIcon = (ImageView) findViewById(R.id.iv_wchat);
        qrCodeView = (ImageView) findViewById(R.id.iv_qrcode);
        shareText = (TextView) findViewById(R.id.tv_share);
        linkText = (TextView) findViewById(R.id.tv_link);
    }

    @Override
    protected void initEvents() {
        wechatIcon.setOnClickListener(this);
        qrCodeView.setOnClickListener(this);
        shareText.setOnClickListener(this);
    }

    @Override
    protected void init() {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        AppLogger.logInfo("time:" + mApplication.mPreload.getTimestamp());
        // The timestamp is in seconds and is multiplied by 1000 for the millisecond-based
        // formatter; Long.parseLong throws if it is null or not a number. The first four
        // characters of the formatted text are the yyyy year, in the device's time zone.
        String timeStr = sdf.format(Long.parseLong(mApplication.mPreload.getTimestamp()) * 1000);
        linkText.setText("示例公司" + timeStr.substring(0, 4) + "版权所有");
    }

    @Override
    protected void onDataRecv(JSONObject jsonObj, int iCode) {

    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.tv_share:
                // Without WeChat installed, the share screen is not opened and a toast says so.
                if (WeixinManager.isWeixinSupported(this)) {
                    Intent intent = new Intent(this, WXEntryActivity.class);
                    intent.putExtra("issharetovip", true);
                    startActivityForResult(intent, 57);
                } else {
                    showCustomToast("您还未安装微信");
                }
                break;
            case R.id.iv_wchat:
                ClipboardManager clipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                // Uses the text-only ClipboardManager.setText, which replaces whatever the
                // clipboard held.
                clipboard.setText("example_account");
                showCustomToast("已复制到剪贴板");
                break;
            case R.id.iv_qrcode:
                // The drawable is decoded into a new bitmap, saved by FileUtils2 and recycled
                // afterwards to free its pixel memory, so the recycle must stay after the save.
                // The message names the CacheDirs download folder without checking whether the
                // save worked.
                Bitmap bitmap = BitmapFactory.decodeResource(this.getResources(), R.drawable.pic_wchat_public);
                FileUtils2.saveBitmap(bitmap);
                MessageUtils.showSnackbar(this, "图片已保存于" + CacheDirs.getDownloadDir() + "文件夹中");
                if (bitmap != null && !bitmap.isRecycled()) {
                    bitmap.recycle();
                }
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        AppLogger.logInfo("requestCode:" + requestCode + "resultCode:" + resultCode);
        switch (requestCode) {
            case 57:
                // An empty code shows nothing. "success" only logs, and any other non-empty code
                // shows a failure toast; unlike the VIP center, a successful share here requests
                // nothing further.
                if (!TextUtils.isEmpty(mApplication.mWXErrCode)) {
                    switch (mApplication.mWXErrCode) {
                        case "success":
                            AppLogger.logInfo("succes");
                            break;
                        default:
                            showCustomToast("分享失败");
                            break;

                    }
                }
                break;
        }
    }
}
