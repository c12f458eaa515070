/*
 * Lets the user edit a family's profile and sends each change to the server as soon as it is made.
 * init fills the views from the serialized "family" extra. Taps open EditTextActivity (request 11)
 * or FamilyImageAddActivity (request 133), and onActivityResult writes the returned value into a
 * view, sets hasNewImage or hasTextChanged, and calls submitFamilyEdit. submitFamilyEdit reads
 * those two flags to choose the request: fetch a cloud signature, upload the image and then call
 * editFamily with its URL; or call editFamily with text only; or close the screen. After a
 * successful edit the returned info replaces familyInfo and is posted on the default status bus as
 * a FamilyInfoHolder.
 */
package com.elvivio.boluojie.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.Transformation;
import com.elvivio.boluojie.BaseActivity;
import com.elvivio.boluojie.R;
import com.elvivio.boluojie.common.ImageLoader2;
import com.elvivio.boluojie.entity.QcloudSignInfo;
import com.elvivio.boluojie.entity.UserFamilyInfo;
import com.elvivio.boluojie.event.DefaultStatusHolder;
import com.elvivio.boluojie.event.FamilyInfoHolder;
import com.elvivio.boluojie.network.API;
import com.elvivio.boluojie.network.RetrofitNetwork;
import com.elvivio.boluojie.network.retrofitmodule.FamilyEditModule;
import com.elvivio.boluojie.widget.CustomAlertDialog;
import com.umeng.analytics.MobclickAgent;

import java.io.File;

import jp.wasabeef.glide.transformations.CropCircleTransformation;

import org.json.JSONObject;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action0;
import rx.functions.Func1;
import rx.Subscriber;
import rx.schedulers.Schedulers;

/**
 * Description:家族修改界面
 */

public class FamilyEditActivity extends BaseActivity implements View.OnClickListener {

    //控件
    private LinearLayout imageLayout;
    private LinearLayout nameLayout;
    private LinearLayout signLayout;
    private LinearLayout noticeLayout;
    private LinearLayout phoneLayout;
    private LinearLayout bankCardLayout;
    private LinearLayout bankNameLayout;
    private LinearLayout bankBranchLayout;

    private ImageView avatarImage;

    private TextView nameText;
    private TextView signText;
    private TextView noticeText;
    private TextView phoneText;
    private TextView bankCardText;
    private TextView bankNameText;
    private TextView bankBranchText;

    //字段
    private UserFamilyInfo familyInfo;

