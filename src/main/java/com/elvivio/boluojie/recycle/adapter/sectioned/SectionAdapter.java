/*
 * Lays the visible sections end to end as one list: each section takes its header row, item rows
 * and footer row, and hidden sections take none. Every position lookup walks the sections from the
 * start, adding each visible section's row total until the position falls inside one. View types
 * encode both the section's index in the list and the row kind, so onCreateViewHolder finds the
 * section and its layout from the type alone. Adding or removing sections does not notify;
 * notifyDataChanged must follow.
 */
package com.elvivio.boluojie.recycle.adapter.sectioned;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

/**
 * RecyclerView adapter made of sections (SectionedAdapter) shown one after another, each with
 * its header, items and footer rows.
 */
public class SectionAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /** Row kinds within a section, as getSectionItemViewType reports them. */
    public static final int VIEW_TYPE_HEADER = 0;
    public static final int VIEW_TYPE_FOOTER = 1;
    public static final int VIEW_TYPE_ITEM = 2;
    /**
     * A view type is the section index times this count plus the row kind.
     */
    private static final int VIEW_TYPE_QTY = 3;

    private final List<SectionedAdapter> sections = new ArrayList<SectionedAdapter>();

    public void addSection(SectionedAdapter section) {
        sections.add(section);
    }

    public void removeAllSections() {
        sections.clear();
    }

    /** Tells the list that the sections or their data changed. */
    public void notifyDataChanged() {
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        // Hidden sections add no rows.
        int count = 0;
        for (SectionedAdapter section : sections) {
            if (section.isVisible()) {
                count += section.getSectionItemsTotal();
            }
        }
        return count;
    }

    /** The section that owns the row at position. */
    public SectionedAdapter getSectionForPosition(int position) {
        int start = 0;
        for (SectionedAdapter section : sections) {
            if (!section.isVisible()) {
                continue;
            }
            int total = section.getSectionItemsTotal();
            if (position >= start && position < start + total) {
                return section;
            }
            start += total;
        }
        throw new IndexOutOfBoundsException("Invalid position " + position);
    }

    /** VIEW_TYPE_HEADER, VIEW_TYPE_FOOTER or VIEW_TYPE_ITEM for the row at position. */
    public int getSectionItemViewType(int position) {
        return getItemViewType(position) % VIEW_TYPE_QTY;
    }

    @Override
    public int getItemViewType(int position) {
        int start = 0;
        int sectionIndex = 0;
        for (SectionedAdapter section : sections) {
            if (section.isVisible()) {
                int total = section.getSectionItemsTotal();
                if (position >= start && position < start + total) {
                    // sectionIndex also counts hidden sections, so it matches the index
                    // onCreateViewHolder uses in sections; e.g. an item of the second section
                    // gives 1*3+2 = 5, read back as section 5/3 = 1 and kind 5%3 = 2.
                    int base = sectionIndex * VIEW_TYPE_QTY;
                    if (section.hasHeader() && position == start) {
                        return base + VIEW_TYPE_HEADER;
                    }
                    // Checked after the header, so a section's last row is a footer only when it
                    // has one; with a header, a footer and no items the rows are header then
                    // footer.
                    if (section.hasFooter() && position == start + total - 1) {
                        return base + VIEW_TYPE_FOOTER;
                    }
                    return base + VIEW_TYPE_ITEM;
                }
                start += total;
            }
            sectionIndex++;
        }
        throw new IndexOutOfBoundsException("Invalid position " + position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Relies on the sections list being unchanged since getItemViewType produced this type.
        SectionedAdapter section = sections.get(viewType / VIEW_TYPE_QTY);
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        switch (viewType % VIEW_TYPE_QTY) {
            case VIEW_TYPE_HEADER:
                return section.createHeaderHolder(inflater.inflate(section.getHeaderResId(), parent, false));
            case VIEW_TYPE_FOOTER:
                // ViewHolder is abstract, hence the empty anonymous subclass; footers have no bind
                // step.
                return new RecyclerView.ViewHolder(inflater.inflate(section.getFooterResId(), parent, false)) {
                };
            default:
                return section.createItemHolder(inflater.inflate(section.getItemResId(), parent, false));
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        int start = 0;
        for (SectionedAdapter section : sections) {
            if (!section.isVisible()) {
                continue;
            }
            int total = section.getSectionItemsTotal();
            if (position >= start && position < start + total) {
                int offset = position - start;
                if (section.hasHeader() && offset == 0) {
                    section.bindHeader(holder);
                } else if (section.hasFooter() && offset == total - 1) {
                    // footers only show their layout
                } else {
                    // The item index leaves out the header row, e.g. with a header, offset 3 binds
                    // item 2.
                    section.bindItem(holder, offset - (section.hasHeader() ? 1 : 0));
                }
                return;
            }
            start += total;
        }
        throw new IndexOutOfBoundsException("Invalid position " + position);
    }
}
