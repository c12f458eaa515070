package com.elvivio.boluojie.recycle.adapter.sectioned;

import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * One section of a SectionAdapter: an optional header row, its items and an optional footer
 * row, each inflated from the layout given to the constructor. Subclasses make and bind the
 * holders.
 */
public abstract class SectionedAdapter {

    private final int headerResId;
    private final int footerResId;
    private final int itemResId;

    /** A section of items only. */
    public SectionedAdapter(int itemResId) {
        this(0, 0, itemResId);
    }

    /** A header row followed by the items. */
    public SectionedAdapter(int headerResId, int itemResId) {
        this(headerResId, 0, itemResId);
    }

    /** A header row, the items, then a footer row. */
    public SectionedAdapter(int headerResId, int footerResId, int itemResId) {
        this.headerResId = headerResId;
        this.footerResId = footerResId;
        this.itemResId = itemResId;
    }

    public int getHeaderResId() {
        return headerResId;
    }

    public int getFooterResId() {
        return footerResId;
    }

    public int getItemResId() {
        return itemResId;
    }

    public boolean hasHeader() {
        return headerResId != 0;
    }

    public boolean hasFooter() {
        return footerResId != 0;
    }

    /** A section that is not visible takes no rows. */
    public boolean isVisible() {
        return true;
    }

    /** Rows this section takes in the list: header, items and footer. */
    public int getSectionItemsTotal() {
        return (hasHeader() ? 1 : 0) + getItemCount() + (hasFooter() ? 1 : 0);
    }

    public abstract int getItemCount();

    public abstract RecyclerView.ViewHolder createItemHolder(View itemView);

    /** position is the item's index within this section. */
    public abstract void bindItem(RecyclerView.ViewHolder holder, int position);

    public abstract RecyclerView.ViewHolder createHeaderHolder(View headerView);

    public abstract void bindHeader(RecyclerView.ViewHolder holder);
}