    /**
     * Set only when a picked file exists on disk. It makes submitFamilyEdit take the upload
     * branch, and it is cleared only after an edit the server accepts.
     */
    private boolean hasNewImage = false;
    /**
     * Set whenever EditTextActivity returns a non-null "result". It is cleared only by a
     * successful text-only edit.
     */
    private boolean hasTextChanged = false;
    /**
     * Local file path read from the "path" extra that FamilyImageAddActivity returns. The upload
     * chain reads it.
     */
    private String imagePath;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_family_edit);

        initUploadManager();
        initTitle(getResources().getStringArray(R.array.family_edit_activity_title));
        // Views must be looked up before initEvents attaches listeners and before init writes text
        // into them, or both calls would dereference null fields.
        initViews();
        initEvents();
        init();
    }

    @Override
    protected void initViews() {
        imageLayout = (LinearLayout) findViewById(R.id.linear_image);
        nameLayout = (LinearLayout) findViewById(R.id.linear_name);
        signLayout = (LinearLayout) findViewById(R.id.linear_sign);
        noticeLayout = (LinearLayout) findViewById(R.id.linear_notice);
        phoneLayout = (LinearLayout) findViewById(R.id.linear_phone);
        bankCardLayout = (LinearLayout) findViewById(R.id.linear_bank_card);
        bankBranchLayout = (LinearLayout) findViewById(R.id.linear_bank_branch);
        bankNameLayout = (LinearLayout) findViewById(R.id.linear_bank_name);

        avatarImage = (ImageView) findViewById(R.id.iv_image);
        nameText = (TextView) findViewById(R.id.tv_name);
        signText = (TextView) findViewById(R.id.tv_sign);
        noticeText = (TextView) findViewById(R.id.tv_notice);
        phoneText = (TextView) findViewById(R.id.tv_phone);
        bankCardText = (TextView) findViewById(R.id.tv_bank_card);
        bankBranchText = (TextView) findViewById(R.id.tv_bank_branch);
        bankNameText = (TextView) findViewById(R.id.tv_bank_name);
    }

    @Override
    protected void initEvents() {
        // The title-bar view comes from the base class. Its clicks reach onClick, where the
        // tv_title_right case saves the edits.
        mTvTitleRight.setOnClickListener(this);

        noticeLayout.setOnClickListener(this);
        signLayout.setOnClickListener(this);
        imageLayout.setOnClickListener(this);
        nameLayout.setOnClickListener(this);
    }

    @Override
    protected void init() {

        // If the extra is absent, the views keep their layout text. Later saves still send
        // whatever the views then show.
        familyInfo = (UserFamilyInfo) getIntent().getSerializableExtra("family");
        if (familyInfo != null) {
            nameText.setText(familyInfo.getName());
            noticeText.setText(familyInfo.getNotice());
            signText.setText(familyInfo.getSlogan());
            phoneText.setText(familyInfo.getMobile());

            ImageLoader2.loadImageWithTransform(avatarImage, familyInfo.getAvatar(), true);

            bankNameText.setText(familyInfo.getBank_name());
            bankBranchText.setText(familyInfo.getBank_branch());
            bankCardText.setText(familyInfo.getBank_card());
        }
    }

    /**
     * Confirm saves through submitFamilyEdit. Cancel closes the screen without sending anything.
     */
    private void showSaveDialog() {
        new CustomAlertDialog(FamilyEditActivity.this)
                .centerMessage()
                .setTitle("退出")
                .setMessage("是否保存？")
                .setPosButton("确定", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        submitFamilyEdit();
                    }
                })
                .setNegButton("取消", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        finish();
                    }
                })
                .show();
    }

    @Override
    protected void onDataRecv(JSONObject jsonObj, int taskId) {

    }

    /**
     * The image branch is checked first and also sends the current text of every view, so a text
     * edit made alongside a new image goes out in the same request. For example, after a rename
     * hasTextChanged is true and hasNewImage is false, so editFamily is called with a null image.
     * With neither flag set, the screen just closes.
     */
    private void submitFamilyEdit() {
        if (hasNewImage) {
            // The signature request must finish first, because flatMap passes the resulting
            // QcloudSignInfo to the upload step.
            RetrofitNetwork.retrofitAPI.create(API.PluginApi.class).getQcloundSignApi()
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .doOnSubscribe(new Action0() {
                        @Override
                        public void call() {
                            showLoadingDialog("上传中");
                        }
                    })
                    .flatMap(new Func1<QcloudSignInfo, Observable<FamilyEditModule>>() {
                        @Override
                        public Observable<FamilyEditModule> call(QcloudSignInfo signInfo) {
                            return buildUploadObservable(signInfo);
                        }

                        public Observable<FamilyEditModule> buildUploadObservable(final QcloudSignInfo signInfo) {
                            // If the path is empty, the filter drops it. No upload or edit
                            // happens, and only onCompleted runs, which closes the loading dialog.
                            return Observable.just(imagePath)
                                    .filter(new Func1<String, Boolean>() {
                                        @Override
                                        public Boolean call(String path) {
                                            return isNotEmpty(path);
                                        }

                                        public Boolean isNotEmpty(String path) {
                                            return !path.isEmpty();
                                        }
                                    })
                                    .flatMap(new Func1<String, Observable<String>>() {
                                        @Override
                                        public Observable<String> call(String path) {
                                            return uploadToCloud(path);
                                        }

                                        // getUploadObservable is a base-class helper. The chain
                                        // treats each string it emits as the uploaded image's URL.
                                        public Observable<String> uploadToCloud(String path) {
                                            return getUploadObservable(signInfo, path);
                                        }
                                    })
                                    .filter(new Func1<String, Boolean>() {
                                        @Override
                                        public Boolean call(String url) {
                                            return isNotEmpty(url);
                                        }

                                        public Boolean isNotEmpty(String url) {
                                            return !url.isEmpty();
                                        }
                                    })
                                    .flatMap(new Func1<String, Observable<FamilyEditModule>>() {
                                        @Override
                                        public Observable<FamilyEditModule> call(String imageUrl) {
                                            return createEditObservable(imageUrl);
                                        }

                                        // The edit request sends the user's uid and the current
                                        // text of the name, slogan, notice, phone and bank card
                                        // views, plus the new image URL.
                                        public Observable<FamilyEditModule> createEditObservable(String imageUrl) {
                                            return RetrofitNetwork.retrofitAPI.create(API.UserApi.class)
                                                    .editFamily(mApplication.mUserInfo.getUid(),
                                                            nameText.getText().toString(),
                                                            signText.getText().toString(),
                                                            noticeText.getText().toString(),
                                                            imageUrl,
                                                            phoneText.getText().toString(),
                                                            bankCardText.getText().toString())
                                                    .subscribeOn(Schedulers.io());
                                        }
                                    });
                        }
                    })
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Subscriber<FamilyEditModule>() {
                        @Override
                        public void onCompleted() {
                            dismissLoadingDialog();
                        }

                        @Override
                        public void onError(Throwable e) {
                            dismissLoadingDialog();
                        }

                        @Override
                        public void onNext(FamilyEditModule module) {
                            handleEditResult(module);
                        }

                        // isCorrectRet comes from the base class. Only an accepted response clears
                        // the flag, replaces familyInfo and notifies listeners. A null info skips
                        // the post so no empty holder is published.
                        public void handleEditResult(FamilyEditModule module) {
                            dismissLoadingDialog();
                            if (isCorrectRet(module)) {
                                hasNewImage = false;
                                familyInfo = module.getInfo();
                                if (familyInfo != null) {
                                    DefaultStatusHolder.getDefaultStatus().post(new FamilyInfoHolder(familyInfo));
                                }
                            }
                        }
                    });
        } else {
            // The text-only path sends null in the image slot, so editFamily receives no image.
            if (hasTextChanged) {
                RetrofitNetwork.retrofitAPI.create(API.UserApi.class)
                        .editFamily(mApplication.mUserInfo.getUid(),
                                nameText.getText().toString(),
                                signText.getText().toString(),
                                noticeText.getText().toString(),
                                null,  //不需要图片数据
                                phoneText.getText().toString(),
                                bankCardText.getText().toString())
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .doOnSubscribe(new Action0() {
                            @Override
                            public void call() {
                                showLoadingDialog("上传中");
                            }
                        })
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new Subscriber<FamilyEditModule>() {
                            // Left empty because onNext and onError already close the dialog.
                            @Override
                            public void onCompleted() {

                            }

                            @Override
                            public void onError(Throwable e) {
                                dismissLoadingDialog();
                            }

                            @Override
                            public void onNext(FamilyEditModule module) {
                                handleEditResult(module);
                            }

                            public void handleEditResult(FamilyEditModule module) {
                                dismissLoadingDialog();
                                if (isCorrectRet(module)) {
                                    hasTextChanged = false;
                                    familyInfo = module.getInfo();
                                    if (familyInfo != null) {
                                        DefaultStatusHolder.getDefaultStatus().post(new FamilyInfoHolder(familyInfo));
                                    }
                                }
                            }
                        });
            }else {
                // With nothing changed there is nothing to send, so saving just closes the screen.
                finish();
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request 11 covers all text fields. The result code tells which field came back: 2001
        // name, 2002 slogan, 2003 notice, 2004 phone, 2005 bank card. An unmatched code still sets
        // hasTextChanged and saves the unchanged views.
        switch (requestCode) {
            case 11:
                if (data != null) {
                    String result = data.getStringExtra("result");
                    if (result != null) {
                        hasTextChanged = true;
                        switch (resultCode) {
                            case 2001:
                                nameText.setText(result);
                                break;
                            case 2002:
                                signText.setText(result);
                                break;
                            case 2003:
                                noticeText.setText(result);
                                break;
                            case 2004:
                                phoneText.setText(result);
                                break;
                            case 2005:
                                bankCardText.setText(result);
                                break;
                        }
                        // Every accepted text result is saved at once. For example, a name result
                        // with code 2001 sets nameText, sets the flag and triggers the text-only
                        // request.
                        submitFamilyEdit();
                    }
                }
                break;
            case 133:
                // The result code must also be 133, which is the code FamilyImageAddActivity
                // returns with its "path" extra.
                if(data != null && resultCode == 133){
                    imagePath = data.getStringExtra("path");
                    if(imagePath != null && new File(imagePath).exists()){
                        hasNewImage = true;
                        // Shows a circle-cropped preview from the local file before the upload
                        // starts, so the badge changes at once whether or not the upload succeeds.
                        Glide.with(this)
                                .load("file://" + imagePath)
                                .diskCacheStrategy(DiskCacheStrategy.ALL)
                                .bitmapTransform(new Transformation[]{new CropCircleTransformation(this)})
                                .into(avatarImage);

                        submitFamilyEdit();
                    }
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onClick(View v) {
        // The name, slogan and notice rows all use request code 11. The result code sent back, not
        // the request code, picks the field to update. Each tap also logs a family_edit analytics
        // event.
        Intent intent = null;
        switch (v.getId()) {
            case R.id.linear_image:
                MobclickAgent.onEvent(this, "family_edit", "家族徽章");
                intent = new Intent(FamilyEditActivity.this, FamilyImageAddActivity.class);
                startActivityForResult(intent, 133);
                break;
            case R.id.linear_name:
                MobclickAgent.onEvent(this, "family_edit", "家族名称");
                intent = new Intent(FamilyEditActivity.this, EditTextActivity.class);
                // The current view text goes in as "default", so the editor starts from the value
                // being shown.
                intent.putExtra("default", nameText.getText().toString());
                intent.putExtra("number", 8);
                intent.putExtra("title","家族名称");

                startActivityForResult(intent, 11);
                break;
            case R.id.linear_sign:
                MobclickAgent.onEvent(this, "family_edit", "家族宣言");
                intent = new Intent(FamilyEditActivity.this, EditTextActivity.class);
                intent.putExtra("default", signText.getText().toString());
                intent.putExtra("number", 20);
                intent.putExtra("title","家族宣言");

                startActivityForResult(intent, 11);
                break;
            case R.id.linear_notice:
                MobclickAgent.onEvent(this, "family_edit", "家族公告");
                intent = new Intent(FamilyEditActivity.this, EditTextActivity.class);
                intent.putExtra("default", noticeText.getText().toString());
                intent.putExtra("number", 500);
                intent.putExtra("title", "家族公告");

                startActivityForResult(intent, 11);
                break;
            case R.id.tv_title_right:
                submitFamilyEdit();
                break;
            default:
                break;
        }
    }
}
