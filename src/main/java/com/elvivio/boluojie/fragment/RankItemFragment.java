/*
 * Shows one of two leaderboards, chosen by the "tag" argument, as a pull-to-refresh list with a
 * three-slot podium header above it. A refresh goes through loadFirstPage, and a load-more through
 * the list's loading listener, into loadGoldRank or loadCreditsRank. Those build a paged query and
 * call requestData with a request code, and onDataRecv later routes the reply by that code to the
 * matching parse method. Both parse methods share rankList, pageIndex and the podium RankInfo
 * fields, and each posts the top three entries to DefaultStatusHolder. The header and list views
 * must be found in initView before initData and initListener use them.
 */
package com.elvivio.boluojie.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.jcodecraeer.xrecyclerview.XHeadLoadRecyclerView;
import com.elvivio.boluojie.BaseFragment;
import com.elvivio.boluojie.R;
import com.elvivio.boluojie.common.ImageLoader2;
import com.elvivio.boluojie.entity.RankInfo;
import com.elvivio.boluojie.activity.UserInfoActivity;
import com.elvivio.boluojie.event.DefaultStatusHolder;
import com.elvivio.boluojie.event.RankListHolder;
import com.elvivio.boluojie.recycle.adapter.RankAdapter;
import com.elvivio.boluojie.utils.JsonUtils;
import com.elvivio.boluojie.widget.GenderLinearLayout;
import com.elvivio.boluojie.widget.IconLinearLayout;
import com.elvivio.boluojie.widget.material.SwipeRefreshLayout;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * Listens to clicks itself so that each of the three podium frames can open the profile of the
 * user shown in it.
 */
public class RankItemFragment extends BaseFragment implements View.OnClickListener {

    private LinearLayoutManager layoutManager;
    private RankAdapter adapter;
    private SwipeRefreshLayout refreshLayout;
    private XHeadLoadRecyclerView recyclerView;
    /**
     * Podium header inflated on its own and attached with addHeaderView, so its child views are
     * looked up on headView rather than through findView.
     */
    private View headView;

    private FrameLayout top1Layout, top2Layout, top3Layout;
    private TextView top1NameView, top2NameView, top3NameView;
    private GenderLinearLayout top1GenderLayout, top2GenderLayout, top3GenderLayout;
    private IconLinearLayout top1GradeLayout, top2GradeLayout, top3GradeLayout;
    private ImageView top1AvatarView, top2AvatarView, top3AvatarView;
    private TextView top1CharmView, top2CharmView, top3CharmView;

    /**
     * Entries currently shown on the podium, kept so onClick can read their uid; they are set only
     * when a refresh returns more than three entries.
     */
    private RankInfo firstRankInfo;
    private RankInfo secondRankInfo;
    private RankInfo thirdRankInfo;

    /**
     * Request codes for the gold board; they differ from the credits codes 1001 and 1002, which is
     * how onDataRecv tells which endpoint a reply came from.
     */
    private final int TYPE_REFRESH = 1;
    private final int TYPE_LOAD_MORE = 2;

    private final int REQUEST_REFRESH = 1001;
    private final int REQUEST_LOAD_MORE = 1002;
    private ArrayList<RankInfo> rankList = new ArrayList<>();
    /**
     * Page number sent as pageindex: a refresh resets it to 0 and each load-more adds one before
     * sending, so a refresh followed by two load-mores sends 0, 1, 2.
     */
    private int pageIndex = 1;

