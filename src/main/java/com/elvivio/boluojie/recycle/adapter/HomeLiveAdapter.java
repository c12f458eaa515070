/*
 * Shows the home page as one RecyclerView row per section, where each item is a HomeInfo holding
 * its own list of lives. getItemViewType picks a row kind from the section's template, line value
 * and waterfall flag. onCreateViewHolder inflates the matching layout and gives its nested
 * RecyclerView a layout manager once, and onBindViewHolder fills the row, sets the nested list to
 * a fixed computed height, and creates or refreshes its inner adapter. Waterfall rows keep random
 * per-item heights and the tallest column total in two maps keyed by outer position, which
 * setItems clears; sections with no lives become zero-size rows.
 */
package com.elvivio.boluojie.recycle.adapter;

import android.content.Context;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.elvivio.boluojie.BaseApplication;
import com.elvivio.boluojie.LiveRecyclerAdapter;
import com.elvivio.boluojie.R;
import com.elvivio.boluojie.common.ActionDispatcher;
import com.elvivio.boluojie.entity.HomeInfo;
import com.elvivio.boluojie.entity.LiveInfo;
import com.elvivio.boluojie.recycle.adapter.waterfall.LiveGridAdapter;
import com.elvivio.boluojie.recycle.adapter.waterfall.LiveMagazineAdapter;
import com.elvivio.boluojie.recycle.adapter.waterfall.LiveRecommendAdapter;
import com.elvivio.boluojie.recycle.adapter.waterfall.LiveSingleAdapter;
import com.elvivio.boluojie.recycle.adapter.waterfall.WaterfallLiveAdapter;
import com.elvivio.boluojie.util.Prefs;
import com.elvivio.boluojie.utils.DensityUtils;
import com.elvivio.boluojie.utils.LivePlayerLauncher;
import com.elvivio.boluojie.widget.BannarPagerViewLayout;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Every item must be a HomeInfo: getItemViewType and each bind method cast items.get(position)
 * without checking.
 */
public class HomeLiveAdapter extends LiveRecyclerAdapter<RecyclerView.ViewHolder> {

    /**
     * Outer position to one generated pixel height per live in that waterfall section, in
     * live-list order; entries only grow until setItems clears the map.
     */
    private Map<Integer,List<Integer>> columnHeightsByPosition = new HashMap<Integer,List<Integer>>();
    /**
     * Outer position to the tallest simulated column total in pixels, used as the nested waterfall
     * list's height; filled by computeColumnHeights.
     */
    private Map<Integer,Integer> maxColumnHeights = new HashMap<>();
    /**
     * Read once in the constructor from Prefs, so later changes to the stored value are not seen
     * by this instance; 0 when nothing is stored, which leaves only the dp parts in every height
     * formula.
     */
    private int displayWidth = 0;
    /**
     * One dp in pixels; appendRandomHeights subtracts it twice from displayWidth before sizing
     * waterfall cards.
     */
    private int gapPx;


    public HomeLiveAdapter(Context context, List<?> items, BaseApplication app) {
        super(context, items, app);

        displayWidth = Prefs.getInt("display_width",0);
        gapPx = DensityUtils.dpToPx(context,1);
    }

    /**
     * New data may put another section at a cached position, so the cached heights are dropped and
     * worked out again as each waterfall position is bound.
     */
    @Override
    public void setItems(List<?> items) {
        super.setItems(items);
        columnHeightsByPosition.clear();
        maxColumnHeights.clear();
    }


