/*
 * Extends ListView with pull-down-to-refresh on a header and pull-up-to-load on a footer, driven
 * by a small touch state machine in onTouchEvent. A touch down enters INITIAL, and the first move
 * decides the direction if the list is at its top or bottom and setHeadFootView installed the
 * matching view. The header follows the finger and switches between pull and release hints, and
 * the listener's return value decides whether loading starts. While loading, gestures skip all
 * refresh handling until reset() is called, and every event still reaches the ListView for normal
 * scrolling.
 */
package com.elvivio.boluojie.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.elvivio.boluojie.R;
import com.elvivio.boluojie.common.DateUtils;
import com.elvivio.boluojie.util.Prefs;

import java.util.Date;

public class RefreshListView extends ListView {

    /**
     * The return value becomes the loading flag: true shows the loading header or the footer and
     * freezes the gesture logic until reset().
     */
    public static interface OnRefreshListener {
        /**
         * @param headOrFoot
         *            是否下拉
         * @return 是否加载数据
         */
        public boolean onRefresh(boolean headOrFoot);
    }

    /**
     * UP_* states cover the header being pulled, entered when the finger moves down at the list
     * top; DOWN_PULL_TO_REFRESH is the footer case at the list bottom.
     */
    private static enum State {
        NOTHING, INITIAL, UP_PULL_TO_REFRESH, UP_RELEASE_TO_REFRESH, DOWN_PULL_TO_REFRESH
    }

    private OnRefreshListener refreshListener = null;
    private View headView = null;
    private View footView = null;
    private boolean loading = false;
    /**
     * Pixels the finger must travel upward, once in the footer state, before the load callback
     * fires.
     */
    private int footPullDistance = 20;
    private int releaseDistance = 200;
    private int maxHeadHeight = 500;

    private LinearLayout headContainer = null, footContainer = null;

    private State state = State.NOTHING;

    private int startY = 0;

    public RefreshListView(Context context, AttributeSet attrs) {
        super(context, attrs);

        int displayHeight = Prefs.getInt("display_height", 800);
        // With the default height of 800 this gives 80 px to reach the release state and a 200 px
        // header cap.
        releaseDistance = displayHeight / 10; // 向上拉出松开刷新的有效距离
        maxHeadHeight = displayHeight / 4; // 向上拉出头视图的最大高度
    }

    private boolean isUpState() {
        return state == State.UP_PULL_TO_REFRESH || state == State.UP_RELEASE_TO_REFRESH;
    }

    private boolean isUpPullState() {
        return state == State.UP_PULL_TO_REFRESH;
    }

    private boolean isUpReleaseState() {
        return state == State.UP_RELEASE_TO_REFRESH;
    }

    private boolean isDownPullState() {
        return state == State.DOWN_PULL_TO_REFRESH;
    }

    private boolean isInitialState() {
        return state == State.INITIAL;
    }

