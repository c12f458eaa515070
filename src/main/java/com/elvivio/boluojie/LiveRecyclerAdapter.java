/*
 * Abstract RecyclerView adapter base holding the item list that subclasses bind. The count comes
 * from the list, and getItem returns a blank Entity when the position is out of range. Helpers
 * throttle repeated clicks, count or gather live rooms from HomeInfo entries whose template is not
 * "PHOTO_TEXT", and shorten large counts with a W suffix. The live helpers cast every item to
 * HomeInfo, so they need a list of HomeInfo only. Extra items, a live count, a page tag and a
 * has-more flag are kept for subclasses.
 */
package com.elvivio.boluojie;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;

import com.elvivio.boluojie.entity.Entity;
import com.elvivio.boluojie.entity.HomeInfo;
import com.elvivio.boluojie.entity.LiveInfo;

import java.math.RoundingMode;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

/**
 * RecyclerView适配器的公用类
 * @param <VH>
 */
public abstract class LiveRecyclerAdapter<VH extends RecyclerView.ViewHolder> extends RecyclerView.Adapter<VH> {
    protected Context context;
    protected List<?> items = new ArrayList<Object>();
    protected BaseApplication app;
    /**
     * Starts true, so a new adapter assumes more pages exist until told otherwise.
     */
    protected boolean hasMore = true;

    protected LayoutInflater inflater;

    protected List<?> extraItems = new ArrayList<Object>() ;

    protected int liveCount;

    protected String pageTag;

    // 防止双击空间产生多个事件
    protected long lastClickTime;
    private final static int DOUBLE_CLICK_INTERVAL = 2000;

    protected List<LiveInfo> liveItems = new ArrayList<LiveInfo>();

    /**
     * Create a new instance.
     *
     * @param context The context.
     * @param items The items.
     */
    public LiveRecyclerAdapter(Context context,
                         List<?> items, BaseApplication app) {
        this.app = app;
        this.context = context;
        this.items = items;
    }

    /**
     * 设置数据并刷新列表
     *
     * @param items
     *            The items.
     */
    public void setItems(List<?> items) {
        this.items = items;
        // Replaces the list reference and redraws everything. No per-item change notices are sent.
        notifyDataSetChanged();
    }

    public List<?> getItems() {
        return this.items;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }



    @Override
    public int getItemCount() {
        return items.size();
    }

    public Object getItem(int position) {
        // Out of range, for example position 3 with 3 items, gives a new empty Entity rather than
        // null, so callers get an object back.
        return position < 0 || position >= items.size() ? new Entity() : items
                .get(position);
    }


    /**
     * 判断是否被快速点击
     *
     * @return
     */
    public boolean isDoubleClick() {
        boolean isDoubleClick = false;
        long currentTime = System.currentTimeMillis();
        // The window runs from the last accepted click, because rejected clicks do not update
        // lastClickTime. With lastClickTime at T, clicks at T+500 and T+1999 return true, and one
        // at T+2000 returns false and becomes the new T.
        if (currentTime - lastClickTime >= DOUBLE_CLICK_INTERVAL) {
            lastClickTime = currentTime;
        } else {
            isDoubleClick = true;
        }
        return isDoubleClick;
    }

    public List<?> getExtraItems() {
        return extraItems;
    }

    public void setExtraItems(List<?> extraItems, int liveCount) {
        this.extraItems = extraItems;
        this.liveCount = liveCount;
    }

    /**
     * 统计当前条目之前非图文条目中的直播间数量
     *
     * @param items
     *            :总数据集
     * @param currentPosition
     *            :当前页面条目
     * @return：直播间数量
     */
    public int countLiveBefore(List<?> items, int currentPosition) {
        int count = 0;
        // A position past the end gives 0. Only the entries before currentPosition are counted,
        // and photo-text entries are skipped. For example, entries with live lists of size 3,
        // photo-text, then 2 give 3 for position 2, 5 for position 3 and 0 for position 4.
        if (currentPosition <= items.size()) {
            for (int i = 0; i < currentPosition; i++) {
                HomeInfo item = (HomeInfo) items.get(i);
                if (!item.getTemplate().equals("PHOTO_TEXT")) {
                    count = count + item.getLivelist().size();
                }
            }
        }
        return count;
    }

    // 收集所有非图文条目中的直播间(liveItems)
    public List<LiveInfo> collectLiveItems(List<?> items) {
        // The shared liveItems field is cleared and refilled, and that same list is returned. A
        // list returned by an earlier call therefore changes on the next call.
        liveItems.clear();
        for (int i = 0; i < items.size(); i++) {
            HomeInfo item = (HomeInfo) items.get(i);
            if (!item.getTemplate().equals("PHOTO_TEXT")) {
                liveItems.addAll(item.getLivelist());
            }
        }
        return liveItems;
    }


    /**
     * 数量大于等于一万时，显示xW 格式
     */
    public String formatCount(long count) {
        // At most one decimal, rounded down, with trailing zeros dropped. For example, 12345
        // becomes 1.2345, then "1.2W". 19999 gives "1.9W" and 10000 gives "1W". Anything below
        // 10000, including negatives, is printed as is, so 9999 gives "9999".
        StringBuilder b = new StringBuilder();
        DecimalFormat df = new DecimalFormat();
        df.setMaximumFractionDigits(1);
        df.setGroupingSize(0);
        df.setRoundingMode(RoundingMode.FLOOR);
        if (count >= 10000) {
            return b.append(df.format(count / 10000.0)).append("W").toString();
        } else {
            return b.append(count).toString();
        }
    }

    public String getPageTag() {
        return pageTag;
    }

    public void setPageTag(String pageTag) {
        this.pageTag = pageTag;
    }

    public boolean isHasMore() {
        return hasMore;
    }

    public void setHasMore(boolean hasMore) {
        this.hasMore = hasMore;
    }

}