    /**
     * 0：rank/credits2
     * 1：rank/gold2
     */
    private int tag = 0;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated before the base call so rootView is already set when the base class runs.
        rootView = inflater.inflate(R.layout.fragment_rank_item, container, false);
        super.onCreateView(inflater, container, savedInstanceState);
        return rootView;
    }

    @Override
    protected void initView() {

        recyclerView = (XHeadLoadRecyclerView) findView(R.id.recycler_view);

        refreshLayout = (SwipeRefreshLayout) findView(R.id.refresh_layout);
        // Inflated with no parent because the recycler view adds it as a header later in
        // initListener.
        headView = LayoutInflater.from(getContext()).inflate(R.layout.rank_item_head_layout, null);
        top1Layout = (FrameLayout) headView.findViewById(R.id.ll_no1);
        top2Layout = (FrameLayout) headView.findViewById(R.id.ll_no2);
        top3Layout = (FrameLayout) headView.findViewById(R.id.ll_no3);

        top1NameView = (TextView) headView.findViewById(R.id.tv_no1Name);
        top2NameView = (TextView) headView.findViewById(R.id.tv_no2Name);
        top3NameView = (TextView) headView.findViewById(R.id.tv_no3Name);

        top1GenderLayout = (GenderLinearLayout) headView.findViewById(R.id.gender_layout1);
        top2GenderLayout = (GenderLinearLayout) headView.findViewById(R.id.gender_layout2);
        top3GenderLayout = (GenderLinearLayout) headView.findViewById(R.id.gender_layout3);

        top1CharmView = (TextView) headView.findViewById(R.id.tv_no1Charm);
        top2CharmView = (TextView) headView.findViewById(R.id.tv_no2Charm);
        top3CharmView = (TextView) headView.findViewById(R.id.tv_no3Charm);

        top1AvatarView = (ImageView) headView.findViewById(R.id.iv_no1_bg);
        top2AvatarView = (ImageView) headView.findViewById(R.id.iv_no2_bg);
        top3AvatarView = (ImageView) headView.findViewById(R.id.iv_no3_bg);

        top1GradeLayout = (IconLinearLayout) headView.findViewById(R.id.ico_layout1);
        top2GradeLayout = (IconLinearLayout) headView.findViewById(R.id.ico_layout2);
        top3GradeLayout = (IconLinearLayout) headView.findViewById(R.id.ico_layout3);
    }

    @Override
    protected void initData() {
        top1Layout.setOnClickListener(this);
        top2Layout.setOnClickListener(this);
        top3Layout.setOnClickListener(this);
        // Load-more dispatch mirrors loadFirstPage: the gold board sends its TYPE code and the
        // credits board its REQUEST code, so the reply reaches the matching parser; initListener
        // switches loading more off on the list.
        recyclerView.setLoadingListener(new XHeadLoadRecyclerView.LoadingListener() {
            @Override
            public void onLoadMore() {
               switch (tag){
                   case 1:
                       loadGoldRank(TYPE_LOAD_MORE);
                       break;
                   case 0:
                       loadCreditsRank(REQUEST_LOAD_MORE);
                       break;
               }
            }
        });
        // Pull-to-refresh reloads page 0 of whichever board this fragment shows.
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                loadFirstPage();
            }
        });
    }

    @Override
    protected void onProgress(int step, int progress) {
        // Any progress report passed in here stops the refresh indicator, whatever the step.
        refreshLayout.setRefreshing(false);
    }

    @Override
    protected void initListener() {
        // 1 picks the gold board and 0 the credits board; any other value makes every load switch
        // do nothing.
        int tag = getArguments().getInt("tag");
        this.tag = tag;
        adapter = new RankAdapter(getContext(), rankList, application);
        layoutManager = new LinearLayoutManager(getContext());
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(adapter);
        // The header goes in after the adapter is set, so it sits above the rows built from
        // rankList.
        recyclerView.addHeaderView(headView);
        recyclerView.setLoadingMoreEnabled(false);
        // The first load runs only while rankList is empty, so rows already held by this fragment
        // are not fetched again.
        if(rankList.size() == 0){
            lazyLoad();
        }
    }

    @Override
    public boolean needsReload() {
        // A reload is needed while no list rows are held; a refresh with four entries leaves one
        // row, since the top three move to the podium.
        return rankList.isEmpty();
    }

    @Override
    public void lazyLoad() {
        // Skips the call before initView has found the refresh layout, or while a refresh is
        // already running, so two first-page requests are not sent together.
        if (refreshLayout == null || refreshLayout.isRefreshing()) {
            return;
        }
        // Posting runs the spinner change and the request from the view's message queue rather
        // than inside the current call.
        refreshLayout.post(new Runnable() {
            @Override
            public void run() {
                refreshLayout.setRefreshing(true);
                loadFirstPage();
            }
        });
    }

    private void loadFirstPage(){
        switch (tag){
            case 1:
                loadGoldRank(TYPE_REFRESH);
                break;
            case 0:
                loadCreditsRank(REQUEST_REFRESH);
                break;
        }
    }

    private void loadGoldRank(int requestCode) {
        StringBuilder builder = new StringBuilder();
        // The query starts with the appsecret parameter, then appendParam adds pageindex.
        builder.append("appsecret=").append("YOUR_APP_SECRET");
        // Only the gold codes change pageIndex; any other code sends the current page again.
        switch (requestCode) {
            case TYPE_REFRESH:
                pageIndex = 0;
                break;
            case TYPE_LOAD_MORE:
                pageIndex++;
                break;
        }
        appendParam(builder, "pageindex", pageIndex + "");
        requestData("rank/gold2", builder.toString(), requestCode);
    }

    private void loadCreditsRank(int requestCode) {
        StringBuilder builder = new StringBuilder();
        builder.append("appsecret=").append("YOUR_APP_SECRET");
        // Only the credits codes change pageIndex; any other code sends the current page again.
        switch (requestCode) {
            case REQUEST_REFRESH:
                pageIndex = 0;
                break;
            case REQUEST_LOAD_MORE:
                pageIndex++;
                break;
        }
        appendParam(builder, "pageindex", pageIndex + "");
        requestData("rank/credits2", builder.toString(), requestCode);
    }

    private void parseGoldRankResponse(JSONObject retObject, int requestCode){
        // Parses the "list" field into RankInfo entries; a null result skips every update below.
        ArrayList<RankInfo> rankResults = gson.fromJson(JsonUtils.getString(retObject, "list"), new TypeToken<ArrayList<RankInfo>>() {
        }.getType());
        if(rankResults != null){
            List<RankInfo> list = new ArrayList<>();
            // Copies up to the first three entries, fewer when the page is short, for the
            // RankListHolder event, where 1 marks the gold board.
            for(int i = 0;i<3;i++){
                if(rankResults.size() > i){
                    list.add(rankResults.get(i));
                }
            }
            DefaultStatusHolder.getDefaultStatus().post(new RankListHolder(list, 1));
            // A refresh replaces the list and resets the recycler view's state before the new rows
            // go in.
            if(requestCode == TYPE_REFRESH){
                rankList.clear();
                refreshLayout.setRefreshing(false);
                recyclerView.setReset();
                // With three or fewer entries the podium is hidden and every entry becomes a row,
                // so 3 results give 3 rows; with more, the first three fill the podium and are
                // dropped, so 10 results give a podium plus 7 rows.
                if(rankResults.size() <= 3){
                    top1Layout.setVisibility(View.GONE);
                    top2Layout.setVisibility(View.GONE);
                    top3Layout.setVisibility(View.GONE);
                }else{
                    firstRankInfo = rankResults.get(0);
                    secondRankInfo = rankResults.get(1);
                    thirdRankInfo = rankResults.get(2);
                    top1NameView.setText(rankResults.get(0).getNickname());
                    top2NameView.setText(rankResults.get(1).getNickname());
                    top3NameView.setText(rankResults.get(2).getNickname());

                    top1GradeLayout.setGrade(application, rankResults.get(0).getGrade());
                    top2GradeLayout.setGrade(application, rankResults.get(1).getGrade());
                    top3GradeLayout.setGrade(application, rankResults.get(2).getGrade());

                    top1GradeLayout.setImagesVisible(rankResults.get(0).getIco(), 1);
                    top2GradeLayout.setImagesVisible(rankResults.get(1).getIco(), 1);
                    top3GradeLayout.setImagesVisible(rankResults.get(2).getIco(), 1);

                    top1CharmView.setText(rankResults.get(0).getValue() + "");
                    top2CharmView.setText(rankResults.get(1).getValue() + "");
                    top3CharmView.setText(rankResults.get(2).getValue() + "");

                    ImageLoader2.loadImage(top1AvatarView, rankResults.get(0).getAvatar_original());
                    ImageLoader2.loadImage(top2AvatarView, rankResults.get(1).getAvatar_original());
                    ImageLoader2.loadImage(top3AvatarView, rankResults.get(2).getAvatar_original());

                    top1GenderLayout.setGender(rankResults.get(0).getGender(), rankResults.get(0).getAge());
                    top2GenderLayout.setGender(rankResults.get(1).getGender(), rankResults.get(1).getAge());
                    top3GenderLayout.setGender(rankResults.get(2).getGender(), rankResults.get(2).getAge());

                    top1Layout.setVisibility(View.VISIBLE);
                    top2Layout.setVisibility(View.VISIBLE);
                    top3Layout.setVisibility(View.VISIBLE);
                    // Removing index 0 three times drops the podium entries, because the rest
                    // shift down after each removal.
                    rankResults.remove(0);
                    rankResults.remove(0);
                    rankResults.remove(0);
                }
            }
            // On load-more no entries go to the podium; the whole page is appended after the rows
            // already held.
            for(RankInfo item : rankResults){
                rankList.add(item);
            }
            adapter.notifyDataSetChanged();
        }
    }

    private void parseCreditsRankResponse(JSONObject retObject, int requestCode) {
        // Same handling as the gold parser, for the credits board.
        ArrayList<RankInfo> rankResults = gson.fromJson(JsonUtils.getString(retObject, "list"), new TypeToken<ArrayList<RankInfo>>() {
        }.getType());
        if (rankResults != null) {
            List<RankInfo> list = new ArrayList<>();
            for(int i = 0;i<3;i++){
                if(rankResults.size() > i){
                    list.add(rankResults.get(i));
                }
            }
            // 0 marks the credits board in the posted event.
            DefaultStatusHolder.getDefaultStatus().post(new RankListHolder(list, 0));
            if (requestCode == REQUEST_REFRESH) {
                rankList.clear();
                refreshLayout.setRefreshing(false);
                recyclerView.setReset();
                // Same podium rule as the gold board: three or fewer entries hide it, more move
                // the first three out of the list.
                if (rankResults.size() <= 3) {
                    top1Layout.setVisibility(View.GONE);
                    top2Layout.setVisibility(View.GONE);
                    top3Layout.setVisibility(View.GONE);
                } else {
                    firstRankInfo = rankResults.get(0);
                    secondRankInfo = rankResults.get(1);
                    thirdRankInfo = rankResults.get(2);
                    top1NameView.setText(rankResults.get(0).getNickname());
                    top2NameView.setText(rankResults.get(1).getNickname());
                    top3NameView.setText(rankResults.get(2).getNickname());

                    top1GradeLayout.setGrade(application, rankResults.get(0).getGrade());
                    top2GradeLayout.setGrade(application, rankResults.get(1).getGrade());
                    top3GradeLayout.setGrade(application, rankResults.get(2).getGrade());

                    top1GradeLayout.setImagesVisible(rankResults.get(0).getIco(), 1);
                    top2GradeLayout.setImagesVisible(rankResults.get(1).getIco(), 1);
                    top3GradeLayout.setImagesVisible(rankResults.get(2).getIco(), 1);

                    top1CharmView.setText(rankResults.get(0).getValue() + "");
                    top2CharmView.setText(rankResults.get(1).getValue() + "");
                    top3CharmView.setText(rankResults.get(2).getValue() + "");

                    ImageLoader2.loadImage(top1AvatarView, rankResults.get(0).getAvatar_original());
                    ImageLoader2.loadImage(top2AvatarView, rankResults.get(1).getAvatar_original());
                    ImageLoader2.loadImage(top3AvatarView, rankResults.get(2).getAvatar_original());

                    top1GenderLayout.setGender(rankResults.get(0).getGender(), rankResults.get(0).getAge());
                    top2GenderLayout.setGender(rankResults.get(1).getGender(), rankResults.get(1).getAge());
                    top3GenderLayout.setGender(rankResults.get(2).getGender(), rankResults.get(2).getAge());

                    top1Layout.setVisibility(View.VISIBLE);
                    top2Layout.setVisibility(View.VISIBLE);
                    top3Layout.setVisibility(View.VISIBLE);
                    rankResults.remove(0);
                    rankResults.remove(0);
                    rankResults.remove(0);
                }
            }
            for (RankInfo item : rankResults) {
                rankList.add(item);
            }
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    protected void onDataRecv(JSONObject retObject, int requestCode) {
        // The code ranges of the two boards don't overlap, so each reply reaches its own parser.
        switch (requestCode) {
            case REQUEST_REFRESH:
            case REQUEST_LOAD_MORE:
                // Replies that arrive after the host activity is gone or finishing are dropped, so
                // no views of a closing screen are updated.
                if (getActivity() == null || getActivity().isFinishing()) {
                    return;
                }
                parseCreditsRankResponse(retObject, requestCode);
                break;
            case TYPE_REFRESH:
            case TYPE_LOAD_MORE:
                if (getActivity() == null || getActivity().isFinishing()) {
                    return;
                }
                parseGoldRankResponse(retObject, requestCode);
                break;
        }
    }

    @Override
    public void onClick(View v) {
        // Each podium frame opens UserInfoActivity with the uid of its entry; the request is
        // started on the host activity, so result code 26 goes to that activity's
        // onActivityResult, not to this fragment.
        switch (v.getId()){
            case R.id.ll_no1:
                Intent intent1 = new Intent(getContext(), UserInfoActivity.class);
                intent1.putExtra("uid", firstRankInfo.getUid());
                ((Activity) getContext()).startActivityForResult(intent1, 26);
                break;
            case R.id.ll_no2:
                Intent intent2 = new Intent(getContext(), UserInfoActivity.class);
                intent2.putExtra("uid", secondRankInfo.getUid());
                ((Activity) getContext()).startActivityForResult(intent2, 26);
                break;
            case R.id.ll_no3:
                Intent intent3 = new Intent(getContext(), UserInfoActivity.class);
                intent3.putExtra("uid", thirdRankInfo.getUid());
                ((Activity) getContext()).startActivityForResult(intent3, 26);
                break;
        }
    }
}