    private void setState(State state) {
        this.state = state;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {

        if (loading) {
            return super.onTouchEvent(ev);
        }

        if (refreshListener == null) {
        	// 没有加载或刷新监听器，不需要处理刷新事件
            return super.onTouchEvent(ev);
        }

        int y = (int) ev.getY();

        switch (ev.getAction()) {
        case MotionEvent.ACTION_DOWN:

            setState(State.INITIAL);
            
            startY = (int) ev.getY();

            break;
        case MotionEvent.ACTION_MOVE:

            if (isUpState() && headView != null) {
                // Height is measured from the y where the pull state was entered. Negative values
                // pin it to 0, and at or beyond maxHeadHeight the last height is kept rather than
                // clamped.
                int h = y - startY;
                if (h < maxHeadHeight) { // 限制向上拉出头视图的最大高度
                    setHeadViewHeight(Math.max(h, 0));
                }

                // 根据移动距离来判断当前到了下拉还是松开刷新状态
                if (h >= releaseDistance) {
                    // Hints switch only when releaseDistance is crossed, so each rotate animation
                    // plays once per crossing rather than on every move.
                    if (isUpPullState()) {
                        showReleaseHint();
                        setState(State.UP_RELEASE_TO_REFRESH); // 下拉状态转为松开刷新状态
                    }
                } else {
                    if (isUpReleaseState()) {
                        showPullDownHint();
                        setState(State.UP_PULL_TO_REFRESH); // 松开刷新状态回到下拉状态
                    }
                }

                break;
            } else if (isDownPullState() && footView != null) {
                // If the listener returns false, loading stays false and the callback runs again
                // on each later move past the threshold. For example, entering at y=500, a move to
                // y=479 gives 21 > 20 and fires.
                if (startY - y > footPullDistance) {
                    loading = refreshListener.onRefresh(false);
                    if (loading) {
                        footView.setVisibility(View.VISIBLE);
                    }
                }

                break;
            }

            // In INITIAL, the first move with a y change decides the direction. startY is then
            // reset to the current y, so later distances count from this point.
            if (isInitialState()) {

                if (y > startY) { /* 下 */

                    if (headView != null && getFirstVisiblePosition() == 0) {
                        int h = y - startY;
                        setHeadViewHeight(h);

                        showHeadView();

                        setState(State.UP_PULL_TO_REFRESH);
                    }
                } else if (y < startY) {

                    // The footer state needs the last row to be visible, and getCount here
                    // includes the header and footer containers.
                    if (footView != null && getLastVisiblePosition() == (getCount() - 1)) {
                        setState(State.DOWN_PULL_TO_REFRESH);
                    }
                }
                startY = (int) ev.getY();
            }

            break;

        case MotionEvent.ACTION_UP:

            // Only a release past the threshold asks the listener; a shorter pull, or a listener
            // returning false, just hides the header. State is not cleared here, and the next
            // ACTION_DOWN sets INITIAL.
            if (isUpState() && headView != null) {
                if (isUpReleaseState()) { /* 松开刷新*/
                    loading = refreshListener.onRefresh(true);
                }

                if (loading) {
                    showLoadingHead();
                } else {
                    hideHeadView();
                }
            }

            break;

        case MotionEvent.ACTION_CANCEL:

            if (isUpState() && headView != null) {
                hideHeadView();
            }
            // A cancelled gesture hides the header and drops all state without calling the
            // listener.
            setState(State.NOTHING);

            break;

        }

        return super.onTouchEvent(ev);
    }

    private void hideHeadView() {
        ImageView i1 = (ImageView) headView.findViewById(R.id.iv_1);
        i1.clearAnimation();
        headView.setVisibility(View.GONE);
    }

    private void setHeadViewHeight(int h) {
        ViewGroup.LayoutParams layoutParams = headView.getLayoutParams();
        layoutParams.height = h;
        headView.setLayoutParams(layoutParams);
    }

    private void showLoadingHead() {
        // WRAP_CONTENT replaces the finger-dragged height with the header's natural height while
        // loading.
        setHeadViewHeight(ViewGroup.LayoutParams.WRAP_CONTENT);

        ImageView i1 = (ImageView) headView.findViewById(R.id.iv_1);
        i1.clearAnimation();
        i1.setVisibility(View.GONE);

        ProgressBar p1 = (ProgressBar) headView.findViewById(R.id.pb_1);
        p1.setVisibility(View.VISIBLE);

        TextView t1 = (TextView) headView.findViewById(R.id.tv_1);
        t1.setText("加载中");

        TextView t2 = (TextView) headView.findViewById(R.id.tv_2);
        t2.setText("更新于：" + DateUtils.format(new Date(), "yyyy-MM-dd HH:mm:ss"));
    }

    private void showPullDownHint() {
        Animation anim = AnimationUtils.loadAnimation(getContext(), R.anim.rotate_180r);
        ImageView i1 = (ImageView) headView.findViewById(R.id.iv_1);
        i1.startAnimation(anim);

        TextView t1 = (TextView) headView.findViewById(R.id.tv_1);
        t1.setText("下拉刷新");
    }

    private void showReleaseHint() {
        Animation anim = AnimationUtils.loadAnimation(getContext(), R.anim.rotate_180);

        ImageView i1 = (ImageView) headView.findViewById(R.id.iv_1);
        i1.startAnimation(anim);

        TextView t1 = (TextView) headView.findViewById(R.id.tv_1);
        t1.setText("松开刷新");
        TextView t2 = (TextView) headView.findViewById(R.id.tv_2);
        t2.setText("更新于：" + DateUtils.format(new Date(), "yyyy-MM-dd HH:mm:ss"));
    }

    private void showHeadView() {
        headView.setVisibility(View.VISIBLE);
        ImageView i1 = (ImageView) headView.findViewById(R.id.iv_1);
        i1.setVisibility(View.VISIBLE);
        ProgressBar p1 = (ProgressBar) headView.findViewById(R.id.pb_1);
        p1.setVisibility(View.GONE);
    }

    public void setHeadFootView(Context context, int headLayoutId, int footLayoutId) {

        // A layout id of 0 skips that view, which disables the matching pull direction because
        // onTouchEvent checks for null.
        if (headLayoutId != 0) {
            headContainer = (LinearLayout) LayoutInflater.from(context).inflate(R.layout.layout_refreshlistview_headfoot_container, null);
            headView = LayoutInflater.from(context).inflate(headLayoutId, null);
            headContainer.addView(headView);
            headView.setVisibility(View.GONE);

            // The container is added as a non-selectable header with no data object and stays in
            // the list; only the inner view is shown or hidden.
            addHeaderView(headContainer, null, false);
        }

        if (footLayoutId != 0) {
            footContainer = (LinearLayout) LayoutInflater.from(context).inflate(R.layout.layout_refreshlistview_headfoot_container, null);
            footView = LayoutInflater.from(context).inflate(footLayoutId, null);
            footContainer.addView(footView);
            footView.setVisibility(View.GONE);

            addFooterView(footContainer, null, false);
        }
    }

    public void setOnRefreshListener(OnRefreshListener l) {
        this.refreshListener = l;
    }

    /**
     * Call this after a load finishes; until then loading stays true and onTouchEvent skips all
     * refresh handling.
     */
    public void reset() {
        state = State.NOTHING;

        if (headView != null) {
            headView.setVisibility(View.GONE);
        }
        if (footView != null) {
            footView.setVisibility(View.GONE);
        }

        loading = false;
    }

}
