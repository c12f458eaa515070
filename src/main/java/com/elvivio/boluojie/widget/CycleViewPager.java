/*
 * A ViewPager that loops: it wraps the given adapter so one extra page sits at each end, a copy of
 * the last item before the first and of the first after the last. A wrapping page-change listener
 * remembers the selected position and, once scrolling goes idle on one of those copies, jumps
 * without animation to the matching real page, so swiping past either end carries on around.
 * Wrapper positions are the inner positions shifted by one.
 */
package com.elvivio.boluojie.widget;

import android.content.Context;
import android.database.DataSetObserver;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

public class CycleViewPager extends ViewPager {

    private LoopPagerAdapter mAdapter;
    private OnCycleStateChangeListener mCycleStateChangeListener;
    private TouchEventListener mTouchEvent;
    public void setStateChangeListener(OnCycleStateChangeListener listener) {
        mCycleStateChangeListener = listener;
    }

    public CycleViewPager(Context context) {
        super(context);
        // The looping listener is installed even with no client listener; without it the end jumps
        // would never happen.
        setOnPageChangeListener(null);
    }

    public CycleViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOnPageChangeListener(null);
    }

    @Override
    public void setAdapter(PagerAdapter arg0) {
        // Detaches the old wrapper's observer so the previous inner adapter stops notifying a
        // discarded wrapper.
        if (mAdapter != null) {
            mAdapter.innerAdapter.unregisterDataSetObserver(mAdapter.innerObserver);
        }
        mAdapter = new LoopPagerAdapter(arg0);
        // Wrapper position 1 is the first real item; position 0 is the copy of the last.
        super.setAdapter(mAdapter);
        // init to first page
        setCurrentItem(1);
    }

    @Override
    public void setOnPageChangeListener(OnPageChangeListener listener) {
        // Every listener, null included, is wrapped; the wrapper takes its starting position from
        // the current item at that moment.
        super.setOnPageChangeListener(new LoopPageChangeListener(listener));
    }

    public void setOnTouchEvent(TouchEventListener event){
        this.mTouchEvent=event;
    }

    private class LoopPagerAdapter extends PagerAdapter {

        private PagerAdapter innerAdapter;
        private DataSetObserver innerObserver;

        public LoopPagerAdapter(PagerAdapter adapter) {
            innerAdapter = adapter;
            // Changes in the inner data are passed on so the pager refreshes its wrapped pages.
            adapter.registerDataSetObserver(innerObserver = new DataSetObserver() {

                @Override
                public void onChanged() {
                    notifyDataSetChanged();
                }

                @Override
                public void onInvalidated() {
                    notifyDataSetChanged();
                }
            });
        }

        /**
         * An empty inner adapter gives 0 pages, not 2; with 3 items the count is 5 and pages 0 to
         * 4 show items 2, 0, 1, 2, 0.
         */
        @Override
        public int getCount() {
            // 头尾各加一页
            return innerAdapter.getCount() == 0 ? 0 : innerAdapter.getCount() + 2;
        }

        @Override
        public boolean isViewFromObject(View arg0, Object arg1) {
            return innerAdapter.isViewFromObject(arg0, arg1);
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {

            // Position 0 maps to the last item, count + 1 to the first, and the rest to position −
            // 1.
            if (position == 0) {
                return innerAdapter.instantiateItem(container,
                        innerAdapter.getCount() - 1);
            } else if (position == innerAdapter.getCount() + 1) {
                return innerAdapter.instantiateItem(container, 0);
            }

            return innerAdapter.instantiateItem(container, position - 1);

        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // The inner adapter receives the wrapper position unchanged, unlike instantiateItem,
            // which maps it.
            innerAdapter.destroyItem(container, position, object);
        }
    }

    private class LoopPageChangeListener implements OnPageChangeListener {

        private OnPageChangeListener wrappedListener;
        private int currentPosition;

        public LoopPageChangeListener(OnPageChangeListener listener) {
            wrappedListener = listener;
            currentPosition = getCurrentItem();
        }

        @Override
        public void onPageScrollStateChanged(int arg0) {
            if (wrappedListener != null) {
                wrappedListener.onPageScrollStateChanged(arg0);
            }
            // The state also reaches the cycle listener, independent of the wrapped one.
            if (mCycleStateChangeListener != null) {
                mCycleStateChangeListener.onStateChanged(arg0);
            }
            // 滚动停止后执行
            if (arg0 == SCROLL_STATE_IDLE) {
                // With 5 pages, settling on 4 (the copy of the first) jumps to 1, and settling on
                // 0 jumps to 3; the content shown is the same, so the jump is invisible.
                if (currentPosition == mAdapter.getCount() - 1) {
                    // 滚到最后一页，跳到第二项
                    setCurrentItem(1, false);
                } else if (currentPosition == 0) {
                    // 滚动到第一项，跳到倒数第二项
                    setCurrentItem(mAdapter.getCount() - 2, false);
                }
            }
        }

        @Override
        public void onPageScrolled(int arg0, float arg1, int arg2) {
            if (wrappedListener != null) {
                wrappedListener.onPageScrolled(arg0, arg1, arg2);
            }
        }

        @Override
        public void onPageSelected(int arg0) {
            // Recorded here because the idle check needs the settled position; the jump's own
            // setCurrentItem updates it again.
            currentPosition = arg0;
            if (wrappedListener != null) {
                wrappedListener.onPageSelected(arg0);
            }
        }
    }

    public interface OnCycleStateChangeListener {
        public void onStateChanged(int state);
    }
    public interface  TouchEventListener{
        public boolean onTouchEvent(MotionEvent event);
    }

}
