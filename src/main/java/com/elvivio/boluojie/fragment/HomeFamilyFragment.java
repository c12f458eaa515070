/*
 * Builds the family home screen: a tab strip over a ViewPager whose pages come from the family tag
 * list fetched in lazyLoad. A successful fetch shows the online layout and builds one page per
 * tag. A failed fetch shows the offline layout, whose action text retries at most once every 3
 * seconds. The right title reads "我的" or "创建" depending on the user's family in the application
 * state, and a FamilyCreateEvent on the bus switches it to "我的". The fragment stays on the bus
 * from onCreate to onDestroy, while the tag request is cancelled in onDestroyView.
 */
package com.elvivio.boluojie.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.squareup.otto.Subscribe;
import com.elvivio.boluojie.BaseFragment;
import com.elvivio.boluojie.R;
import com.elvivio.boluojie.activity.FamilyAddActivity;
import com.elvivio.boluojie.activity.FamilyFindActivity;
import com.elvivio.boluojie.activity.FamilyInfoActivity;
import com.elvivio.boluojie.entity.TableTagInfo;
import com.elvivio.boluojie.event.BusProvider;
import com.elvivio.boluojie.event.FamilyCreateEvent;
import com.elvivio.boluojie.network.API;
import com.elvivio.boluojie.network.RetrofitNetwork;
import com.elvivio.boluojie.network.retrofitmodule.FamilyTagModule;
import com.elvivio.boluojie.viewpager.adapter.HomeFamilyPagerAdapter;
import com.elvivio.boluojie.widget.PagerSlidingTabStrip;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;

import org.json.JSONObject;

import rx.android.schedulers.AndroidSchedulers;
import rx.Subscriber;
import rx.Subscription;

/**
 * 功能:家族首页Fragment
 */
