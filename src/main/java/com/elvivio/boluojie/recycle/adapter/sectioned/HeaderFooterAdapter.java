/*
 * Shows another adapter's rows between two lists of fixed views: positions 0 to headers-1 are
 * headers, then the inner rows, then the footers. Header and footer rows get view types counted up
 * from two far-negative bases, so the type alone tells which fixed view to wrap, and every other
 * type is passed to the inner adapter. An observer registered in the constructor re-reports the
 * inner adapter's changes shifted by the header count, so the inner adapter keeps notifying in its
 * own positions.
 */
package com.elvivio.boluojie.recycle.adapter.sectioned;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * Wraps a RecyclerView adapter with header views above its rows and footer views below them
 * (e.g. a banner on top, a "loading more" row at the bottom).
 */
public class HeaderFooterAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Header types run up from Integer.MIN_VALUE and footer types up from half of it; an inner
     * view type that falls inside either range would be taken for a fixed view.
     */
    private static final int TYPE_HEADER_BASE = Integer.MIN_VALUE;
    private static final int TYPE_FOOTER_BASE = Integer.MIN_VALUE / 2;

    private final RecyclerView.Adapter<RecyclerView.ViewHolder> inner;
    private final List<View> headers = new ArrayList<View>();
    private final List<View> footers = new ArrayList<View>();

    @SuppressWarnings("unchecked")
    public HeaderFooterAdapter(RecyclerView.Adapter<? extends RecyclerView.ViewHolder> adapter) {
        this.inner = (RecyclerView.Adapter<RecyclerView.ViewHolder>) adapter;
        inner.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onChanged() {
                notifyDataSetChanged();
            }

            @Override
            public void onItemRangeChanged(int positionStart, int itemCount) {
                notifyItemRangeChanged(positionStart + headers.size(), itemCount);
            }

            @Override
            public void onItemRangeInserted(int positionStart, int itemCount) {
                // Shifts inner positions past the headers, e.g. with 2 headers an insert at inner
                // position 0 is reported at position 2.
                notifyItemRangeInserted(positionStart + headers.size(), itemCount);
            }

            @Override
            public void onItemRangeRemoved(int positionStart, int itemCount) {
                notifyItemRangeRemoved(positionStart + headers.size(), itemCount);
            }

            @Override
            public void onItemRangeMoved(int fromPosition, int toPosition, int itemCount) {
                // A move is reported as a full change instead of being shifted like the other
                // events.
                notifyDataSetChanged();
            }
        });
    }

    public void addHeaderView(View view) {
        headers.add(view);
        // Every header or footer change refreshes the whole list, since the positions of all later
        // rows move.
        notifyDataSetChanged();
    }

    public void removeAllHeaderViews() {
        headers.clear();
        notifyDataSetChanged();
    }

    public void addFooterView(View view) {
        footers.add(view);
        notifyDataSetChanged();
    }

    public void removeFooterView(View view) {
        // Notifies only when the view was actually in the list.
        if (footers.remove(view)) {
            notifyDataSetChanged();
        }
    }

    public void removeAllFooterViews() {
        footers.clear();
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return headers.size() + inner.getItemCount() + footers.size();
    }

    @Override
    public int getItemViewType(int position) {
        int innerCount = inner.getItemCount();
        if (position < headers.size()) {
            return TYPE_HEADER_BASE + position;
        }
        if (position >= headers.size() + innerCount) {
            // The footer index is counted after the headers and inner rows, e.g. with 2 headers
            // and 5 inner rows, position 8 gives footer 1.
            return TYPE_FOOTER_BASE + (position - headers.size() - innerCount);
        }
        return inner.getItemViewType(position - headers.size());
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Turns the type back into a list index; a type past the current header or footer count
        // falls through to the inner adapter.
        if (viewType >= TYPE_HEADER_BASE && viewType < TYPE_HEADER_BASE + headers.size()) {
            return new FixedViewHolder(headers.get(viewType - TYPE_HEADER_BASE));
        }
        if (viewType >= TYPE_FOOTER_BASE && viewType < TYPE_FOOTER_BASE + footers.size()) {
            return new FixedViewHolder(footers.get(viewType - TYPE_FOOTER_BASE));
        }
        return inner.onCreateViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Fixed views carry their own content, so only inner rows are bound, at the position less
        // the header count.
        if (holder instanceof FixedViewHolder) {
            return;
        }
        inner.onBindViewHolder(holder, position - headers.size());
    }

    /**
     * Holds a header or footer view in a container of its own, so that a new holder can take the
     * view out of an old holder's container.
     */
    private static class FixedViewHolder extends RecyclerView.ViewHolder {
        FixedViewHolder(View view) {
            super(wrap(view));
        }

        private static View wrap(View view) {
            // A view can have only one parent, so it is taken out of any earlier holder's
            // container before it is wrapped again.
            if (view.getParent() instanceof ViewGroup) {
                ((ViewGroup) view.getParent()).removeView(view);
            }
            FrameLayout container = new FrameLayout(view.getContext());
            container.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            container.addView(view, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            return container;
        }
    }
}
