/*
 * Full-width dialog with two tabs. Each tab hosts a LiveRedpacketFragment built from the same
 * player flag, gift id and gift count. newInstance packs those values into arguments;
 * onViewCreated binds views and listeners, then readArguments reads the values back, places both
 * fragments in their frames and sets the first tab. After that, one boolean decides which tab gets
 * the highlighted style and which page frame is visible. A send from either fragment dismisses the
 * dialog.
 */
package com.elvivio.boluojie.widget;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentTransaction;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elvivio.boluojie.R;
import com.elvivio.boluojie.fragment.LiveRedpacketFragment;
import com.elvivio.boluojie.utils.DensityUtils;

public class LiveRedPacketDialog extends DialogFragment implements View.OnClickListener {
    private String[] tabNames = { "live_room", "broadcast" };
    /**
     * True marks the broadcast tab and page as the active ones and false the live-room ones;
     * readArguments starts it at true.
     */
    private boolean liveRoomSelected;
    private boolean isPlayer;
    private int giftId;
    private int giftCount;
    private LinearLayout liveRoomTab, broadcastTab;
    private TextView liveRoomText, broadcastText;
    private View liveRoomLine, broadcastLine;
    private FrameLayout liveRoomPage, broadcastPage;
    private ImageView closeButton;
    private LiveRedpacketFragment liveRoomFragment;
    private LiveRedpacketFragment broadcastFragment;


