/*
 * Shows a full-screen popup when a live stream ends. It presents the streamer's profile (a blurred
 * backdrop and a round avatar from the same image, the nickname, grade icons and city) above a
 * two-column grid of recommended streams. The constructor inflates the layout, finds the views,
 * wires the clicks and attaches an adapter to the shared liveList; setData later fills both the
 * list and the profile. Every click acts only when the hosting context is a LivePlayerActivity,
 * and each action ends by finishing that activity. The follow action finishes it only after the
 * request succeeds.
 */
package com.elvivio.boluojie.widget;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.elvivio.boluojie.BaseApplication;
import com.elvivio.boluojie.R;
import com.elvivio.boluojie.activity.LivePlayerActivity;
import com.elvivio.boluojie.activity.UserInfoActivity;
import com.elvivio.boluojie.entity.LiveInfo;
import com.elvivio.boluojie.entity.LivePlayerInfo;
import com.elvivio.boluojie.event.DefaultStatusHolder;
import com.elvivio.boluojie.event.TextFlagHolder;
import com.elvivio.boluojie.network.API;
import com.elvivio.boluojie.network.RetrofitNetwork;
import com.elvivio.boluojie.network.retrofitmodule.LiveAddUserModule;
import com.elvivio.boluojie.network.retrofitmodule.UserFollowModule;
import com.elvivio.boluojie.recycle.adapter.LiveEndRecommendAdapter;
import com.elvivio.boluojie.utils.StringUtils;

import java.util.ArrayList;
import java.util.List;

import jp.wasabeef.glide.transformations.BlurTransformation;
import jp.wasabeef.glide.transformations.CropCircleTransformation;
import rx.android.schedulers.AndroidSchedulers;

public class LiveEndRecommendDialog extends PopupWindow implements View.OnClickListener {

    private ViewGroup contentView;
    private ImageView blurAvatar;
    private ImageView avatar;
    private IconLinearLayout iconLayout;
    private TextView nickname;
    private ImageView closeButton;
    private TextView homeButton;
    private TextView followButton;
    private RecyclerView recyclerView;
    private TextView location;
    private LiveEndRecommendAdapter adapter;
    /**
     * Backing list handed to the adapter by reference; setData refills it in place, so it must
     * never be reassigned or the grid would keep showing the old list.
     */
    private List<LiveInfo> liveList = new ArrayList<>();
    private Context context;
    /**
     * Set only by the close button, just before the player activity is finished, and read through
     * isClosed.
     */
    private boolean closed = false;
    private BaseApplication app;