    @Override
    public int getItemViewType(int position) {

        // 3 (grid row) is returned for a position outside the list and, through the second switch,
        // for a template none of the cases match.
        int viewItemType = 3;

        if (position >= 0 && position < items.size()) {

            int viewType = -1;
            HomeInfo homeInfo = (HomeInfo) items.get(position);
            // A null or empty live list maps to -1, which onCreateViewHolder turns into a
            // zero-size EmptyHolder and onBindViewHolder leaves unbound.
            if (homeInfo.getLivelist() == null || homeInfo.getLivelist().size() == 0) {
                // empty section
                viewItemType = -1;
            } else {
                // template -> section kind
                switch (((HomeInfo) items.get(position)).getTemplate()) {
                    case "ONE_AND_TWO":
                        viewType = 0;
                        break;
                    case "PHOTO_TEXT":
                        viewType = 1;
                        break;
                    case "NORMAL":
                        viewType = 2;
                        break;
                    case "TRANSVERSE":
                        viewType = 3;

                        break;
                    // An unmatched template leaves viewType at -1, so the second switch hits its
                    // default and viewItemType stays 3.
                    default:
                        break;
                }

                // section kind -> holder view type
                switch (viewType) {
                    case 0:
                        viewItemType = 1;
                        break;
                    case 1:
                        viewItemType = 2;
                        break;
                    case 2:
                        // line == 1 is checked before isWaterfall(), so a one-column NORMAL
                        // section gets the single layout even when its waterfall flag is set.
                        if (homeInfo.getLine() == 1) {
                            viewItemType = 5;
                        }else  if(homeInfo.isWaterfall()){
                            viewItemType = 4;
                        }else{
                            viewItemType = 3;
                        }

                        break;
                    case 3:
                        // TRANSVERSE sections get the recommend row, whose nested list scrolls
                        // horizontally.
                        viewItemType = 7;
                        break;
                    default:
                        // 其他情况
                        break;
                }
            }
        }
        return viewItemType;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder vh = null;

        int viewLayoutId = -1;
        View viewItem = null;
        // The cases match the values getItemViewType returns; each layout is inflated with
        // attachToRoot false so RecyclerView itself attaches the row.
        switch (viewType) {
            case 0:
                viewLayoutId = R.layout.recycler_view_home_live_item_banner;

                viewItem = LayoutInflater.from(parent.getContext())
                        .inflate(viewLayoutId, parent, false);
                vh = new BannerHolder(viewItem);
                break;
            case 1:
                viewLayoutId = R.layout.recycler_view_home_live_item_lbrs;

                viewItem = LayoutInflater.from(parent.getContext())
                        .inflate(viewLayoutId, parent, false);
                vh = new LbrsHolder(viewItem);
                break;
            case 2:
                viewLayoutId = R.layout.recycler_view_home_live_item_magizine;

                viewItem = LayoutInflater.from(parent.getContext())
                        .inflate(viewLayoutId, parent, false);
                vh = new MagazineHolder(viewItem);
                break;
            case 3:
                viewLayoutId = R.layout.recycler_view_home_live_item_grid;

                viewItem = LayoutInflater.from(parent.getContext())
                        .inflate(viewLayoutId, parent, false);
                vh = new GridHolder(viewItem);
                break;
            case 4:
                viewLayoutId = R.layout.recycler_view_home_live_item_waterfall;

                viewItem = LayoutInflater.from(parent.getContext())
                        .inflate(viewLayoutId, parent, false);
                vh = new WaterfallHolder(viewItem);
                break;
            case 5:
                viewLayoutId = R.layout.recycler_view_home_live_item_single;

                viewItem = LayoutInflater.from(parent.getContext())
                        .inflate(viewLayoutId, parent, false);
                vh = new SingleHolder(viewItem);
                break;
            case 7:
                viewLayoutId = R.layout.recycler_view_home_live_item_recommend;

                viewItem = LayoutInflater.from(parent.getContext())
                        .inflate(viewLayoutId, parent, false);
                vh = new RecommendHolder(viewItem);
                break;
            default:
                // Catches -1 and any other unmatched type: a bare View with 0x0 layout params
                // takes no space in the list.
                viewItem = new View(context);
                viewItem.setLayoutParams(
                        new ViewGroup.LayoutParams(0, 0));
                vh = new EmptyHolder(viewItem);
        }
        return vh;
    }

    class BannerHolder extends RecyclerView.ViewHolder {
        BannarPagerViewLayout bannerView;
        public BannerHolder(View view) {
            super(view);
            bannerView = (BannarPagerViewLayout) view.findViewById(R.id.bpv_bannar);
        }
    }

    /**
     * Three live slots share one row: subjectImage, introImage1 and introImage2 show the covers of
     * lives 0, 1 and 2, and the unsuffixed, 1 and 2 icon, value, content and top-layout views
     * carry the same three lives' stats and nicknames.
     */
    class LbrsHolder extends RecyclerView.ViewHolder {
        private LinearLayout linearItem;
        private TextView moduleNameView;
        private ImageView subjectImage;
        private RelativeLayout moduleNameLayout;
        private ImageView introImage1;
        private ImageView introImage2;
        private ImageView icon,icon1,icon2;
        private TextView valueView,valueView1,valueView2;
        private TextView contentView,contentView1,contentView2;
        private LinearLayout topLayout,topLayout1,topLayout2;

