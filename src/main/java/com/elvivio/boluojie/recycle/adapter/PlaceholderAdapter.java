/*
 * An adapter with the LiveRecyclerAdapter constructor whose onCreateViewHolder returns null and
 * whose onBindViewHolder does nothing, so it creates and fills no row views of its own.
 */
package com.elvivio.boluojie.recycle.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.elvivio.boluojie.BaseApplication;
import com.elvivio.boluojie.LiveRecyclerAdapter;

import java.util.List;

public class PlaceholderAdapter extends LiveRecyclerAdapter<PlaceholderAdapter.PlaceholderViewHolder> {

    public PlaceholderAdapter(Context context, List data, BaseApplication app) {
        super(context, data, app);
    }

    @Override
    public PlaceholderViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return null;
    }

    @Override
    public void onBindViewHolder(PlaceholderViewHolder holder, int position) {
    }

    /**
     * Only passes the given view to RecyclerView.ViewHolder and keeps no views of its own.
     */
    public static class PlaceholderViewHolder extends RecyclerView.ViewHolder {

        public PlaceholderViewHolder(View itemView) {
            super(itemView);
        }
    }
}
