/*
 * Base class for home-page sections built on SectionedAdapter. Subclasses supply the header and
 * item holders, and this class keeps the state they bind from: context, application, the section's
 * items, title, visibility and column count. Click listeners in subclasses call isClickTooFast, so
 * one adapter instance accepts at most one click per two seconds. countLivesBefore and
 * flattenLives read a list of HomeInfo sections and skip every "PHOTO_TEXT" section, so a running
 * live count lines up with indexes in the flat list. formatCount turns large counts into short
 * labels.
 */
package com.elvivio.boluojie.recycle.adapter.home;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.elvivio.boluojie.BaseApplication;
import com.elvivio.boluojie.R;
import com.elvivio.boluojie.entity.HomeInfo;
import com.elvivio.boluojie.entity.LiveInfo;
import com.elvivio.boluojie.recycle.adapter.sectioned.SectionedAdapter;

import java.math.RoundingMode;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

public abstract class HomeSectionAdapter extends SectionedAdapter {

    private static final int CLICK_INTERVAL_MS = 2000;

    protected long lastClickTime;
    protected Context context;
    protected BaseApplication app;

    protected List<?> items = new ArrayList<>();
    protected List<LiveInfo> liveItems = new ArrayList<LiveInfo>();
    protected List<?> sectionItems = new ArrayList<>();
    protected boolean visible = true;
    protected LayoutInflater inflater;
    protected String title, subTitle;
    protected int columnCount;
    protected int headerPosition;

    /**
     * Leaves context and app unset and items as the empty default list, so subclasses using this
     * constructor assign them themselves.
     */
    public HomeSectionAdapter(int headerResId, int footerResId) {
        super(headerResId, footerResId);
    }

    public HomeSectionAdapter(int headerResId, int footerResId, int itemResId, Context context, List<?> items, BaseApplication app) {
        super(headerResId, footerResId, itemResId);
        this.app = app;
        this.context = context;
        this.items = items;
    }

    public HomeSectionAdapter(int headerResId, int footerResId, Context context, List<?> items, BaseApplication app) {
        super(headerResId, footerResId);
        this.app = app;
        this.context = context;
        this.items = items;
    }

    public HomeSectionAdapter(int headerResId, Context context, List<?> items, BaseApplication app) {
        super(headerResId);
        this.app = app;
        this.context = context;
        this.items = items;
    }

    /**
     * Rejected clicks leave lastClickTime unchanged, so the window runs from the last accepted
     * click: clicks at t, t+1500 and t+2100 ms return false, true, false.
     */
    public boolean isClickTooFast() {
        long now = System.currentTimeMillis();
        if (now - lastClickTime < CLICK_INTERVAL_MS) {
            return true;
        }
        lastClickTime = now;
        return false;
    }


    public List<?> getSectionItems() {
        return sectionItems;
    }

    /**
     * Replaces any earlier list and keeps its starting offset in headerPosition.
     */
    public void setSectionItems(List<?> sectionItems, int from) {
        this.sectionItems = sectionItems;
        this.headerPosition = from;
    }

    /**
     * Sums the live counts of the first endIndex sections, skipping PHOTO_TEXT ones, which is
     * where that section's lives start in flattenLives' output: sections with 3 lives, a
     * PHOTO_TEXT and 4 lives give 3 for endIndex 1 or 2 and 7 for 3. An endIndex past the list
     * size returns 0, and any element that is not a HomeInfo makes the cast throw.
     */
    public int countLivesBefore(List<?> items, int endIndex) {
        int count = 0;
        if (endIndex <= items.size()) {
            for (int i = 0; i < endIndex; i++) {
                HomeInfo section = (HomeInfo) items.get(i);
                if (!section.getTemplate().equals("PHOTO_TEXT")) {
                    count += section.getLivelist().size();
                }
            }
        }
        return count;
    }

    /**
     * Clears and refills the one liveItems list and returns it, so each call overwrites the list
     * returned by the previous call.
     */
    public List<LiveInfo> flattenLives(List<?> items) {
        liveItems.clear();
        for (int i = 0; i < items.size(); i++) {
            HomeInfo section = (HomeInfo) items.get(i);
            if (!section.getTemplate().equals("PHOTO_TEXT")) {
                liveItems.addAll(section.getLivelist());
            }
        }
        return liveItems;
    }

    /**
     * Counts from 10000 up are divided by 10000, floored to one decimal and suffixed with W: 12345
     * gives 1.2W, 10000 gives 1W, and 9999 stays 9999. Grouping is turned off, so 123456789 prints
     * as 12345.6W without separators. The decimal mark follows the default locale.
     */
    public String formatCount(long count) {
        StringBuilder sb = new StringBuilder();
        DecimalFormat decimalFormat = new DecimalFormat();
        decimalFormat.setMaximumFractionDigits(1);
        decimalFormat.setGroupingSize(0);
        decimalFormat.setRoundingMode(RoundingMode.FLOOR);
        if (count >= 10000) {
            sb.append(decimalFormat.format(count / 10000.0));
            sb.append("W");
        } else {
            sb.append(count);
        }
        return sb.toString();
    }

    public String getSubTitle() {
        return subTitle;
    }

    public void setSubTitle(String subTitle) {
        this.subTitle = subTitle;
    }

    public boolean isVisible() {
        return visible;
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    /**
     * Subclasses whose header layout has tv_module_name reuse this holder; its constructor takes
     * the inflated header view.
     */
    public class HeaderHolder extends RecyclerView.ViewHolder {
        TextView titleView;

        public HeaderHolder(View emptyView) {
            super(emptyView);
            titleView = (TextView) emptyView.findViewById(R.id.tv_module_name);
        }

    }
}