        public LbrsHolder(View view) {
            super(view);
            linearItem = (LinearLayout) view.findViewById(R.id.linear_item);
            moduleNameView = (TextView) view.findViewById(R.id.tv_module_name);
            subjectImage = (ImageView) view.findViewById(R.id.iv_subject);
            moduleNameLayout = (RelativeLayout) view.findViewById(R.id.rl_module_name);
            introImage1 = (ImageView) view.findViewById(R.id.iv_introduce_1);
            introImage2 = (ImageView) view.findViewById(R.id.iv_introduce_2);
            icon = (ImageView) view.findViewById(R.id.iv_ico);
            valueView = (TextView) view.findViewById(R.id.tv_value);
            icon1 = (ImageView) view.findViewById(R.id.iv_ico_1);
            valueView1 = (TextView) view.findViewById(R.id.tv_value_1);
            icon2 = (ImageView) view.findViewById(R.id.iv_ico_2);
            valueView2 = (TextView) view.findViewById(R.id.tv_value_2);
            contentView = (TextView) view.findViewById(R.id.tv_content);
            contentView1 = (TextView) view.findViewById(R.id.tv_content_1);
            contentView2 = (TextView) view.findViewById(R.id.tv_content_2);
            topLayout = (LinearLayout) view.findViewById(R.id.linear_top);
            topLayout1 = (LinearLayout) view.findViewById(R.id.linear_top_1);
            topLayout2 = (LinearLayout) view.findViewById(R.id.linear_top_2);
        }
    }

    class MagazineHolder extends RecyclerView.ViewHolder {
        private TextView titleView;
        private RecyclerView recyclerView;
        private RelativeLayout titleLayout;
        public MagazineHolder(View view) {
            super(view);
            titleView = (TextView) view.findViewById(R.id.tv_module_name);
            recyclerView = (RecyclerView) view.findViewById(R.id.recycler_view);
            titleLayout = (RelativeLayout) view.findViewById(R.id.rl_module_name);

            // The layout manager is set only here because holders are reused across sections of
            // the same type; bind methods change the inner adapter's data, never the manager, and
            // context is the outer adapter's field.
            LinearLayoutManager layoutManager = new LinearLayoutManager(context);
            layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
            recyclerView.setLayoutManager(layoutManager);
        }
    }
    class SingleHolder extends RecyclerView.ViewHolder {
        private TextView titleView;
        private RecyclerView recyclerView;
        private RelativeLayout titleLayout;
        public SingleHolder(View view) {
            super(view);
            titleView = (TextView) view.findViewById(R.id.tv_module_name);
            recyclerView = (RecyclerView) view.findViewById(R.id.recycler_view);
            titleLayout = (RelativeLayout) view.findViewById(R.id.rl_module_name);

            LinearLayoutManager layoutManager = new LinearLayoutManager(context);
            layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
            recyclerView.setLayoutManager(layoutManager);
        }
    }
    class RecommendHolder extends RecyclerView.ViewHolder {
        private TextView titleView;
        private RecyclerView recyclerView;
        private RelativeLayout titleLayout;
        public RecommendHolder(View view) {
            super(view);
            titleView = (TextView) view.findViewById(R.id.tv_module_name);
            recyclerView = (RecyclerView) view.findViewById(R.id.recycler_view);
            titleLayout = (RelativeLayout) view.findViewById(R.id.rl_module_name);

            LinearLayoutManager layoutManager = new LinearLayoutManager(context);
            // Horizontal, unlike the other nested lists, so the recommend section scrolls sideways
            // inside one row.
            layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
            recyclerView.setLayoutManager(layoutManager);
        }
    }
    class GridHolder extends RecyclerView.ViewHolder {
        private TextView titleView;
        private RecyclerView recyclerView;
        private RelativeLayout titleLayout;
        public GridHolder(View view) {
            super(view);
            titleView = (TextView) view.findViewById(R.id.tv_module_name);
            recyclerView = (RecyclerView) view.findViewById(R.id.recycler_view);
            titleLayout = (RelativeLayout) view.findViewById(R.id.rl_module_name);

            // Two spans is only the starting value; bindGridHolder replaces it with the section's
            // line value when they differ.
            GridLayoutManager layoutManager = new GridLayoutManager(context,2);
            layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
            recyclerView.setLayoutManager(layoutManager);
        }
    }