public class HomeFamilyFragment extends BaseFragment implements ViewPager.OnPageChangeListener,
        View.OnClickListener {

    private ViewPager viewPager;
    private ImageView leftIcon;
    private LinearLayout onlineLayout;
    private LinearLayout offlineLayout;
    private TextView actionText;
    private PagerSlidingTabStrip tabStrip;

    /**
     * Tab labels from the last accepted tag response, one per page. The array is null before any
     * success, and needsReload reads that as needing a fetch.
     */
    private String titles[];
    /**
     * Time in milliseconds of the last accepted retry tap. It starts at 0, so the first tap passes
     * the 3-second check.
     */
    private long lastClickTime;

    /**
     * The single tag request in flight. lazyLoad cancels the old one before starting another, so
     * only the newest response builds the pager.
     */
    private Subscription tagSubscription;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = LayoutInflater.from(getContext()).inflate(R.layout.fragment_home_family, container, false);

        super.onCreateView(inflater, container, savedInstanceState);

        return rootView;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The fragment stays on the bus until onDestroy, which is longer than its view lives.
        // familyCreateSuc therefore checks rightTitleView for null.
        BusProvider.getInstance().register(this);
    }

    @Override
    public void onDestroyView() {
        // Cancelling the request stops its callbacks from touching the layouts of a destroyed
        // view. Clearing the field lets lazyLoad start fresh.
        if (tagSubscription != null) {
            tagSubscription.unsubscribe();
            tagSubscription = null;
        }
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        BusProvider.getInstance().unregister(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onPageStart(getClass().getSimpleName());
        MobclickAgent.onResume(getContext());
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd(getClass().getSimpleName());
        MobclickAgent.onPause(getContext());
    }

    @Override
    protected void initView() {
        // rightTitleView is inherited rather than declared in this class.
        rightTitleView = (TextView) findView(R.id.tv_title_right);
        leftIcon = (ImageView) findView(R.id.iv_title_left);
        tabStrip = (PagerSlidingTabStrip) findView(R.id.tabs);
        viewPager = (ViewPager) findView(R.id.view_pager);
        offlineLayout = (LinearLayout) findView(R.id.linear_off_line);
        onlineLayout = (LinearLayout) findView(R.id.linear_on_line);
        actionText = (TextView) findView(R.id.tv_action);
    }

    @Override
    protected void initData() {
        leftIcon.setOnClickListener(this);
        rightTitleView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Same test as initListener and familyCreateSuc: a family with a non-zero uid
                // counts as having one. With one, the family page opens with its uid and name;
                // without one, the create page opens.
                if (application.mUserInfo.getFamily() != null
                        && application.mUserInfo.getFamily().getUid() != 0) {
                    MobclickAgent.onEvent(getContext(), "family_my");
                    Intent intent = new Intent(getContext(), FamilyInfoActivity.class);
                    intent.putExtra("uid", application.mUserInfo.getFamily().getUid());
                    intent.putExtra("title", application.mUserInfo.getFamily().getName());
                    startActivity(intent);
                } else {
                    MobclickAgent.onEvent(getContext(), "family_create");
                    Intent intent = new Intent(getContext(), FamilyAddActivity.class);
                    startActivity(intent);
                }
            }
        });
        actionText.setOnClickListener(this);
    }

    @Override
    protected void initListener() {
        // With a family, the title shows "我的". Without one, "创建" is shown only when isAdd_family
        // allows it; otherwise the title is hidden.
        if (this.application.mUserInfo.getFamily() != null
                && this.application.mUserInfo.getFamily().getUid() != 0) {
            rightTitleView.setText("我的");
        } else {
            if (this.application.mUserInfo.getJudge().isAdd_family()) {
                rightTitleView.setVisibility(View.VISIBLE);
                rightTitleView.setText("创建");
            } else {
                rightTitleView.setVisibility(View.GONE);
            }
        }
        // The first fetch starts here, once initView has bound viewPager, which lazyLoad requires.
        lazyLoad();
    }

    @Override
    protected void onDataRecv(JSONObject jdata, int requestCode) {
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {

    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    @Subscribe
    public void familyCreateSuc(FamilyCreateEvent event) {
        // The label changes only if the application state already records a family with a non-zero
        // uid. The null check covers events that arrive before initView or after the view is gone.
        if (this.application.mUserInfo.getFamily() != null
                && this.application.mUserInfo.getFamily().getUid() != 0 && rightTitleView != null) {
            rightTitleView.setText("我的");
        }
    }

    @Override
    public boolean needsReload() {
        // A missing or empty tag list means the pager has nothing to show, so the host should call
        // lazyLoad again.
        return this.titles == null || this.titles.length == 0;
    }

    @Override
    public void lazyLoad() {
        // Without an activity or a bound pager there is nothing to fill, so the call does nothing.
        if (getActivity() != null && viewPager != null) {
            if (tagSubscription != null) {
                tagSubscription.unsubscribe();
            }
            tagSubscription = RetrofitNetwork.retrofitAPI.create(API.FamilyApi.class)
                    .getTag()
                    .subscribeOn(rx.schedulers.Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Subscriber<FamilyTagModule>() {
                        @Override
                        public void onCompleted() {

                        }

                        @Override
                        public void onError(Throwable e) {
                            // On any error the offline layout replaces the online one, and its
                            // action text lets the user retry.
                            if (!offlineLayout.isShown()) {
                                offlineLayout.setVisibility(View.VISIBLE);
                                onlineLayout.setVisibility(View.GONE);
                            }
                        }

                        @Override
                        public void onNext(FamilyTagModule module) {
                            // A rejected return code leaves both layouts and the existing pager
                            // unchanged.
                            if (handleRetCode(module)) {
                                if (!onlineLayout.isShown()) {
                                    offlineLayout.setVisibility(View.GONE);
                                    onlineLayout.setVisibility(View.VISIBLE);
                                }
                                final ArrayList<TableTagInfo> infos = module.getList();
                                // titles runs parallel to infos, so title i labels page i. An
                                // empty list gives a zero-length array, and needsReload then
                                // returns true.
                                titles = new String[infos.size()];
                                for (int i = 0; i < infos.size(); i++) {
                                    titles[i] = infos.get(i).getName();
                                }
                                // A new adapter is built on each success with the child fragment
                                // manager, so the pages are managed inside this fragment.
                                HomeFamilyPagerAdapter adapter = new HomeFamilyPagerAdapter(
                                        getChildFragmentManager(), infos, titles);
                                viewPager.setAdapter(adapter);
                                // The strip is attached after the adapter is set. It is the strip,
                                // not the pager, that receives this fragment as page listener.
                                tabStrip.setViewPager(viewPager);
                                tabStrip.setOnPageChangeListener(HomeFamilyFragment.this);
                            }
                        }
                    });
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.iv_title_left:
                startActivity(new Intent(getContext(), FamilyFindActivity.class));
                break;
            case R.id.tv_action:
                final long time = System.currentTimeMillis();
                // Taps within 3000 ms of the last accepted tap are ignored, and an ignored tap
                // does not move the window. With lastClickTime at 8000, a tap at 10000 (2000 ms)
                // is dropped, while a tap at 11000 retries and sets lastClickTime to 11000.
                if (time - lastClickTime >= 3000) {
                    this.lastClickTime = time;
                    lazyLoad();
                }
                break;
            default:
                break;
        }
    }
}
