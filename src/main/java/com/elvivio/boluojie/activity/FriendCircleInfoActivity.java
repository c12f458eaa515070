/*
 * Shows one friend-circle post in detail and lets the user like it, comment on it, reply to or
 * delete comments, and delete or report the post. init reads the post id from the Intent and calls
 * loadDetail, whose main-thread callback onInfoLoaded fills the header, media and the shared
 * praiseList and commentList, which the comment adapter and the post object both hold. Like,
 * comment and delete requests change these lists only after the server answers, then redraw the
 * matching views. Leaving through back posts a FriendCircleHolder event on the shared bus so other
 * screens can pick up the new counts, and events from elsewhere update this screen through
 * onUpdateCircleItem.
 */
package com.elvivio.boluojie.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.squareup.otto.Subscribe;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.Transformation;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.elvivio.boluojie.BaseActivity;
import com.elvivio.boluojie.BaseMessageActivity.ChoiceBarType;
import com.elvivio.boluojie.R;
import com.elvivio.boluojie.adapter.FriendCircleCommentAdapter;
import com.elvivio.boluojie.adapter.FriendCircleImageAdapter;
import com.elvivio.boluojie.common.ImageLoader2;
import com.elvivio.boluojie.dialog.LoadingDialog;
import com.elvivio.boluojie.entity.FriendCircleCommentInfo;
import com.elvivio.boluojie.entity.FriendCircleInfo;
import com.elvivio.boluojie.entity.FriendCirclePraiseInfo;
import com.elvivio.boluojie.entity.UserInfo;
import com.elvivio.boluojie.event.DefaultStatusHolder;
import com.elvivio.boluojie.event.FriendCircleHolder;
import com.elvivio.boluojie.event.IntentExtras;
import com.elvivio.boluojie.network.API;
import com.elvivio.boluojie.network.RetrofitNetwork;
import com.elvivio.boluojie.network.retrofitmodule.BaseModule;
import com.elvivio.boluojie.network.retrofitmodule.QuanCommentModule;
import com.elvivio.boluojie.network.retrofitmodule.QuanImplodedModule;
import com.elvivio.boluojie.network.retrofitmodule.QuanPraiseModule;
import com.elvivio.boluojie.util.AppLogger;
import com.elvivio.boluojie.utils.MessageUtils;
import com.elvivio.boluojie.widget.ActionSheetDialog;
import com.elvivio.boluojie.widget.EmoteInputView;
import com.elvivio.boluojie.widget.EmoticonsEditText;
import com.elvivio.boluojie.widget.IconLinearLayout;
import com.elvivio.boluojie.widget.NoScrollGridView;
import com.elvivio.boluojie.widget.NoScrollRefreshListView;
import com.elvivio.boluojie.widget.RotateAnimation;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.concurrent.TimeUnit;

import jp.wasabeef.glide.transformations.CropCircleTransformation;

import org.json.JSONObject;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action0;
import rx.Subscriber;
import rx.schedulers.Schedulers;

/**
 * 朋友圈详情
 */