    class WaterfallHolder extends RecyclerView.ViewHolder {
        private TextView titleView;
        private RecyclerView recyclerView;
        private RelativeLayout titleLayout;
        public WaterfallHolder(View view) {
            super(view);
            titleView = (TextView) view.findViewById(R.id.tv_module_name);
            recyclerView = (RecyclerView) view.findViewById(R.id.recycler_view);
            titleLayout = (RelativeLayout) view.findViewById(R.id.rl_module_name);

            // As with the grid, the two columns here are replaced by the section's line value in
            // bindWaterfallHolder.
            StaggeredGridLayoutManager layoutManager = new StaggeredGridLayoutManager(2,StaggeredGridLayoutManager.VERTICAL);
            recyclerView.setLayoutManager(layoutManager);
        }
    }
    class EmptyHolder extends RecyclerView.ViewHolder {

        public EmptyHolder(View view) {
            super(view);
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The type is derived again from the current items, and the casts rely on
        // onCreateViewHolder having built the matching holder class for that same number; type -1
        // has no case and binds nothing.
        switch (getItemViewType(position)) {
            case 0:
                bindBannerHolder((BannerHolder)holder,position);
                break;
            case 1:
                bindLbrsHolder((LbrsHolder)holder,position);
                break;
            case 2:
                bindMagazineHolder((MagazineHolder)holder,position);
                break;
            case 3:
                bindGridHolder((GridHolder)holder,position);
                break;
            case 4:
                bindWaterfallHolder((WaterfallHolder)holder,position);
                break;
            case 5:
                bindSingleHolder((SingleHolder)holder,position);
                break;
            case 7:
                bindRecommendHolder((RecommendHolder)holder,position);
                break;

        }
    }

    public void bindBannerHolder(BannerHolder holder, int position) {

    }
    public void bindLbrsHolder(LbrsHolder holder, final int position) {

        final HomeInfo homeInfo = (HomeInfo) items.get(position);
        // Visibility is set in both branches because a recycled holder may still carry the
        // previous section's header state.
        if(!homeInfo.is_show_name()){
            holder.moduleNameLayout.setVisibility(View.GONE);
        }else{
            holder.moduleNameLayout.setVisibility(View.VISIBLE);
            holder.moduleNameView.setText(homeInfo.getName());
        }
        // The three slots read lives 0, 1 and 2 directly, so this row is filled only when the
        // section has at least three lives.
        if(homeInfo.getLivelist().size() >=3){
            if (homeInfo.getNumerical().equals("NONE")) {
                // The three stat rows are shown or hidden together; only topLayout is checked, and
                // it stands for all three.
                if (holder.topLayout.getVisibility() == View.VISIBLE){
                    holder.topLayout.setVisibility(View.GONE);
                    holder.topLayout1.setVisibility(View.GONE);
                    holder.topLayout2.setVisibility(View.GONE);
                }
            }else {
                if (holder.topLayout.getVisibility() == View.GONE){
                    holder.topLayout.setVisibility(View.VISIBLE);
                    holder.topLayout1.setVisibility(View.VISIBLE);
                    holder.topLayout2.setVisibility(View.VISIBLE);
                }
                // USERS shows a people icon with each live's user count and DISTANCE a location
                // icon with each live's distance; any other value leaves the rows visible with
                // whatever they held before.
                if (homeInfo.getNumerical().equals("USERS")) {
                    holder.icon.setImageResource(R.drawable.ic_home_live_people);
                    holder.icon1.setImageResource(R.drawable.ic_home_live_people);
                    holder.icon2.setImageResource(R.drawable.ic_home_live_people);
                    holder.valueView.setText(homeInfo.getLivelist().get(0).getUsers() + "");
                    holder.valueView1.setText(homeInfo.getLivelist().get(1).getUsers() + "");
                    holder.valueView2.setText(homeInfo.getLivelist().get(2).getUsers() + "");
                }
                if (homeInfo.getNumerical().equals("DISTANCE")) {
                    holder.icon.setImageResource(R.drawable.ic_home_live_location);
                    holder.icon1.setImageResource(R.drawable.ic_home_live_location);
                    holder.icon2.setImageResource(R.drawable.ic_home_live_location);
                    holder.valueView.setText(homeInfo.getLivelist().get(0).getDistance() + "");
                    holder.valueView1.setText(homeInfo.getLivelist().get(1).getDistance() + "");
                    holder.valueView2.setText(homeInfo.getLivelist().get(2).getDistance() + "");
                }
            }
            // A live without a user keeps the nickname text already in that slot.
            if (homeInfo.getLivelist().get(0).getUser() != null){
                holder.contentView.setText(homeInfo.getLivelist().get(0).getUser().getNickname());
            }
            if (homeInfo.getLivelist().get(1).getUser() != null){
                holder.contentView1.setText(homeInfo.getLivelist().get(1).getUser().getNickname());
            }
            if (homeInfo.getLivelist().get(2).getUser() != null){
                holder.contentView2.setText(homeInfo.getLivelist().get(2).getUser().getNickname());
            }

            // Covers skip Glide's memory cache but use DiskCacheStrategy.ALL, so repeated loads
            // come from disk rather than memory.
            Glide.with(context).load(homeInfo.getLivelist().get(0).getCover()).skipMemoryCache(true).diskCacheStrategy(DiskCacheStrategy.ALL).into(holder.subjectImage);
            Glide.with(context).load(homeInfo.getLivelist().get(1).getCover()).skipMemoryCache(true).diskCacheStrategy(DiskCacheStrategy.ALL).into(holder.introImage1);
            Glide.with(context).load(homeInfo.getLivelist().get(2).getCover()).skipMemoryCache(true).diskCacheStrategy(DiskCacheStrategy.ALL).into(holder.introImage2);

            holder.subjectImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Clicks less than 3000 ms after the last accepted one, as recorded in
                    // lastClickTime, are ignored, so a quick double tap opens the player once.
                    long clickTime = System.currentTimeMillis();
                    if (clickTime - lastClickTime >= 3000) {
                        lastClickTime = clickTime;
                        // The added 0, 1 and 2 match the live-list index this image shows, so each
                        // slot stores the value from countLiveBefore for this section plus its own
                        // offset before the lives from collectLiveItems are saved and the player
                        // starts.
                        app.mPosition = countLiveBefore(items, position) + 0;
                        app.saveLives(collectLiveItems(items));
                        LiveInfo live = homeInfo.getLivelist().get(0);
                        LivePlayerLauncher.startLivePlayerOptionalClear(context, live,app.mPreload.isRtmp_host(), false);
                    }
                }
            });

