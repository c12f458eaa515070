/*
 * Lets the user report another user, an activity or a circle, with both text and one image
 * required. init reads the report target from the launching intent. The title-bar right view
 * checks the inputs and calls getImageSign, and a tag 9015 reply hands the image to
 * uploadcloudImages. onImageUploadComplete then calls submitReport, which posts to the endpoint
 * for the report type, and a typeTwo reply with ret 0 lets the user close the screen. imagePath,
 * hasImage and uploadedUrl are shared by the picker results, the action sheet and the submit path.
 */
package com.elvivio.boluojie.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.elvivio.boluojie.BaseActivity;
import com.elvivio.boluojie.R;
import com.elvivio.boluojie.util.AppLogger;
import com.elvivio.boluojie.utils.FileUtils2;
import com.elvivio.boluojie.utils.JsonUtils;
import com.elvivio.boluojie.widget.ActionSheetDialog;
import com.elvivio.boluojie.widget.CustomAlertDialog;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.util.List;

import org.json.JSONObject;

public class UserReportActivity extends BaseActivity implements View.OnClickListener, View.OnLongClickListener {
    private EditText reportEdit;
    private ImageView reportImage;
    /**
     * Taken from the tag extra: 0 reports a user, 1 an activity and 2 a circle. Any other value
     * makes submitReport send nothing.
     */
    private int reportType;
    /**
     * Target ids from the intent extras. Each defaults to 0 when absent, and only the one matching
     * reportType is sent.
     */
    private int activeId;
    private int userId;
    private int quanId;//圈子id
    private final int typeOne = 1;
    private final int typeTwo = 2;
    /**
     * URL from a typeOne reply. It is sent as the image parameter and cleared by the delete
     * action.
     */
    private String uploadedUrl = "";
    private boolean hasImage = false;
    /**
     * Local path of the chosen image; the empty string means none. isReportIncomplete, the view
     * action and the 9015 upload all read it.
     */
    private String imagePath = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_report);
        initUploadManager();
        initTitle(this.getResources().getStringArray(R.array.user_report_activity_title));
        initViews();
        initEvents();
        init();
    }

    @Override
    protected void initViews() {
        reportEdit = (EditText) findViewById(R.id.et_report);
        reportImage = (ImageView) findViewById(R.id.iv_report);
    }

    @Override
    protected void initEvents() {
        // initViews must run first, since these calls dereference reportImage; the title-bar right
        // view is the submit trigger.
        reportImage.setOnClickListener(this);
        reportImage.setOnClickListener(this);
        mTvTitleRight.setOnClickListener(this);
    }

    /**
     * Sends the same parameters for every type, changing only related_id and the endpoint.
     * Example: launched with tag 1 and activeid 57, the request goes to active/report with
     * related_id=57. The reply returns as tag typeTwo.
     */
    private void submitReport() {
        StringBuilder params = new StringBuilder();
        switch (reportType) {
            case 0:
                params.append("appsecret=").append("APP_SECRET_PLACEHOLDER");
                addSome(params, "uid", self.getUid() + "");
                addSome(params, "related_id", userId + "");
                addSome(params, "text", reportEdit.getText().toString());
                addSome(params, "image", uploadedUrl);
                addSome(params, "fs", getImagePaths());
                sendDataNoBlock("user/report", params.toString(), typeTwo);
                break;
            case 1:
                params.append("appsecret=").append("APP_SECRET_PLACEHOLDER");
                addSome(params, "uid", self.getUid() + "");
                addSome(params, "related_id", activeId + "");
                addSome(params, "text", reportEdit.getText().toString());
                addSome(params, "image", uploadedUrl);
                addSome(params, "fs", getImagePaths());
                sendDataNoBlock("active/report", params.toString(), typeTwo);
                break;
            case 2:
                params.append("appsecret=").append("APP_SECRET_PLACEHOLDER");
                addSome(params, "uid", self.getUid() + "");
                addSome(params, "related_id", quanId + "");
                addSome(params, "text", reportEdit.getText().toString());
                addSome(params, "image", uploadedUrl);
                addSome(params, "fs", getImagePaths());
                sendDataNoBlock("quan/report", params.toString(), typeTwo);
                break;
            default:
                break;
        }

    }

    @Override
    protected void init() {
        // init runs last in onCreate, before any click can arrive, so reportType and the ids are
        // set before submitReport can run.
        Intent intent = getIntent();
        reportType = intent.getIntExtra("tag", 0);
        activeId = intent.getIntExtra("activeid", 0);
        userId = intent.getIntExtra("userid", 0);
        quanId = intent.getIntExtra("quanid", 0);
    }

    private void loadImage(String path) {
        Glide.with(UserReportActivity.this)
                .load(path)
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .into(reportImage);
    }

    @Override
    protected void onImageUploadComplete() {
        submitReport();
    }

    @Override
    protected void onDataRecv(JSONObject jsonObj, int tag) {
        switch (tag) {
            case typeOne:
                // Shows the returned file and keeps file_url for the image parameter; hasImage
                // makes later taps open the action sheet.
                String path = JsonUtils.getString(jsonObj, "file");
                uploadedUrl = JsonUtils.getString(jsonObj, "file_url");
                Glide.with(UserReportActivity.this)
                        .load(path)
                        .diskCacheStrategy(DiskCacheStrategy.ALL)
                        .into(reportImage);
                hasImage = true;
                break;
            case typeTwo:
                int ret = JsonUtils.getInt(jsonObj, "ret");
                String msg = JsonUtils.getString(jsonObj, "msg");
                // ret 0 shows a dialog that finishes the screen when confirmed. ret 3 is ignored
                // without any message, and any other value toasts the server's msg.
                if (ret == 0) {
                    new CustomAlertDialog(UserReportActivity.this)
                            .centerMessage()
                            .setTitle("提示")
                            .setMessage("提交成功")
                            .setPosButton("确定", new View.OnClickListener() {

                                @Override
                                public void onClick(View v) {
                                    finish();
                                }
                            }).show();
                } else if (ret == 3) {

                } else {
                    showCustomToast(msg);
                }
                break;
            case 9015:
                String bucketName = JsonUtils.getString(jsonObj, "buctetName");
                String authorization = JsonUtils.getString(jsonObj, "authorization");
                // Both a null and an empty path skip the upload; isReportIncomplete already
                // requires an image before getImageSign is called.
                if (!TextUtils.isEmpty(imagePath)) {
                    uploadcloudImages(authorization, bucketName, imagePath, "上传中...");
                }
                break;
            default:
                break;
        }

    }

    /**
     * Returns true, after showing a prompt, when either the image or the trimmed text is missing.
     * Example: a text of three spaces with an image attached trims to empty, so the report is
     * blocked.
     */
    public boolean isReportIncomplete() {
        boolean isEmpty = false;// 缺少文字或图片
        if (TextUtils.isEmpty(imagePath)
                || TextUtils.isEmpty(reportEdit.getText().toString().trim())) {
            isEmpty = true;
            new CustomAlertDialog(UserReportActivity.this).centerMessage()
                    .setTitle("提示").setMessage("请添加文字和图片")
                    .setPosButton("确定", new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                        }
                    }).show();
        }
        return isEmpty;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Every result first goes through dealUploadImage. Only codes 89 and 1000 are handled
        // below, so the 8005 pick and 8006 capture results reach dealUploadImage alone.
        dealUploadImage(requestCode, resultCode, data);
        switch (requestCode) {
            // Result of a picker returning imagelist. Only the first path is used, and a null or
            // empty list leaves the state unchanged.
            case 89:
                if (data != null) {
                    List<String> list = data
                            .getStringArrayListExtra("imagelist");
                    if (list != null && list.size() > 0) {
                        imagePath = list.get(0);
                        hasImage = true;
                        loadImage("file://" + imagePath);
                    }
                }
                break;
            case 1000:
                if (data != null) {
                    // imagePath is assigned before the existence check. A missing file therefore
                    // still changes the path checked on submit, while the preview and hasImage
                    // stay as they were.
                    imagePath = data.getStringExtra("path");
                    if (imagePath != null && new File(imagePath).exists()) {
                        hasImage = true;
                        loadImage("file://" + imagePath);
                    }
                }
                break;
            default:
                break;
        }

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_title_right:
                if (!isReportIncomplete()) {
                    getImageSign();
                }
                break;
            case R.id.iv_report:
                // With no image, uploadImage(1) starts the pick. With an image, a sheet that
                // cannot be dismissed by back or an outside touch offers view, retake, gallery
                // pick or delete.
                if (!hasImage) {
                    uploadImage(1);
                } else {
                    new ActionSheetDialog(UserReportActivity.this)
                            .build()
                            .setCancelable(false)
                            .setCanceledOnTouchOutside(false)
                            .addSheetItem("浏览图片",
                                    ActionSheetDialog.SheetItemColor.Default,
                                    new ActionSheetDialog.OnSheetItemClickListener() {
                                        @Override
                                        public void onItemClick(int which) {
                                            AppLogger.logInfo("浏览图片--------" + imagePath);
                                            if (!TextUtils.isEmpty(imagePath)) {
                                                Intent intent = new Intent(UserReportActivity.this, ImagePagerActivity.class);
                                                intent.putExtra("path", FileUtils2.getImageUri(imagePath));
                                                startActivity(intent);
                                            } else {
                                                showCustomToast("图片不存在");
                                            }
                                        }
                                    })
                            .addSheetItem(
                                    "现在拍摄",
                                    ActionSheetDialog.SheetItemColor.Default,
                                    new ActionSheetDialog.OnSheetItemClickListener() {
                                        @Override
                                        public void onItemClick(int which) {
                                            try {
                                                // The capture writes to UPLOAD_PATH and returns with
                                                // code 8006. A failure to start it is reported as a
                                                // disabled camera permission.
                                                Intent i = new Intent(
                                                        MediaStore.ACTION_IMAGE_CAPTURE);
                                                i.putExtra(
                                                        MediaStore.EXTRA_OUTPUT,
                                                        Uri.fromFile(new File(
                                                                UPLOAD_PATH)));
                                                startActivityForResult(i, 8006);
                                            } catch (Exception e) {
                                                showCustomToast("拍照权限被关闭，请打开权限后重试！");
                                            }
                                        }
                                    })
                            .addSheetItem(
                                    "选择相册图片",
                                    ActionSheetDialog.SheetItemColor.Default,
                                    new ActionSheetDialog.OnSheetItemClickListener() {
                                        @Override
                                        public void onItemClick(int which) {
                                            try {
                                                // Opens the system picker for external images with
                                                // code 8005. If starting it throws, a dialog
                                                // suggests taking a photo instead.
                                                Intent pickIntent = new Intent(
                                                        Intent.ACTION_PICK,
                                                        MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                                                startActivityForResult(pickIntent, 8005);
                                            } catch (Exception e) {
                                                new CustomAlertDialog(UserReportActivity.this)
                                                        .centerMessage()
                                                        .setMessage("您的手机暂不支持选择照片，请拍摄照片")
                                                        .setNegButton(
                                                                "确定",
                                                                new View.OnClickListener() {
                                                                    @Override
                                                                    public void onClick(
                                                                            View v) {
                                                                    }
                                                                })
                                                        .show();
                                            }

                                        }
                                    })
                            .addSheetItem(
                                    "删除照片",
                                    ActionSheetDialog.SheetItemColor.Default,
                                    new ActionSheetDialog.OnSheetItemClickListener() {
                                        @Override
                                        public void onItemClick(int which) {
                                            // Restores the placeholder and clears hasImage,
                                            // uploadedUrl and imagePath. The next tap then picks
                                            // afresh, and isReportIncomplete blocks submission
                                            // until a new image is chosen.
                                            reportImage
                                                    .setImageResource(R.drawable.pic_opinion_addimg);
                                            reportImage.setVisibility(View.VISIBLE);
                                            hasImage = false;
                                            uploadedUrl = "";
                                            imagePath = "";
                                        }
                                    }).show();
                }
                break;
            default:
                break;
        }
    }

    /**
     * Returning false leaves a long press unconsumed.
     */
    @Override
    public boolean onLongClick(View v) {
        return false;
    }

    /**
     * Umeng session tracking, paired with the onPause call below.
     */
    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }
}