    /**
     * The values travel in the arguments bundle and are read back in readArguments, not held in
     * fields at construction.
     */
    public static LiveRedPacketDialog newInstance(boolean isPlayer, int giftId, int count) {
        LiveRedPacketDialog dialog = new LiveRedPacketDialog();
        Bundle arg = new Bundle();
        arg.putBoolean("is_player", isPlayer);
        arg.putInt("gift_id", giftId);
        arg.putInt("gift_count", count);
        dialog.setArguments(arg);
        return dialog;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return inflater.inflate(R.layout.popwindow_live_redpacket_layout, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The order matters from bindViews on: both the listeners and readArguments use the views
        // that bindViews finds.
        requestNoTitleWindow();
        bindViews(view);
        bindListeners();
        readArguments();
    }

    @Override
    public void onStart() {
        super.onStart();
        DisplayMetrics dm = new DisplayMetrics();
        this.getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
        // Stretches the window to the full display width, keeps the height it already has, and
        // sets a black background.
        getDialog().getWindow().setLayout(dm.widthPixels, getDialog().getWindow().getAttributes().height);
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.BLACK));
    }

    private void requestNoTitleWindow() {
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
    }

    private void bindViews(View view) {
        closeButton = (ImageView) view.findViewById(R.id.iv_close);
        liveRoomTab = (LinearLayout) view.findViewById(R.id.ll_liveroom);
        broadcastTab = (LinearLayout) view.findViewById(R.id.ll_broadcast);
        liveRoomText = (TextView) view.findViewById(R.id.tv_liveroom);
        broadcastText = (TextView) view.findViewById(R.id.tv_broadcast);
        liveRoomLine = view.findViewById(R.id.line_liveroom);
        broadcastLine = view.findViewById(R.id.line_broadcast);
        liveRoomPage = (FrameLayout) view.findViewById(R.id.fl_page_liveroom);
        broadcastPage = (FrameLayout) view.findViewById(R.id.fl_page_broadcast);
    }

    private void bindListeners() {
        closeButton.setOnClickListener(this);
        liveRoomTab.setOnClickListener(this);
        broadcastTab.setOnClickListener(this);
    }

    /**
     * Both fragments are created from these values, so they must be read before loadFragments. The
     * flag is set to true first, so the first style and visibility show the broadcast side.
     */
    private void readArguments() {
        isPlayer = getArguments().getBoolean("is_player");
        giftCount = getArguments().getInt("gift_count");
        giftId = getArguments().getInt("gift_id");
        liveRoomSelected = true;
        loadFragments();
        updatePageVisibility();
    }

    @Override
    public void onClick(View view) {
        // Each tab acts only when the flag does not already match it. Tapping the live-room tab
        // while the flag is true sets it to false, and tapping the broadcast tab while it is false
        // sets it to true. Repeated taps on the active tab do nothing.
        switch (view.getId()) {
            case R.id.iv_close:
                this.dismiss();
                break;
            case R.id.ll_liveroom:
                if (liveRoomSelected) {
                    liveRoomSelected = false;
                    updateTabStyle();
                    updatePageVisibility();
                }
                break;
            case R.id.ll_broadcast:
                if (!liveRoomSelected) {
                    liveRoomSelected = true;
                    updateTabStyle();
                    updatePageVisibility();
                }
                break;
        }
    }

    /**
     * Fragments are built only while their fields are null, so a second call reuses them. The
     * second newInstance argument, false or true, is the only difference between the two.
     */
    public void loadFragments() {
        try {
            if (liveRoomFragment == null) {
                liveRoomFragment = LiveRedpacketFragment.newInstance(isPlayer, false, giftId, giftCount);
                // A successful send from either page closes the whole dialog.
                liveRoomFragment.setSentCallback(new LiveRedpacketFragment.RedpacketCallback() {
                    @Override
                    public void onSent() {
                        LiveRedPacketDialog.this.dismiss();
                    }
                });
            }
            if (broadcastFragment == null) {
                broadcastFragment = LiveRedpacketFragment.newInstance(isPlayer, true, giftId, giftCount);
                broadcastFragment.setSentCallback(new LiveRedpacketFragment.RedpacketCallback() {
                    @Override
                    public void onSent() {
                        LiveRedPacketDialog.this.dismiss();
                    }
                });
            }
            FragmentTransaction fragmentTransaction = getChildFragmentManager().beginTransaction();
            fragmentTransaction.replace(R.id.fl_page_liveroom, liveRoomFragment);
            fragmentTransaction.replace(R.id.fl_page_broadcast, broadcastFragment);
            // commitAllowingStateLoss lets the replace go through even after the host has saved
            // its state.
            fragmentTransaction.commitAllowingStateLoss();
            // Applies the tab style here as well, so loading alone already sets the highlight to
            // match the flag.
            updateTabStyle();
        } catch (Exception e) {

        }
    }

    private void updateTabStyle() {
        if (liveRoomSelected) {
            broadcastText.setTextColor(getResources().getColor(R.color.red_pocket_textcolor_first));
            // Typeface style 1 is bold and 0 is normal. The active tab also gets a 2dp underline
            // in the highlight color, and the other tab a 1dp gray one.
            broadcastText.setTypeface(null, 1);
            broadcastLine.getLayoutParams().height = DensityUtils.dpToPx(getContext(), 2);
            broadcastLine.setBackgroundColor(getResources().getColor(R.color.red_pocket_textcolor_first));

            liveRoomText.setTextColor(getResources().getColor(R.color.text_color_graya6));
            liveRoomText.setTypeface(null, 0);
            liveRoomLine.getLayoutParams().height = DensityUtils.dpToPx(getContext(), 1);
            liveRoomLine.setBackgroundColor(getResources().getColor(R.color.text_color_grayf6));
        } else {
            liveRoomText.setTextColor(getResources().getColor(R.color.red_pocket_textcolor_first));
            liveRoomText.setTypeface(null, 1);
            liveRoomLine.getLayoutParams().height = DensityUtils.dpToPx(getContext(), 2);
            liveRoomLine.setBackgroundColor(getResources().getColor(R.color.red_pocket_textcolor_first));

            broadcastText.setTextColor(getResources().getColor(R.color.text_color_graya6));
            broadcastText.setTypeface(null, 0);
            broadcastLine.getLayoutParams().height = DensityUtils.dpToPx(getContext(), 1);
            broadcastLine.setBackgroundColor(getResources().getColor(R.color.text_color_grayf6));
        }
    }

    /**
     * Hides one frame and shows the other: with the flag true the broadcast frame is visible, with
     * false the live-room frame.
     */
    private void updatePageVisibility() {
        try {
            if (liveRoomSelected) {
                liveRoomPage.setVisibility(View.GONE);
                broadcastPage.setVisibility(View.VISIBLE);
            } else {
                liveRoomPage.setVisibility(View.VISIBLE);
                broadcastPage.setVisibility(View.GONE);
            }
        } catch (Exception e) {

        }
    }
}