            holder.introImage1.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    long clickTime = System.currentTimeMillis();
                    if (clickTime - lastClickTime >= 3000) {
                        lastClickTime = clickTime;

                        app.mPosition = countLiveBefore(items, position) + 1;
                        app.saveLives(collectLiveItems(items));
                        LiveInfo live = homeInfo.getLivelist().get(1);
                        LivePlayerLauncher.startLivePlayerOptionalClear(context, live,app.mPreload.isRtmp_host(), false);
                    }
                }
            });

            holder.introImage2.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    long clickTime = System.currentTimeMillis();
                    if (clickTime - lastClickTime >= 3000) {
                        lastClickTime = clickTime;
                        app.mPosition = countLiveBefore(items, position) + 2;
                        app.saveLives(collectLiveItems(items));
                        LiveInfo live = homeInfo.getLivelist().get(2);
                        LivePlayerLauncher.startLivePlayerOptionalClear(context, live,app.mPreload.isRtmp_host(), false);
                    }
                }
            });

            holder.moduleNameLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The header click dispatches the section's parameters unless isDoubleClick
                    // reports a repeat tap.
                    if (!isDoubleClick())
                        ActionDispatcher.dispatch(context, homeInfo.getParameters(), app);
                }
            });
        }
    }
    public void bindMagazineHolder(MagazineHolder holder, int position) {

        final HomeInfo homeInfo = (HomeInfo) items.get(position);
        if(!homeInfo.is_show_name()){
            holder.titleLayout.setVisibility(View.GONE);
        }else{
            holder.titleLayout.setVisibility(View.VISIBLE);
            holder.titleView.setText(homeInfo.getName());

        }
        ViewGroup.LayoutParams layoutParams = holder.recyclerView.getLayoutParams();
        // Each row is taken as 100 dp plus 1 px; for example, three lives at 1 dp = 2 px give 3 *
        // (200 + 1) = 603 px for the nested list.
        layoutParams.height = homeInfo.getLivelist().size() * (DensityUtils.dpToPx(context,100)+1);
        holder.recyclerView.setLayoutParams(layoutParams);

        // A recycled holder keeps its first inner adapter, which is given the new section's lives
        // and fully refreshed instead of being rebuilt.
        if (holder.recyclerView.getAdapter() == null){
            LiveMagazineAdapter magazineAdapter = new LiveMagazineAdapter(context, homeInfo.getLivelist(), app);
            holder.recyclerView.setAdapter(magazineAdapter);
        }else{
            ((LiveMagazineAdapter) holder.recyclerView.getAdapter()).setItems(homeInfo.getLivelist());
            holder.recyclerView.getAdapter().notifyDataSetChanged();
        }

        holder.titleLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!isDoubleClick())
                    ActionDispatcher.dispatch(context, homeInfo.getParameters(), app);
            }
        });
    }

    public void bindSingleHolder(SingleHolder holder, int position) {

        final HomeInfo homeInfo = (HomeInfo) items.get(position);
        if(!homeInfo.is_show_name()){
            holder.titleLayout.setVisibility(View.GONE);
        }else{
            holder.titleLayout.setVisibility(View.VISIBLE);
            holder.titleView.setText(homeInfo.getName());

        }
        ViewGroup.LayoutParams layoutParams = holder.recyclerView.getLayoutParams();
        // Each row is taken as displayWidth plus 62 dp; with a width of 1080 px at 1 dp = 3 px,
        // two lives give 2 * (1080 + 186) = 2532 px.
        layoutParams.height = homeInfo.getLivelist().size() * (DensityUtils.dpToPx(context,62)+ displayWidth);
        holder.recyclerView.setLayoutParams(layoutParams);

        // The inner adapter gets the section's numerical value as its page tag and the whole outer
        // list with this position; a reused one is given the same settings plus the new lives
        // before notifyDataSetChanged.
        if (holder.recyclerView.getAdapter() == null){
            LiveSingleAdapter singleAdapter = new LiveSingleAdapter(context, homeInfo.getLivelist(), app);
            singleAdapter.setPageTag(homeInfo.getNumerical());
            singleAdapter.setExtraItems(items, position);
            singleAdapter.setHasMore(false);
            holder.recyclerView.setAdapter(singleAdapter);
        }else{
            ((LiveSingleAdapter) holder.recyclerView.getAdapter()).setPageTag(homeInfo.getNumerical());
            ((LiveSingleAdapter) holder.recyclerView.getAdapter()).setExtraItems(items, position);
            ((LiveSingleAdapter) holder.recyclerView.getAdapter()).setItems(homeInfo.getLivelist());
            ((LiveSingleAdapter) holder.recyclerView.getAdapter()).setHasMore(false);
            holder.recyclerView.getAdapter().notifyDataSetChanged();
        }

        holder.titleLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!isDoubleClick())
                    ActionDispatcher.dispatch(context, homeInfo.getParameters(), app);
            }
        });
    }
    public void bindRecommendHolder(RecommendHolder holder, int position) {

        final HomeInfo homeInfo = (HomeInfo) items.get(position);
        if(!homeInfo.is_show_name()){
            holder.titleLayout.setVisibility(View.GONE);
        }else{
            holder.titleLayout.setVisibility(View.VISIBLE);
            holder.titleView.setText(homeInfo.getName());

        }

        // No height is set for this kind, so the horizontal list keeps the height from its layout
        // file.
        if (holder.recyclerView.getAdapter() == null){

            LiveRecommendAdapter adapter = new LiveRecommendAdapter(context, homeInfo.getLivelist(), app);
            adapter.setPageTag(homeInfo.getNumerical());
            adapter.setExtraItems(items, position);
            adapter.setHasMore(false);
            holder.recyclerView.setAdapter(adapter);
        }else{
            ((LiveRecommendAdapter) holder.recyclerView.getAdapter()).setPageTag(homeInfo.getNumerical());
            ((LiveRecommendAdapter) holder.recyclerView.getAdapter()).setExtraItems(items, position);
            ((LiveRecommendAdapter) holder.recyclerView.getAdapter()).setItems(homeInfo.getLivelist());
            ((LiveRecommendAdapter) holder.recyclerView.getAdapter()).setHasMore(false);
            holder.recyclerView.getAdapter().notifyDataSetChanged();
        }

        holder.titleLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!isDoubleClick())
                    ActionDispatcher.dispatch(context, homeInfo.getParameters(), app);
            }
        });
    }

    public void bindGridHolder(GridHolder holder, int position) {

        final HomeInfo homeInfo = (HomeInfo) items.get(position);
        if(!homeInfo.is_show_name()){
            holder.titleLayout.setVisibility(View.GONE);
        }else{
            holder.titleLayout.setVisibility(View.VISIBLE);
            holder.titleView.setText(homeInfo.getName());

        }
        GridLayoutManager layoutManager = ((GridLayoutManager)holder.recyclerView.getLayoutManager());
        // A line value below 1 makes setSpanCount throw, and 0 would also fail the modulo below,
        // so grid sections need line >= 1.
        if(homeInfo.getLine() != layoutManager.getSpanCount()){
            layoutManager.setSpanCount(homeInfo.getLine());
        }

        ViewGroup.LayoutParams layoutParams = holder.recyclerView.getLayoutParams();
        int lineCount;
        // Ceiling division: 7 lives in 3 columns give 7 / 3 + 1 = 3 rows, and 6 lives give exactly
        // 2.
        if (homeInfo.getLivelist().size() %homeInfo.getLine() == 0){
            lineCount = homeInfo.getLivelist().size() /homeInfo.getLine();
        }else {
            lineCount = homeInfo.getLivelist().size() /homeInfo.getLine() + 1;
        }

        if (homeInfo.getLine() != 2){
            layoutParams.height = lineCount * ((displayWidth - DensityUtils.dpToPx(context,homeInfo.getLine() - 1))/homeInfo.getLine() + DensityUtils.dpToPx(context,26));
        }else {
            // Two-column grids add 57 dp per row instead of 26; at width 1080 px and 1 dp = 3 px
            // one row is (1080 - 3) / 2 = 538 plus 171, giving 709 px.
            layoutParams.height = lineCount * ((displayWidth - DensityUtils.dpToPx(context,homeInfo.getLine() - 1))/homeInfo.getLine() + DensityUtils.dpToPx(context,57));
        }
        holder.recyclerView.setLayoutParams(layoutParams);

        // The column count is passed to the inner adapter as well, so its cells match the span
        // count set above.
        if (holder.recyclerView.getAdapter() == null){
            LiveGridAdapter gridAdapter = new LiveGridAdapter(context, homeInfo.getLivelist(), app);
            gridAdapter.setColumnCount(homeInfo.getLine());
            gridAdapter.setPageTag(homeInfo.getNumerical());
            gridAdapter.setExtraItems(items, position);
            gridAdapter.setHasMore(false);
            holder.recyclerView.setAdapter(gridAdapter);
        }else{
            ((LiveGridAdapter) holder.recyclerView.getAdapter()).setColumnCount(homeInfo.getLine());
            ((LiveGridAdapter) holder.recyclerView.getAdapter()).setPageTag(homeInfo.getNumerical());
            ((LiveGridAdapter) holder.recyclerView.getAdapter()).setExtraItems(items, position);
            ((LiveGridAdapter) holder.recyclerView.getAdapter()).setItems(homeInfo.getLivelist());
            ((LiveGridAdapter) holder.recyclerView.getAdapter()).setHasMore(false);
            holder.recyclerView.getAdapter().notifyDataSetChanged();
        }

        holder.titleLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!isDoubleClick())
                    ActionDispatcher.dispatch(context, homeInfo.getParameters(), app);
            }
        });

    }


    public void bindWaterfallHolder(WaterfallHolder holder, int position) {

        final HomeInfo homeInfo = (HomeInfo) items.get(position);
        if(!homeInfo.is_show_name()){
            holder.titleLayout.setVisibility(View.GONE);
        }else{
            holder.titleLayout.setVisibility(View.VISIBLE);
            holder.titleView.setText(homeInfo.getName());
        }

        StaggeredGridLayoutManager layoutManager = ((StaggeredGridLayoutManager)holder.recyclerView.getLayoutManager());
        // As in the grid, a line value below 1 makes setSpanCount throw.
        if(homeInfo.getLine()!=layoutManager.getSpanCount()){
            layoutManager.setSpanCount(homeInfo.getLine());
        }


        // Heights are generated the first time a position is bound after the items are set, and
        // again only when its live list has grown. Both maps are filled in this block, so
        // maxColumnHeights.get(position) below is always set by the time it is read.
        if(columnHeightsByPosition.get(position) == null || homeInfo.getLivelist().size()  > columnHeightsByPosition.get(position).size()) {

            // The list is created once and then only appended to, so cards that already have a
            // height keep it when the live list grows.
            if (columnHeightsByPosition.get(position) == null) {
                columnHeightsByPosition.put(position, new ArrayList<Integer>());
            }

            // appendRandomHeights must run before computeColumnHeights, which reads this
            // position's list to simulate the columns.
            appendRandomHeights(columnHeightsByPosition.get(position), homeInfo.getLivelist().size());
            computeColumnHeights(position, homeInfo.getLivelist().size(), homeInfo.getLine());
            
        }


        ViewGroup.LayoutParams layoutParams = holder.recyclerView.getLayoutParams();
        // This is the simulated tallest column in pixels; the gaps between cards are not added.
        layoutParams.height = maxColumnHeights.get(position) ;
        holder.recyclerView.setLayoutParams(layoutParams);


        if (holder.recyclerView.getAdapter() == null){

            WaterfallLiveAdapter adapter = new WaterfallLiveAdapter(context, homeInfo.getLivelist(), app);
            adapter.setColumnCount(homeInfo.getLine());
            // The same cached height list for this position is handed to the inner adapter on
            // every bind, so the cards and the simulated column totals use the same numbers.
            adapter.layoutColumns(columnHeightsByPosition.get(position));
            adapter.setPageTag(homeInfo.getNumerical());
            adapter.setExtraItems(items, position);
            adapter.setHasMore(false);
            holder.recyclerView.setAdapter(adapter);
        }else{
            ((WaterfallLiveAdapter) holder.recyclerView.getAdapter()).setColumnCount(homeInfo.getLine());
            ((WaterfallLiveAdapter) holder.recyclerView.getAdapter()).layoutColumns(columnHeightsByPosition.get(position));
            ((WaterfallLiveAdapter) holder.recyclerView.getAdapter()).setPageTag(homeInfo.getNumerical());
            ((WaterfallLiveAdapter) holder.recyclerView.getAdapter()).setExtraItems(items, position);
            ((WaterfallLiveAdapter) holder.recyclerView.getAdapter()).setItems(homeInfo.getLivelist());
            ((WaterfallLiveAdapter) holder.recyclerView.getAdapter()).setHasMore(false);
            holder.recyclerView.getAdapter().notifyDataSetChanged();
        }

        holder.titleLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!isDoubleClick())
                    ActionDispatcher.dispatch(context, homeInfo.getParameters(), app);
            }
        });

    }

    /**
     * Appends one height for each index from the current size up to newLength - 1; when newLength
     * is not larger, nothing is added and the list never shrinks.
     */
    public void appendRandomHeights(List<Integer> heights, int newLength){
        int oldLength = heights.size();
        for(int i = oldLength; i < newLength; i++){
            // Half of the usable width, by integer division, plus a random part under a sixth of
            // it; with width 1080 px and gapPx 3, usable 1074 gives 537 + [0, 179), so heights run
            // 537 to 715 after the cast truncates.
            heights.add((int)((displayWidth - (gapPx * 2))/2 + Math.random() * (displayWidth - (gapPx * 2))/6.0 ));
        }
    }

    /**
     * Replays the shortest-column placement over every cached height for the position and records
     * the tallest column total; the loop runs over the cached list's size, not dataSize.
     */
    public void computeColumnHeights(int position,int dataSize,int lineCount){
        int maxHeight = 0;
        ArrayList<Integer> columnHeights = new ArrayList<Integer>();

        // Columns start at 0, so when a section has fewer lives than columns the unused ones stay
        // 0 and do not raise the maximum.
        for(int i = 0; i < lineCount; i++){
            columnHeights.add(new Integer(0));
        }
        for (int i = 0; i < columnHeightsByPosition.get(position).size(); i++) {

            // The first lineCount cards each start their own column; every later card goes on top
            // of the currently shortest column.
            if(i < lineCount){
                columnHeights.set(i,columnHeightsByPosition.get(position).get(i));
            }else{
                // Worked case with 2 columns and heights 600, 550, 700, 580: columns start at 600
                // and 550, the third card goes to column 1 making 1250, the fourth to column 0
                // making 1180, so the maximum is 1250.
                int shortestIndex = indexOfShortestColumn(columnHeights);
                int updateNum = columnHeights.get(shortestIndex);
                columnHeights.set(shortestIndex, (updateNum +columnHeightsByPosition.get(position).get(i)));
            }
        }

        // The tallest column is the height needed to show every card without the nested list
        // scrolling.
        for (int i = 0; i < columnHeights.size(); i++) {
            maxHeight = maxHeight < columnHeights.get(i) ? columnHeights.get(i) : maxHeight;
        }

        // Written on every recompute, so it always reflects the full current height list for this
        // position.
        maxColumnHeights.put(position,maxHeight);
    }

    /**
     * Returns 0 for an empty list; ties go to the lowest index because only a strictly smaller
     * height replaces the current minimum.
     */
    public int indexOfShortestColumn(ArrayList<Integer> columnHeights) {
        int minIndex = 0;
        if (columnHeights.size()>0) {
            int min = columnHeights.get(0);
            for (int i=0;i<columnHeights.size();i++) {
                // Index 0 seeds min, so the loop's first pass compares it to itself and changes
                // nothing.
                if(min>columnHeights.get(i)) {
                    min=columnHeights.get(i);
                    minIndex = i;
                }
            }
        }
        return minIndex;
    }

}
