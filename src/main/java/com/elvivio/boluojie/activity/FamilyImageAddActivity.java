/*
 * Asks the user to take a family badge photo with the camera or pick one from the gallery, and
 * returns the chosen image path to the caller. The gallery opens with request 8005. The camera
 * opens with request 8006 and writes to the base class's UPLOAD_PATH. Every result first goes to
 * the base class's dealUploadClipImage. A request-132 result carrying an existing "path" file is
 * then returned with result code 133, which FamilyEditActivity checks for, and the screen closes.
 */
package com.elvivio.boluojie.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.widget.TextView;

import com.elvivio.boluojie.BaseActivity;
import com.elvivio.boluojie.R;
import com.elvivio.boluojie.utils.MessageUtils;
import com.elvivio.boluojie.widget.CustomAlertDialog;

import java.io.File;

import org.json.JSONObject;

/**
 * Description:家族修改界面(图标设定添加)
 */

public class FamilyImageAddActivity extends BaseActivity implements View.OnClickListener {

    //控件
    private TextView cameraText;
    private TextView photoText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_family_image_add);

        initTitle(getResources().getStringArray(R.array.family_image_add_activity_title));
        initViews();
        initEvents();
        init();
    }

    @Override
    protected void initViews() {
        cameraText = (TextView) findViewById(R.id.tv_camera);
        photoText = (TextView) findViewById(R.id.tv_photo);
    }

    @Override
    protected void initEvents() {
        cameraText.setOnClickListener(this);
        photoText.setOnClickListener(this);
    }

    @Override
    protected void init() {

    }

    @Override
    protected void onDataRecv(JSONObject jsonObj, int taskId) {

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_camera:
                openCamera();
                break;
            case R.id.tv_photo:
                pickFromGallery();
                break;
        }
    }

    /**
     * If no gallery app can take ACTION_PICK, the exception shows a dialog suggesting the camera.
     * Its only button has an empty listener.
     */
    public void pickFromGallery() {
        try {
            Intent intent = new Intent(Intent.ACTION_PICK,
                    MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
            startActivityForResult(intent, 8005);
        } catch (Exception e) {
            new CustomAlertDialog(FamilyImageAddActivity.this)
                    .centerMessage()
                    .setMessage("您的手机暂不支持选择照片，请拍摄照片")
                    .setNegButton("确定", new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {

                        }
                    })
                    .show();
        }
    }

    public void openCamera() {
        try {
            Intent intent_img_cam = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            // The camera is told to write the photo to UPLOAD_PATH rather than return it in the
            // result intent.
            intent_img_cam.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(UPLOAD_PATH)));
            startActivityForResult(intent_img_cam, 8006);
        } catch (Exception e) {
            // If the camera cannot be launched, a snackbar shows the tip string instead of a
            // dialog.
            MessageUtils.showSnackbar(FamilyImageAddActivity.this, getResources().getString(
                    R.string.upload_by_carmera_tip));
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Every result, including 8005 and 8006, reaches the base-class handler before the switch
        // here looks at request 132.
        dealUploadClipImage(requestCode, resultCode, data);

        switch (requestCode) {
            case 132:
                if (data != null) {
                    String path = data.getStringExtra("path");
                    if (path != null) {
                        if (new File(path).exists()) {
                            // Returns the received intent unchanged, with its "path" extra, under
                            // result code 133. The caller requires that exact code.
                            setResult(133, data);
                            finish();
                        } else {
                            // A missing file keeps this screen open so the user can choose again.
                            MessageUtils.showSnackbar(FamilyImageAddActivity.this, "图片不存在");
                        }
                    }
                }
                break;
        }
    }
}
