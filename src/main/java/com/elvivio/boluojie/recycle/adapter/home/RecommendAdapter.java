/*
 * Renders one HomeInfo section as a single header holding a horizontal RecyclerView of that
 * section's lives, which LiveRecommendAdapter drives. The section's one item binds nothing, so all
 * content comes from bindHeader. The section's is_show_name flag shows or hides the title bar.
 * Tapping the bar dispatches the section's parameters through ActionDispatcher behind the
 * two-second click guard.
 */
package com.elvivio.boluojie.recycle.adapter.home;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elvivio.boluojie.BaseApplication;
import com.elvivio.boluojie.R;
import com.elvivio.boluojie.common.ActionDispatcher;
import com.elvivio.boluojie.entity.HomeInfo;
import com.elvivio.boluojie.recycle.adapter.waterfall.LiveRecommendAdapter;

public class RecommendAdapter extends HomeSectionAdapter {

    private HomeInfo section;

    public RecommendAdapter(Context context, BaseApplication app, HomeInfo section, int columnCount) {
        // The two-resource base constructor leaves context and app unset, so they are assigned
        // here. items keeps its inherited value, and bindHeader passes it on as extra items.
        super(R.layout.section_home_live_recommend, R.layout.section_empty);
        this.context = context;
        this.app = app;
        this.section = section;
        this.columnCount = columnCount;
    }

    @Override
    public RecyclerView.ViewHolder createHeaderHolder(View emptyView) {
        return new RecommendHeaderHolder(emptyView);
    }

    @Override
    public void bindHeader(RecyclerView.ViewHolder viewHolder) {
        RecommendHeaderHolder holder = (RecommendHeaderHolder) viewHolder;

        // Hiding the whole bar removes both the name and its tap target.
        if (!section.is_show_name()) {
            holder.titleBar.setVisibility(View.GONE);
        } else {
            holder.titleBar.setVisibility(View.VISIBLE);
            holder.titleText.setText(section.getName());
        }

        // The nested adapter is created the first time a header holder is bound and reused after
        // that. Later binds push the current section's lives, page tag and extra items into it and
        // call notifyDataSetChanged, so a recycled header can switch sections without building a
        // new adapter.
        if (holder.stripRecycler.getAdapter() == null) {
            LiveRecommendAdapter common = new LiveRecommendAdapter(context, section.getLivelist(), app);
            common.setPageTag(section.getNumerical());
            common.setExtraItems(items, columnCount);
            common.setHasMore(false);
            holder.stripRecycler.setAdapter(common);
        } else {
            ((LiveRecommendAdapter) holder.stripRecycler.getAdapter()).setPageTag(section.getNumerical());
            ((LiveRecommendAdapter) holder.stripRecycler.getAdapter()).setExtraItems(items, columnCount);
            ((LiveRecommendAdapter) holder.stripRecycler.getAdapter()).setItems(section.getLivelist());
            ((LiveRecommendAdapter) holder.stripRecycler.getAdapter()).setHasMore(false);
            holder.stripRecycler.getAdapter().notifyDataSetChanged();
        }

        // A new listener replaces the old one on each bind, so it always dispatches the parameters
        // of the section bound last.
        holder.titleBar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isClickTooFast()) {
                    return;
                }
                ActionDispatcher.dispatch(context, section.getParameters(), app);
            }
        });

    }

    @Override
    public int getItemCount() {
        // One empty item; bindItem leaves it untouched.
        return 1;
    }

    @Override
    public RecyclerView.ViewHolder createItemHolder(View itemView) {
        return new RecommendItemHolder(itemView);
    }

    @Override
    public void bindItem(RecyclerView.ViewHolder viewHolder, int position) {

    }

    class RecommendItemHolder extends RecyclerView.ViewHolder {

        public RecommendItemHolder(View itemView) {
            super(itemView);
        }
    }

    class RecommendHeaderHolder extends RecyclerView.ViewHolder {

        private TextView titleText;
        private RecyclerView stripRecycler;
        private RelativeLayout titleBar;

        public RecommendHeaderHolder(View itemView) {
            super(itemView);
            titleText = (TextView) itemView.findViewById(R.id.tv_module_name);
            stripRecycler = (RecyclerView) itemView.findViewById(R.id.recycler_view);
            titleBar = (RelativeLayout) itemView.findViewById(R.id.rl_module_name);

            // The horizontal layout manager is set once per holder, before bindHeader attaches any
            // adapter.
            LinearLayoutManager layoutManager = new LinearLayoutManager(context);
            layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
            stripRecycler.setLayoutManager(layoutManager);
        }
    }

}