public class FriendCircleInfoActivity extends BaseActivity implements TextWatcher, View.OnClickListener,
        View.OnFocusChangeListener, View.OnTouchListener, CompoundButton.OnCheckedChangeListener {
    private ScrollView scrollView;
    private RelativeLayout rootLayout;
    private IconLinearLayout iconLayout;
    private EmoticonsEditText editText;
    private CheckBox faceCheckBox;
    private Button btnPlus;
    private NoScrollRefreshListView commentListView;
    private NoScrollGridView imageGrid;
    private EmoteInputView emoteInputView;
    private TextView nicknameText;
    private ImageView avatarView;
    private TextView contentText;
    private TextView dateText;
    private TextView locationText;
    private FriendCircleCommentAdapter commentAdapter;
    private TextView deleteText;

    //圆角背景
    private View actionPraise, actionComment;
    private ImageView praiseIcon;
    private TextView praiseText;

    //点赞用户头像
    private ImageView praiseAvatar1, praiseAvatar2, praiseAvatar3, praiseAvatar4;
    private TextView allPraiseText;
    private ImageView[] praiseAvatars;

    //录音
    private ImageView recordIcon, recordTextIcon;
    private ImageView singleImage;
    private Button sendButton;
    private LoadingDialog loadingDialog;

    private final int commentViewType = 3;
    private final int praiseViewType = 4;

    private final int requestCodeUser = 1001;

    private final int requestCodeReport = 1002;

    private FriendCircleInfo circleInfo;

    private LinearLayout praiseLayout;

    /**
     * Holds the same instance that onInfoLoaded hands to circleInfo.setPraiselist, so adding or
     * removing here also changes the post object that finishWithResult posts.
     */
    private ArrayList<FriendCirclePraiseInfo> praiseList = new ArrayList<>();

    /**
     * Backs the comment adapter and is also set as the post's comment list, so it must be changed
     * in place (clear/add/remove) and never replaced, or the adapter would keep showing the old
     * list.
     */
    private ArrayList<FriendCircleCommentInfo> commentList = new ArrayList<>();

    private RotateAnimation rotateAnimation;

    /**
     * Used to post the scroll-to-bottom after a new comment, so it runs once the list has been
     * laid out again.
     */
    private Handler handler = new Handler();

    // 键盘模式
    private ChoiceBarType choiceBarType;

    /**
     * Starts at 0, so the first like click always passes the 3000 ms check in onClick.
     */
    private long lastPraiseClickTime;

    /**
     * replyToUid is sent with each new comment; it is reset to 0 when commenting on the post
     * itself and set to a comment author's uid when replying to them.
     */
    private int mode = 1,replyToUid = 0;

    /**
     * Set together by showCommentMenu just before deleteComment runs; the index -1 start value
     * keeps a removal from happening if no comment was chosen.
     */
    private int deleteCommentIndex = -1, deleteCommentId = 0;

    private int quanId = 0,position = 0;

    private boolean isCommentRequested = false;

    /**
     * Holds the most recent comment the server returned after posting.
     */
    private FriendCircleCommentInfo currentComment = new FriendCircleCommentInfo();


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The layout must be set before initViews looks up any view by id.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_friend_circle_info);

        initTitle(getResources().getStringArray(R.array.friend_cricle_info_activity_title));

        // The order matters: initEvents needs the views from initViews, and init builds the
        // adapter and starts loading, which depend on both.
        this.initViews();
        this.initEvents();
        this.init();

        // Registered after setup, so bus events can only arrive once the lists and adapter exist;
        // unregistered again in onDestroy.
        DefaultStatusHolder.getDefaultStatus().register(this);
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        DefaultStatusHolder.getDefaultStatus().unregister(this);
    }

    /**
     * Applies a post update from elsewhere only when it has the same id as this post and is a
     * different object; the second check makes the screen ignore the event it posts itself in
     * finishWithResult, whose payload is circleInfo. The lists are refilled in place so adapter
     * and post object keep seeing them, and the like flag is copied before the avatar row is
     * redrawn.
     */
    @Subscribe
    public void onUpdateCircleItem(FriendCircleHolder event) {
        if (circleInfo != null && event.getFriendCircle().getId() == circleInfo.getId()
                && event.getFriendCircle() != circleInfo) {
            ArrayList<FriendCirclePraiseInfo> tempPraiseList = event.getFriendCircle().getPraiselist();
            ArrayList<FriendCircleCommentInfo> tempCommentList = event.getFriendCircle().getCommentlist();
            praiseList.clear();
            praiseList.addAll(tempPraiseList);
            commentList.clear();
            commentList.addAll(event.getFriendCircle().getCommentlist());

            circleInfo.getPraise().setIs_praise(event.getFriendCircle().getPraise().getIs_praise());
            commentAdapter.notifyDataSetChanged();
            refreshPraiseView();
        }
    }

    @Override
    protected void initViews() {
        scrollView = (ScrollView) findViewById(R.id.sv_main);
        avatarView = (ImageView) findViewById(R.id.iv_avatar);
        nicknameText = (TextView) findViewById(R.id.tv_nickname);
        contentText = (TextView) findViewById(R.id.tv_text);
        imageGrid = (NoScrollGridView) findViewById(R.id.gv_image);
        singleImage = (ImageView) findViewById(R.id.iv_image);
        recordTextIcon = (ImageView) findViewById(R.id.iv_record_text);
        recordIcon = (ImageView) findViewById(R.id.iv_record);
        locationText = (TextView) findViewById(R.id.tv_location);
        dateText = (TextView) findViewById(R.id.tv_dateline);
        commentListView = (NoScrollRefreshListView) findViewById(R.id.lv_comment);
        rootLayout = (RelativeLayout) findViewById(R.id.rl_root);
        emoteInputView = (EmoteInputView) findViewById(R.id.chat_eiv_inputview);
        praiseLayout = (LinearLayout) findViewById(R.id.linear_info_praise);

        iconLayout = (IconLinearLayout) findViewById(R.id.ico_layout);

        //圆角
        actionComment = findViewById(R.id.ll_action_comment);
        actionPraise = findViewById(R.id.ll_action_praise);
        praiseIcon = (ImageView) findViewById(R.id.iv_praise);
        praiseText = (TextView) findViewById(R.id.tv_praise);

        //点赞头像
        praiseAvatar1 = (ImageView) findViewById(R.id.iv_praise_avatar1);
        praiseAvatar2 = (ImageView) findViewById(R.id.iv_praise_avatar2);
        praiseAvatar3 = (ImageView) findViewById(R.id.iv_praise_avatar3);
        praiseAvatar4 = (ImageView) findViewById(R.id.iv_praise_avatar4);

        // Fixed order of the four avatar slots; refreshPraiseView fills them by index, so its
        // loops depend on this array having exactly these four views.
        praiseAvatars = new ImageView[]{
                praiseAvatar1, praiseAvatar2, praiseAvatar3, praiseAvatar4
        };

        allPraiseText = (TextView) findViewById(R.id.tv_all_praise);


        editText = (EmoticonsEditText) findViewById(R.id.edt_word);
        faceCheckBox = (CheckBox) findViewById(R.id.chk_face);
        sendButton = (Button) findViewById(R.id.btn_send);

        btnPlus = (Button) findViewById(R.id.btn_plus);

        deleteText = (TextView) findViewById(R.id.tv_action_delete);

        // Created here so init can show it before the load starts and the load callbacks can
        // dismiss it.
        loadingDialog = new LoadingDialog(this);
    }

    @Override
    protected void initEvents() {
        avatarView.setOnClickListener(this);

        mBtnTitleLeft.setOnClickListener(this);

        faceCheckBox.setOnCheckedChangeListener(this);
        editText.addTextChangedListener(this);
        editText.setOnFocusChangeListener(this);
        editText.setOnClickListener(this);
        sendButton.setOnClickListener(this);
        btnPlus.setOnClickListener(this);
        scrollView.setOnTouchListener(this);
        rootLayout.setOnTouchListener(this);
        commentListView.setOnTouchListener(this);
        singleImage.setOnClickListener(this);

        actionComment.setOnClickListener(this);
        actionPraise.setOnClickListener(this);

        allPraiseText.setOnClickListener(this);

        deleteText.setOnClickListener(this);
    }

    @Override
    protected void init() {
        Intent intent = this.getIntent();
        // A missing "id" extra gives 0, which is then sent to the server as the post id.
        quanId = intent.getIntExtra("id", 0);
        position = intent.getIntExtra("position", 0);
        isCommentRequested = intent.getBooleanExtra("iscomment", false);

        // The request result is delivered on the main thread, so onInfoLoaded cannot run before
        // init returns; that is why the adapter can be created after the load is started.
        this.loadDetail();

        commentAdapter = new FriendCircleCommentAdapter(this, commentList);
        commentListView.setAdapter(commentAdapter);

        emoteInputView.setEditText(editText);
        String nickName = intent.getStringExtra("nickname");
        String commentText = intent.getStringExtra("commenttext");
        // When the screen is opened to reply to a comment, "repid" gives the uid to reply to and
        // the hint shows who is being answered along with their text.
        replyToUid = intent.getIntExtra("repid", 0);
        AppLogger.logInfo("nickname:" + nickName);
        if (!TextUtils.isEmpty(nickName)) {
            editText.setHint("回复 " + nickName + ":" + commentText);
        }

        // The content stays hidden behind the loading dialog until onInfoLoaded shows it; if
        // loading fails it stays hidden.
        scrollView.setVisibility(View.GONE);
        loadingDialog.show();
    }

    @Override
    protected void onDataRecv(JSONObject jsonObj, int iCode) {
    }

    /**
     * Called on the main thread with a successful add-comment reply. It copies the nested user's
     * nickname onto the comment (as the load does for each comment), appends it and scrolls to the
     * bottom; the scroll is posted so it runs after the list has grown.
     */
    private void onCommentAdded(final QuanCommentModule module) {
        currentComment = module.getInfo();
        if (currentComment.getUser() != null)
            currentComment.setNickname(currentComment.getUser().getNickname());
        commentList.add(currentComment);
        commentAdapter.notifyDataSetChanged();
        handler.post(new Runnable() {
            @Override
            public void run() {
                scrollView.fullScroll(ScrollView.FOCUS_DOWN);
            }
        });
    }

    /**
     * Deletes the comment whose id showCommentMenu stored and, on success, closes the emoticon
     * panel and removes the entry at the stored index from commentList. The loading dialog opens
     * on subscribe and closes on terminate, so it closes on both success and error; errors are
     * otherwise dropped and the list is left as it was.
     */
    private void deleteComment() {
        RetrofitNetwork.retrofitAPI.create(API.QuanApi.class)
                .delComment(deleteCommentId)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe(new Action0() {
                    @Override
                    public void call() {
                        showLoadingDialog("删除中..");
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .doOnTerminate(new Action0() {
                    @Override
                    public void call() {
                        dismissLoadingDialog();
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<Object>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {

                    }

                    @Override
                    public void onNext(Object o) {
                        handleResponse((BaseModule) o);
                    }

                    public void handleResponse(final BaseModule module) {
                        if (isCorrectRet(module)) {
                            //hide emote panel
                            emoteInputView.setVisibility(View.GONE);
                            faceCheckBox.setChecked(false);

                            if (deleteCommentIndex >= 0) {
                                commentList.remove(deleteCommentIndex);
                                commentAdapter.notifyDataSetChanged();
                            }
                        }
                    }
                });
    }

    /**
     * Posts the current text as a comment on this post, replying to replyToUid if it is non-zero.
     * The text and arguments are read here, before onClick clears the field and resets replyToUid,
     * so the request still carries them. On a network error the text is put back in the field and
     * a toast asks to retry; on a correct reply onCommentAdded appends the server's comment.
     */
    private void sendComment() {
        final String sentText = editText.getText().toString();
        RetrofitNetwork.retrofitAPI.create(API.QuanApi.class)
                .addComment(quanId, mApplication.mUserInfo.getUid(), replyToUid, sentText)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe(new Action0() {
                    @Override
                    public void call() {
                        showLoadingDialog("评论中...");
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .doOnTerminate(new Action0() {
                    @Override
                    public void call() {
                        dismissLoadingDialog();
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<Object>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        editText.setText(sentText);
                        showCustomToast("评论失败，请重试");
                    }

                    @Override
                    public void onNext(Object o) {
                        handleResponse((QuanCommentModule) o);
                    }

                    public void handleResponse(final QuanCommentModule module) {
                        if (isCorrectRet(module)) {
                            onCommentAdded(module);
                        }
                    }
                });
    }

    /**
     * For a comment written by the current user, a non-cancelable action sheet offers delete and
     * stores index and id for deleteComment. For anyone else's comment it turns the input into a
     * reply: the hint shows the author and their text, replyToUid becomes their uid and the
     * keyboard opens.
     */
    public void showCommentMenu(final int index) {
        if (commentList.get(index).getUser().getUid() == self.getUid()) {
            new ActionSheetDialog(this).build()
                    .setCancelable(false).setCanceledOnTouchOutside(false)
                    .addSheetItem(this.getResources().getString(R.string.delete), ActionSheetDialog.SheetItemColor.Default, new ActionSheetDialog.OnSheetItemClickListener() {
                        @Override
                        public void onItemClick(int position) {
                            deleteCommentIndex = index;
                            deleteCommentId = commentList.get(index).getId();
                            deleteComment();
                        }
                    })
                    .show();
        } else {
            editText.setHint("回复 " + commentList.get(index).getUser().getNickname() + ":" + commentList.get(index).getText());
            replyToUid = commentList.get(index).getUser().getUid();
            showKeyboard();
            choiceBarType = ChoiceBarType.KETBOARD;
        }
    }

    /**
     * 加载详细信息
     */
    private void loadDetail() {
        // Location is sent as the string form of the application's latitude and longitude, built
        // by concatenating with an empty string.
        RetrofitNetwork.retrofitAPI.create(API.QuanApi.class)
                .getImploded(quanId, "" + mApplication.mLat, "" + mApplication.mLng)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<Object>() {
                    @Override
                    public void onCompleted() {

                    }

                    // On a network error or a non-correct reply only the dialog is dismissed; the
                    // content view stays hidden.
                    @Override
                    public void onError(Throwable e) {
                        loadingDialog.dismiss();
                        showCustomToast("加载失败");
                    }

                    @Override
                    public void onNext(Object o) {
                        handleResponse((QuanImplodedModule) o);
                    }

                    public void handleResponse(final QuanImplodedModule module) {
                        if (isCorrectRet(module)) {
                            onInfoLoaded(module);
                        } else {
                            loadingDialog.dismiss();
                        }
                    }
                });
    }

    /**
     * Fills the whole screen from a successful detail reply. Praise and comment entries get their
     * nickname from the nested user when there is one and are appended into the shared lists,
     * which are then set on the post so it and the adapter use the same lists. Media is chosen by
     * type and image count, and the delete/report label depends on whether the current user owns
     * the post.
     */
    private void onInfoLoaded(QuanImplodedModule module) {
        scrollView.setVisibility(View.VISIBLE);
        loadingDialog.dismiss();

        // Gives focus to the nickname view so the comment field does not take focus and bring up
        // the keyboard when the content appears.
        nicknameText.requestFocus();

        circleInfo = module.getInfo();
        ArrayList<FriendCirclePraiseInfo> tempPraiseList = module.getPraise();
        ArrayList<FriendCircleCommentInfo> tempCommentList = module.getComment();
        for (FriendCirclePraiseInfo info : tempPraiseList) {
            if (info.getUser() != null)
                info.setNickname(info.getUser().getNickname());
            praiseList.add(info);
        }
        for (FriendCircleCommentInfo info : tempCommentList) {
            if (info.getUser() != null)
                info.setNickname(info.getUser().getNickname());
            commentList.add(info);
        }
        circleInfo.setPraiselist(praiseList);
        circleInfo.setCommentlist(commentList);
        commentAdapter.notifyDataSetChanged();
        refreshPraiseView();

        if (!TextUtils.isEmpty(circleInfo.getUser().getAvatar())) {
            Glide.with(this)
                    .load(circleInfo.getUser().getAvatar())
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .bitmapTransform(new Transformation[] {new CropCircleTransformation(this)})
                    .into(avatarView);
        }
        // Type 1 shows the live record's cover in the single-image view along with the record
        // icons; any other type shows its images.
        if (circleInfo.getQuan_type() == 1) {
            imageGrid.setVisibility(View.GONE);
            singleImage.setVisibility(View.VISIBLE);
            recordIcon.setVisibility(View.VISIBLE);
            recordTextIcon.setVisibility(View.VISIBLE);
            Glide.with(this)
                    .load(circleInfo.getLive_record_all().getCover())
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .placeholder(R.color.background)
                    .into(singleImage);
        } else {
            // One image goes into the large single view. For more, the grid uses 2 columns for
            // exactly 2 or 4 images and 3 otherwise, for example 4 images as a 2x2 grid and 5
            // images as 3 plus 2.
            if (circleInfo.getImages().size() == 1) {
                imageGrid.setVisibility(View.GONE);
                singleImage.setVisibility(View.VISIBLE);
                Glide.with(this)
                        .load(circleInfo.getImages().get(0).getImage())
                        .diskCacheStrategy(DiskCacheStrategy.ALL)
                        .placeholder(R.color.background)
                        .into(singleImage);
            } else {
                imageGrid.setVisibility(View.VISIBLE);
                singleImage.setVisibility(View.GONE);
                if (circleInfo.getImages().size() == 2 || circleInfo.getImages().size() == 4) {
                    imageGrid.setNumColumns(2);
                } else {
                    imageGrid.setNumColumns(3);
                }
                FriendCircleImageAdapter imageAdapter = new FriendCircleImageAdapter(mApplication, this, circleInfo.getImages());
                imageGrid.setAdapter(imageAdapter);
            }
        }
        iconLayout.setImagesVisible(circleInfo.getUser().getIco());
        iconLayout.setGrade(mApplication, circleInfo.getUser().getGrade());
        nicknameText.setText(circleInfo.getUser().getNickname());
        contentText.setText(circleInfo.getText());
        if (TextUtils.isEmpty(circleInfo.getLocation())) {
            locationText.setVisibility(View.GONE);
        } else {
            locationText.setVisibility(View.VISIBLE);
            locationText.setText(circleInfo.getLocation());
        }
        dateText.setText(circleInfo.getDateline());
        // Hides the praise row when no one has liked the post; refreshPraiseView has already done
        // the same for an empty list.
        if (praiseList.size() == 0) {
            praiseLayout.setVisibility(View.GONE);
        }
        rootLayout.setVisibility(View.VISIBLE);
        // Opens the keyboard straight away when the caller passed "iscomment" as true.
        if (isCommentRequested) {
            showKeyboard();
        }
        // The owner sees the delete label and anyone else the report label; onClick repeats the
        // same uid check when the label is tapped.
        if (circleInfo != null)
            if (circleInfo.getUid() == self.getUid()) {
                deleteText.setText("删除");
            } else {
                deleteText.setText("举报");
            }

        // Draws the count and the liked or not-liked style from circleInfo's own praise count and
        // flag.
        refreshPraiseCount();
    }

    /**
     * focus the comment input and show the soft keyboard
     */
    protected void showKeyboard() {
        editText.requestFocus();
        InputMethodManager imm = (InputMethodManager) this.getSystemService(INPUT_METHOD_SERVICE);
        imm.showSoftInput(editText, 0);
    }

    /**
     * Uses the window token of the view that has focus, so callers such as hideInputPanel and
     * onTouch first make sure getCurrentFocus is non-null.
     */
    protected void hideKeyboard() {
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null)
            imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
    }

    /**
     * hide emote panel and softKeyboard
     */
    protected void hideInputPanel() {
        emoteInputView.setVisibility(View.GONE);
        faceCheckBox.setChecked(false);
        if (getCurrentFocus() != null) {
            hideKeyboard();
        }
    }

    /**
     * 点赞
     */
    public void doPraise(final int friendCircleId) {
        // Likes the post for the current user. On a correct reply the server's praise entry gets
        // its nickname, is appended, the post's count is set to the new list size and its flag to
        // liked, then both the button and the avatar row are redrawn. Errors are dropped, so the
        // button stays as it was.
        RetrofitNetwork.retrofitAPI.create(API.QuanApi.class)
                .addPraise(mApplication.mUserInfo.getUid(), friendCircleId)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<Object>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {

                    }

                    @Override
                    public void onNext(Object o) {
                        handleResponse((QuanPraiseModule) o);
                    }

                    public void handleResponse(QuanPraiseModule module) {
                        if (isCorrectRet(module)) {
                            FriendCirclePraiseInfo info = module.getInfo();
                            praiseLayout.setVisibility(View.VISIBLE);
                            if (info.getUser() != null)
                                info.setNickname(info.getUser().getNickname());
                            praiseList.add(info);
                            circleInfo.setPraises(praiseList.size());
                            circleInfo.getPraise().setIs_praise(true);
                            refreshPraiseCount();
                            refreshPraiseView();
                        }
                    }
                });
    }

    /**
     * Unlikes the post. On success it removes the first praise entry whose uid equals the current
     * user's, stopping right after so the loop does not continue over the changed list, then hides
     * the row if it is now empty and updates the count, flag and views as doPraise does.
     */
    public void cancelPraise(final int friendCircleId) {
        RetrofitNetwork.retrofitAPI.create(API.QuanApi.class)
                .delPraise(mApplication.mUserInfo.getUid(), friendCircleId)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<Object>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {

                    }

                    @Override
                    public void onNext(Object o) {
                        handleResponse((BaseModule) o);
                    }

                    public void handleResponse(final BaseModule module) {
                        if (isCorrectRet(module)) {
                            for (FriendCirclePraiseInfo info : praiseList) {
                                if (info.getUid() == self.getUid()) {
                                    praiseList.remove(info);
                                    break;
                                }
                            }
                            if (praiseList.size() == 0)
                                praiseLayout.setVisibility(View.GONE);
                            circleInfo.setPraises(praiseList.size());
                            circleInfo.getPraise().setIs_praise(false);
                            refreshPraiseCount();
                            refreshPraiseView();
                        }
                    }
                });
    }

    /**
     * Deletes the whole post and, on success, posts an IntentExtras event carrying the post id on
     * the shared bus and closes the screen. It finishes directly, so no FriendCircleHolder update
     * is sent for the deleted post.
     */
    public void deleteQuan() {
        RetrofitNetwork.retrofitAPI.create(API.QuanApi.class)
                .del(quanId)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<Object>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {

                    }

                    @Override
                    public void onNext(Object o) {
                        handleResponse((BaseModule) o);
                    }

                    public void handleResponse(final BaseModule module) {
                        if (isCorrectRet(module)) {
                            Intent intent = new Intent();
                            intent.putExtra("id", quanId);
                            DefaultStatusHolder.getDefaultStatus().post(new IntentExtras(intent, 75, 7));
                            FriendCircleInfoActivity.this.finish();
                        }
                    }
                });
    }

    /**
     * Redraws the like row from praiseList. With four or more likes it shows the last four, for
     * example a size of 6 uses entries 2 to 5. With fewer, the first size slots get avatars and
     * the rest are cleared and made unclickable, for example a size of 2 fills slots 0 and 1 and
     * clears 2 and 3. Each filled avatar opens that user's profile.
     */
    public void refreshPraiseView() {
        int size = praiseList.size();
        allPraiseText.setText(size + "人赞");
        if (size == 0) {
            praiseLayout.setVisibility(View.GONE);
        } else if (size >= 4) {
            praiseLayout.setVisibility(View.VISIBLE);
            for (int i = 0; i < praiseAvatars.length; i++) {
                final UserInfo user = praiseList.get(size - 4 + i).getUser();
                ImageLoader2.loadImageTransformedPlaceholder(praiseAvatars[i], user.getAvatar(), true, R.drawable.pic_message_null);
                praiseAvatars[i].setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(FriendCircleInfoActivity.this, UserInfoActivity.class);
                        intent.putExtra("uid", user.getUid());
                        FriendCircleInfoActivity.this.startActivityForResult(intent, 26);
                    }
                });
            }
        } else {
            praiseLayout.setVisibility(View.VISIBLE);
            for (int i = 0; i < praiseAvatars.length; i++) {
                if (size > i) {
                    final UserInfo user = praiseList.get(i).getUser();
                    ImageLoader2.loadImageTransformedPlaceholder(praiseAvatars[i], praiseList.get(i).getUser().getAvatar(), true, R.drawable.pic_message_null);
                    praiseAvatars[i].setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent intent = new Intent(FriendCircleInfoActivity.this, UserInfoActivity.class);
                            intent.putExtra("uid", user.getUid());
                            FriendCircleInfoActivity.this.startActivityForResult(intent, 26);
                        }
                    });
                } else {
                    praiseAvatars[i].setImageDrawable(null);
                    praiseAvatars[i].setOnClickListener(null);
                }
            }
        }
    }

    /**
     * Shows the post's stored praise count, not the list size, so callers update
     * circleInfo.setPraises before calling this. The liked state uses the red background, filled
     * icon and red text; otherwise gray.
     */
    public void refreshPraiseCount() {
        praiseText.setText("" + circleInfo.getPraises());
        if (circleInfo.getPraise().getIs_praise()) {
            actionPraise.setBackgroundResource(R.drawable.shape_rectangle_circle_red);
            praiseIcon.setImageResource(R.drawable.ic_circle_praised);
            praiseText.setTextColor(getResources().getColor(R.color.circle_color_red));
        } else {
            actionPraise.setBackgroundResource(R.drawable.shape_rectangle_circle_gray);
            praiseIcon.setImageResource(R.drawable.ic_circle_praise);
            praiseText.setTextColor(getResources().getColor(R.color.text_color_graya6));
        }
    }

    private boolean isPraised() {
        return circleInfo.getPraise().getIs_praise();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean result;

        // Only the first back press event finishes the screen; held-key repeats and other keys go
        // to the default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            this.finishWithResult();
            result = true;
        } else {
            result = super.onKeyDown(keyCode, event);
        }

        return result;
    }

    /**
     * Writes the current list sizes into the post's like and comment counts and posts the post
     * object on the bus so other screens can update that entry. If loading never finished,
     * circleInfo is null and the screen just closes.
     */
    private void finishWithResult() {
        if (circleInfo != null) {
            circleInfo.setPraises(praiseList.size());
            circleInfo.setComments("" + commentList.size());
            DefaultStatusHolder.getDefaultStatus().post(new FriendCircleHolder(circleInfo));
        }
        this.finish();
    }

    @Override
    public void onClick(View view) {

        // Every click, including the title back button, is ignored until the detail has loaded and
        // circleInfo is set.
        if (circleInfo != null) {
            switch (view.getId()) {
                case R.id.iv_avatar:
                    Intent intent = new Intent(this, UserInfoActivity.class);
                    intent.putExtra("uid", circleInfo.getUser().getUid());
                    this.startActivityForResult(intent, 26);
                    break;

                case R.id.iv_image:
                    // For type 1 the live record screen gets the whole post; otherwise the pager
                    // gets the first image's original path, and an empty first image URL only
                    // shows a toast.
                    if (circleInfo.getQuan_type() == 1) {
                        intent = new Intent(this, LiveRecordActivity.class);
                        intent.putExtra("quan", circleInfo);
                        startActivity(intent);
                    } else if (!TextUtils.isEmpty(circleInfo.getImages().get(0).getImage())) {
                        intent = new Intent(this, ImagePagerActivity.class);
                        intent.putExtra("path", circleInfo.getImages().get(0).getImage_original());
                        startActivity(intent);
                    } else {
                        showCustomToast("头像不存在");
                    }
                    break;

                //返回上一层
                case R.id.btn_title_left:
                    this.finishWithResult();
                    break;

                case R.id.edt_word:
                    faceCheckBox.setChecked(false);
                    switchInputBar(ChoiceBarType.KETBOARD);
                    break;

                case R.id.btn_plus:
                    showCustomToast("请输入评论再发送吧！");
                    break;

                // The analytics event is logged and sendComment reads the text and reply target
                // before the field, hint and reply uid are cleared below, so the reset does not
                // change the outgoing comment.
                case R.id.btn_send:
                    MobclickAgent.onEvent(this, "quan_info_comment");
                    sendComment();
                    replyToUid = 0;
                    editText.setHint("");
                    editText.setText("");
                    emoteInputView.setVisibility(View.GONE);
                    faceCheckBox.setChecked(false);
                    hideKeyboard();
                    break;

                case R.id.ll_action_praise:
                    // Allows one like or unlike request per 3000 ms; the timestamp is set before
                    // the request, so a failed request still blocks the next click. For example
                    // clicks at 0 ms and 2500 ms give one request and a snackbar, while a third at
                    // 3100 ms is sent.
                    if (System.currentTimeMillis() - lastPraiseClickTime >= 3000) {
                        lastPraiseClickTime = System.currentTimeMillis();
                        if (circleInfo.getPraise().getIs_praise()) {
                            cancelPraise(circleInfo.getId());
                        } else {
                            MobclickAgent.onEvent(this, "quan_info_praise");
                            doPraise(circleInfo.getId());
                        }
                    } else {
                        MessageUtils.showSnackbar(this, "点击过于频繁");
                    }
                    break;

                case R.id.ll_action_comment:
                    // Commenting on the post itself, so any earlier reply target and hint are
                    // dropped.
                    replyToUid = 0;
                    editText.setHint("");
                    showKeyboard();
                    choiceBarType = ChoiceBarType.KETBOARD;

                    break;

                // The owner gets a cancelable sheet whose delete item calls deleteQuan; anyone
                // else is sent to the report screen with tag 2 and this post's id.
                case R.id.tv_action_delete:
                    if (circleInfo != null) {
                        if (circleInfo.getUid() == self.getUid()) {
                            new ActionSheetDialog(FriendCircleInfoActivity.this).build()
                                    .setCancelable(true).setCanceledOnTouchOutside(true)
                                    .addSheetItem("删除", ActionSheetDialog.SheetItemColor.Default, new ActionSheetDialog.OnSheetItemClickListener() {
                                        @Override
                                        public void onItemClick(int position) {
                                            MobclickAgent.onEvent(FriendCircleInfoActivity.this, "quan_info_del");
                                            deleteQuan();
                                        }
                                    })
                                    .show();
                        } else {
                            intent = new Intent(FriendCircleInfoActivity.this, UserReportActivity.class);
                            intent.putExtra("tag", 2);
                            intent.putExtra("quanid", circleInfo.getId());
                            this.startActivityForResult(intent, 67);
                        }
                    }
                    break;

                case R.id.tv_all_praise:
                    intent = new Intent(this, PraiseListActivity.class);
                    intent.putExtra("quan_id", circleInfo.getId());
                    startActivity(intent);
                    break;
            }
        }
    }

    /**
     * switch input bar
     *
     * @param type ChoiceBarType
     */
    public void switchInputBar(ChoiceBarType type) {
        // Going to emoticon mode from keyboard mode hides the keyboard and shows the panel 150 ms
        // later, on the main thread, so the panel appears after the keyboard has gone; from any
        // other mode the panel shows at once. Keyboard mode hides the panel and opens the
        // keyboard. Either way choiceBarType records the new mode.
        if (type.equals(ChoiceBarType.EMOTE)) {
            if (isKeyboardMode()) {
                hideKeyboard();
                if (!emoteInputView.isShown()) {
                    Observable.timer(150L, TimeUnit.MILLISECONDS)
                            .subscribeOn(Schedulers.newThread())
                            .observeOn(AndroidSchedulers.mainThread())
                            .subscribe(new Subscriber<Object>() {
                                @Override
                                public void onCompleted() {

                                }

                                @Override
                                public void onError(Throwable e) {

                                }

                                @Override
                                public void onNext(Object o) {
                                    handleTick((Long) o);
                                }

                                public void handleTick(Long tick) {
                                    emoteInputView.setVisibility(View.VISIBLE);
                                }
                            });

                }
            } else {
                emoteInputView.setVisibility(View.VISIBLE);
            }
            choiceBarType = ChoiceBarType.EMOTE;
        } else if (type.equals(ChoiceBarType.KETBOARD)) {
            emoteInputView.setVisibility(View.GONE);
            showKeyboard();
            choiceBarType = ChoiceBarType.KETBOARD;
        }
    }

    /**
     * is keyboard mode
     *
     * @return boolean
     */
    private boolean isKeyboardMode() {
        return ChoiceBarType.KETBOARD.equals(choiceBarType);
    }

    /**
     * Checking the face box opens the emoticon panel. Unchecking only switches back to the
     * keyboard when the panel was the active mode, so setChecked(false) calls elsewhere do not
     * bring up the keyboard in other modes.
     */
    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean checked) {
        if (checked) {
            switchInputBar(ChoiceBarType.EMOTE);
        } else if (ChoiceBarType.EMOTE.equals(choiceBarType)) {
            switchInputBar(ChoiceBarType.KETBOARD);
        }
    }


    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        // When the comment field gains focus the face box is cleared and the bar switches to
        // keyboard mode; losing focus changes nothing.
        if (hasFocus) {
            faceCheckBox.setChecked(false);
            switchInputBar(ChoiceBarType.KETBOARD);
        }
    }

    @Override
    public void afterTextChanged(Editable s) {

    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // Whitespace-only text counts as empty: the plus button, which only shows a toast,
        // replaces the send button, so a blank comment cannot be sent from here.
        if (TextUtils.isEmpty(s.toString().trim())) {
            btnPlus.setVisibility(View.VISIBLE);
            sendButton.setVisibility(View.GONE);
        } else {
            btnPlus.setVisibility(View.GONE);
            sendButton.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {

        // A press on the content, root or comment list closes the emoticon panel and the keyboard.
        // The keyboard is hidden after the checkbox change, so a keyboard the checkbox listener
        // opens is closed again.
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            emoteInputView.setVisibility(View.GONE);
            faceCheckBox.setChecked(false);
            if (getCurrentFocus() != null) {
                hideKeyboard();
            }
        }

        // Returning false lets the touch continue, so the scroll view and list still scroll.
        return false;
    }


    @Override
    protected void onResume() {
        super.onResume();
        // Paired with onPause so the analytics agent records the time this screen is in front.
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }


}