    public LiveEndRecommendDialog(Context context, BaseApplication app){
        super(context);
        contentView = (ViewGroup) LayoutInflater.from(context).inflate(R.layout.dialog_live_end_recommend, null);
        setContentView(contentView);
        setWindowLayoutMode(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
        // A fully transparent background drawable, so only the inflated layout's own visuals are
        // drawn across the full-screen window.
        setBackgroundDrawable(new ColorDrawable(0));
        setTouchable(true);
        this.context = context;
        this.app = app;
        initViews();
        bindListeners();
        setupRecycler();
    }

    private void initViews(){
        blurAvatar = (ImageView) contentView.findViewById(R.id.iv_bluravatar);
        avatar = (ImageView) contentView.findViewById(R.id.iv_avatar);
        iconLayout = (IconLinearLayout) contentView.findViewById(R.id.ico_layout);
        nickname = (TextView) contentView.findViewById(R.id.tv_nickname);
        closeButton = (ImageView) contentView.findViewById(R.id.iv_close);
        homeButton = (TextView) contentView.findViewById(R.id.tv_home);
        followButton = (TextView) contentView.findViewById(R.id.tv_follow);
        recyclerView = (RecyclerView) contentView.findViewById(R.id.recycler_view);
        location = (TextView) contentView.findViewById(R.id.tv_location);
    }

    private void bindListeners(){
        followButton.setOnClickListener(this);
        homeButton.setOnClickListener(this);
        closeButton.setOnClickListener(this);
        avatar.setOnClickListener(this);
    }

    private void setupRecycler(){
        // Two recommendation tiles per row; the adapter reads liveList directly, so
        // notifyDataSetChanged after a refill is enough to redraw.
        adapter = new LiveEndRecommendAdapter(context ,liveList ,app);
        recyclerView.setLayoutManager(new GridLayoutManager(context ,2));
        recyclerView.setAdapter(adapter);
    }

    public void setData(LiveAddUserModule addUserModule){
        // addUserModule and its live entry are dereferenced before any check, so both must be
        // non-null; only the user is tested, and a null user leaves the whole popup untouched.
        LivePlayerInfo user = addUserModule.getLive().getUser();
        List<LiveInfo> listData = addUserModule.getList();
        if(user != null){
            // A null list keeps the previous recommendations; a non-null one replaces them
            // completely, and an empty one clears the grid.
            if(listData!=null) {
                liveList.clear();
                for (LiveInfo info : listData) {
                    liveList.add(info);
                }
                adapter.notifyDataSetChanged();
            }
            nickname.setText(user.getNickname());
            // The same avatar URL is loaded twice: blurred with radius 25 for the backdrop and
            // circle-cropped for the foreground. Both loads cache everything on disk, so the
            // second load can reuse the fetch.
            Glide.with(context).load(user.getAvatar())
            .bitmapTransform(new BlurTransformation(context, 25))
            .diskCacheStrategy(DiskCacheStrategy.ALL).into(blurAvatar);
            Glide.with(context).load(user.getAvatar())
            .bitmapTransform(new CropCircleTransformation(context)).diskCacheStrategy(DiskCacheStrategy.ALL).into(avatar);
            // When the user already follows the streamer, the button shows the followed label and
            // stops taking clicks; otherwise it shows the follow label.
            if(addUserModule.isFollow()){
                followButton.setClickable(false);
                followButton.setText("已关注");
            }else {
                followButton.setText("关注");
            }
            iconLayout.setGrade(app, user.getGrade());
            location.setText(user.getCity());
        }
    }

    @Override
    public void onClick(View view){
        switch (view.getId()){
            case R.id.tv_home:
            case R.id.iv_avatar:
                if(context instanceof LivePlayerActivity) {
                    Intent intent = new Intent(context, UserInfoActivity.class);
                    // The profile screen receives the streamer's uid, parsed to an int from the
                    // player's live uid string.
                    intent.putExtra("uid", StringUtils.toInt(((LivePlayerActivity)context).getLiveUid()));
                    context.startActivity(intent);
                    ((LivePlayerActivity) context).finish();
                }
                break;
            case R.id.iv_close:
                if(context instanceof LivePlayerActivity) {
                    // The flag is set before finish so that code querying isClosed during teardown
                    // already sees true.
                    closed = true;
                    ((LivePlayerActivity) context).finish();
                }
                break;
            case R.id.tv_follow:
                if(context instanceof LivePlayerActivity) {
                    // The live uid is passed for two arguments. On failure a toast is shown
                    // and the player stays open.
                    RetrofitNetwork.retrofitAPI.create(API.UserApi.class)
                    .addFollow(app.mUserInfo.getUid() + "", ((LivePlayerActivity)context).getLiveUid() ,((LivePlayerActivity) context).getLiveUid(),((LivePlayerActivity)context).followParam)
                    .subscribeOn(rx.schedulers.Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new rx.Subscriber<UserFollowModule>() {
                        @Override
                        public void onCompleted() {}

                        @Override
                        public void onError(Throwable e) {
                            ((LivePlayerActivity) context).showCustomToast("关注失败");
                        }

                        @Override
                        public void onNext(UserFollowModule data) {
                            followSuccess(data);
                        }

                        // On success a TextFlagHolder carrying the live uid and true is posted to
                        // DefaultStatusHolder, so its subscribers learn the streamer is now
                        // followed. The player is then finished.
                        public void followSuccess(UserFollowModule data){
                            LivePlayerActivity activitys = (LivePlayerActivity) context;
                            activitys.showCustomToast("已关注");
                            DefaultStatusHolder.getDefaultStatus().post(new TextFlagHolder(((LivePlayerActivity) context).getLiveUid(), true));
                            activitys.finish();
                        }
                    });
                }
                break;
        }
    }

    public boolean isClosed(){return closed;}
}
