/*
 * Lets the user write feedback text and attach one image, then sends both to the server through a
 * chain of callbacks. A tap on the title-bar right view checks that text or an image exists and
 * calls getImageSign. When onDataRecv receives tag 9015 with a bucket name and authorization, the
 * chosen image goes to uploadcloudImages, and onImageUploadComplete then posts the feedback, whose
 * reply returns as tag typeTwo. The fields imagePath and hasImage are read and written by the
 * picker results, the image action sheet and the submit path alike.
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

/**
 * 意见反馈
 */
public class UserOpinionActivity extends BaseActivity implements View.OnClickListener, View.OnLongClickListener {
    private EditText opinionEdit;

    private ImageView opinionImage;

    /**
     * Tags for replies routed back through onDataRecv: a typeOne reply carries a file path and
     * URL, and typeTwo is the feedback submission result. Being final with constant initializers,
     * they can serve as case labels in that switch.
     */
    private final int typeOne = 1;
    private final int typeTwo = 2;
    private String uploadedUrl = "";
    /**
     * Local path of the chosen image; the empty string means none. The emptiness check, the view
     * action and the 9015 upload read it, and the delete action resets it to empty.
     */
    private String imagePath = "";
    /**
     * Decides what a tap on the image does: false starts uploadImage(1) directly, true opens the
     * view, retake, pick and delete sheet.
     */
    private boolean hasImage = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_opinion);
        initUploadManager();
        initTitle(this.getResources().getStringArray(
                R.array.user_opinion_activity_title));
        // initEvents dereferences opinionImage, which initViews assigns, so these two calls must
        // stay in this order; init does nothing here.
        initViews();
        initEvents();
        init();
    }

    @Override
    protected void initViews() {
        opinionEdit = (EditText) findViewById(R.id.et_opinion);
        opinionImage = (ImageView) findViewById(R.id.iv_opinion);
    }

    @Override
    protected void initEvents() {
        opinionImage.setOnClickListener(this);
        opinionImage.setOnClickListener(this);
        // The title-bar right view acts as the submit button; its clicks reach onClick as
        // R.id.tv_title_right.
        mTvTitleRight.setOnClickListener(this);
    }

    /**
     * Builds the request string beginning with appsecret=, adds uid, the typed text and the fs
     * value from getImagePaths through addSome, and posts it to feedback/add without blocking; the
     * reply comes back to onDataRecv as tag typeTwo.
     */
    private void submitFeedback() {
        StringBuilder params = new StringBuilder();
        params.append("appsecret=").append("APP_SECRET_PLACEHOLDER");
        addSome(params, "uid", self.getUid() + "");
        addSome(params, "text", opinionEdit.getText().toString());
        addSome(params, "fs", getImagePaths());

        sendDataNoBlock("feedback/add", params.toString(), typeTwo);
    }

    @Override
    protected void init() {
    }

    /**
     * Dispatches server replies by the tag that was given when the request was sent.
     */
    @Override
    protected void onDataRecv(JSONObject jsonObj, int tag) {
        switch (tag) {
            case typeOne:
                // Shows the file at the returned path and keeps file_url; setting hasImage makes
                // later taps open the action sheet instead of a fresh pick.
                String path = JsonUtils.getString(jsonObj, "file");
                uploadedUrl = JsonUtils.getString(jsonObj, "file_url");
                Glide.with(UserOpinionActivity.this)
                        .load(path)
                        .diskCacheStrategy(DiskCacheStrategy.ALL)
                        .into(opinionImage);
                hasImage = true;
                break;
            case typeTwo:
                int ret = JsonUtils.getInt(jsonObj, "ret");
                // A ret of 0 is success, and the screen closes only when the dialog button is
                // pressed. Any other ret shows a fixed failure toast, not a server message.
                if (ret == 0) {
                    new CustomAlertDialog(UserOpinionActivity.this)
                            .centerMessage()
                            .setTitle("提示")
                            .setMessage("提交成功")
                            .setPosButton("确定", new View.OnClickListener() {

                                @Override
                                public void onClick(View v) {
                                    finish();
                                }
                            }).show();
                } else {
                    showCustomToast("提交失败");
                }
                break;
            case 9015:
                // Both values go straight to uploadcloudImages with the local image. Only a null
                // imagePath skips the call, so the empty string left by a text-only submission
                // still reaches it.
                String bucketName = JsonUtils.getString(jsonObj, "buctetName");
                String authorization = JsonUtils.getString(jsonObj, "authorization");
                if (imagePath != null) {
                    uploadcloudImages(authorization, bucketName, imagePath, "上传中...");
                }
                break;
            default:
                break;
        }

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Every result first passes through dealUploadImage from the base class. The switch then
        // handles only the two codes that return a path here, so code 8006 from the camera item
        // gets no local handling.
        dealUploadImage(requestCode, resultCode, data);
        switch (requestCode) {

            // Result carrying one file path in the path extra. imagePath is overwritten before the
            // existence check, so a missing file still changes the path read on submit while the
            // preview and hasImage stay as they were. A missing extra sets it to null.
            case 1000:
                if (data != null) {
                    imagePath = data.getStringExtra("path");
                    if (imagePath != null && new File(imagePath).exists()) {
                        hasImage = true;
                        Glide.with(UserOpinionActivity.this)
                                .load("file://" + imagePath)
                                .diskCacheStrategy(DiskCacheStrategy.ALL)
                                .into(opinionImage);
                    }
                }
                break;
            // Result of the ImageSelectActivity that the sheet launches with code 89 and max_count
            // 1. Only the first entry is used, and a null or empty list changes nothing.
            case 89:
                if (data != null) {
                    List<String> list = data
                            .getStringArrayListExtra("imagelist");
                    if (list != null && list.size() > 0) {
                        imagePath = list.get(0);
                        hasImage = true;
                        Glide.with(UserOpinionActivity.this)
                                .load("file://" + imagePath)
                                .diskCacheStrategy(DiskCacheStrategy.ALL)
                                .into(opinionImage);
                    }
                }
                break;
            default:
                break;
        }

    }

    /**
     * Returns true, after showing a prompt dialog, only when both imagePath and the text are
     * empty. The text is not trimmed, so a message of two spaces with no image counts as content
     * and submission goes ahead.
     */
    public boolean isOpinionEmpty() {
        boolean isEmpty = false;//没有任何内容
        if (TextUtils.isEmpty(imagePath) && TextUtils.isEmpty(opinionEdit.getText())) {
            isEmpty = true;
            new CustomAlertDialog(UserOpinionActivity.this).centerMessage()
                    .setTitle("提示").setMessage("请添加文字或图片")
                    .setPosButton("确定", new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                        }
                    }).show();
        }
        return isEmpty;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_title_right:
                if (!isOpinionEmpty()) {
                    getImageSign();
                }
                break;
            case R.id.iv_opinion:
                // With no image the tap goes straight to uploadImage(1). With an image a sheet
                // opens that cannot be dismissed by back or an outside touch.
                if (!hasImage) {
                    uploadImage(1);
                } else {
                    new ActionSheetDialog(UserOpinionActivity.this)
                            .build()
                            .setCancelable(false)
                            .setCanceledOnTouchOutside(false)
                            .addSheetItem("浏览图片",
                                    ActionSheetDialog.SheetItemColor.Default,
                                    new ActionSheetDialog.OnSheetItemClickListener() {
                                        @Override
                                        public void onItemClick(int which) {
                                            // Opens the pager with the URI that FileUtils2 builds
                                            // from the local path; an empty path only shows a
                                            // toast.
                                            AppLogger.logInfo("浏览图片--------" + imagePath);
                                            if (!TextUtils.isEmpty(imagePath)) {
                                                Intent intent = new Intent(UserOpinionActivity.this, ImagePagerActivity.class);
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
                                                Intent i = new Intent(
                                                        MediaStore.ACTION_IMAGE_CAPTURE);
                                                // The camera is told to write its picture to
                                                // UPLOAD_PATH, and the result returns with code
                                                // 8006. Any exception while starting the camera is
                                                // reported to the user as a disabled permission.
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
                                            // Asks the selector for one compressed image with tag
                                            // 1; the result lands in the code 89 case of
                                            // onActivityResult.
                                            Intent intent = new Intent(UserOpinionActivity.this, ImageSelectActivity.class);
                                            intent.putExtra("max_count", 1);
                                            intent.putExtra("compress", true);
                                            intent.putExtra("tag", 1);
                                            startActivityForResult(intent,
                                                    89);
                                        }
                                    })
                            .addSheetItem(
                                    "删除照片",
                                    ActionSheetDialog.SheetItemColor.Default,
                                    new ActionSheetDialog.OnSheetItemClickListener() {
                                        @Override
                                        public void onItemClick(int which) {
                                            // Restores the add-image placeholder and clears both
                                            // state fields, so the next tap starts a new pick and
                                            // a submit with no text is caught by isOpinionEmpty.
                                            // uploadedUrl is left unchanged.
                                            opinionImage
                                                    .setImageResource(R.drawable.pic_opinion_addimg);
                                            opinionImage.setVisibility(View.VISIBLE);
                                            hasImage = false;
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
     * Runs once the cloud upload finishes, so the feedback request is sent only after the image
     * step.
     */
    @Override
    protected void onImageUploadComplete() {
        submitFeedback();
    }

    @Override
    public boolean onLongClick(View v) {
        return false;
    }

    /**
     * Umeng session tracking: each onResume call here is paired with the onPause call below.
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
