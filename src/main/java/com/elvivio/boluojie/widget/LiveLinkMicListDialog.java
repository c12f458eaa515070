/*
 * Bottom-anchored dialog that lists link-mic entries in a horizontal RecyclerView and reports a
 * CheckBox toggle. The dialog owns one ArrayList, which the adapter built in onCreate shares;
 * setLinkMicList refills that list and notifies the adapter. Listeners can be set before or after
 * the views exist: the item listener is stored and handed to the adapter either in onViewCreated
 * or right away, and the toggle listener is looked up on each click.
 */
package com.elvivio.boluojie.widget;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.CheckBox;

import com.elvivio.boluojie.BaseApplication;
import com.elvivio.boluojie.R;
import com.elvivio.boluojie.entity.Gpmsg;
import com.elvivio.boluojie.entity.LinkMicMessageInfo;
import com.elvivio.boluojie.recycle.adapter.LinkMicListAdapter;
import com.elvivio.boluojie.util.Prefs;

import java.util.ArrayList;
import java.util.List;

public class LiveLinkMicListDialog extends DialogFragment {

    private RecyclerView recyclerView;
    /**
     * Created in the constructor and afterwards only cleared and refilled, so the adapter's
     * reference to it stays valid.
     */
    private ArrayList<LinkMicMessageInfo> linkMicList;
    private LinkMicListAdapter adapter;
    private CheckBox checkBox;
    private OnLinkMicToggleListener toggleListener;
    private OnLinkMicItemListener itemListener;

    public LiveLinkMicListDialog() {
        linkMicList = new ArrayList<>();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The adapter exists only from this point on. setLinkMicList uses it, so it must not be
        // called before onCreate.
        adapter = new LinkMicListAdapter(getContext(), linkMicList, (BaseApplication) getActivity().getApplication());
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.dialog_link_mic_list, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        recyclerView = (RecyclerView) view.findViewById(R.id.recycler_apply_link_mic);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
        layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(adapter);

        checkBox = (CheckBox) view.findViewById(R.id.cb_link_mic);
        checkBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(toggleListener != null){
                    // Sends the box's state after the click has already toggled it.
                    toggleListener.onToggle(checkBox.isChecked());
                }
            }
        });

        // Applies an item listener that was stored before the adapter existed.
        if(itemListener != null){
            adapter.setListener(itemListener);
        }
    }

    public void handleGpMessage(Gpmsg gpMessage) {

    }

    /**
     * Copies the given entries into the owned list and marks each one with link-mic type 1; the
     * mark is set on the caller's objects. An empty list clears the display.
     */
    public void setLinkMicList(List<LinkMicMessageInfo> linkMicList) {
        this.linkMicList.clear();
        for(LinkMicMessageInfo linkMicMessageInfo:linkMicList){
            linkMicMessageInfo.setLink_mic_type(1);
            this.linkMicList.add(linkMicMessageInfo);
        }
        adapter.notifyDataSetChanged();
    }

    public void handleGpNotice(Gpmsg gpMessage) {

    }

    @Override
    public void onStart() {
        super.onStart();
        Window window = getDialog().getWindow();
        window.setGravity(Gravity.BOTTOM);
        window.setWindowAnimations(R.style.dialogWindowAnim);
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        WindowManager.LayoutParams windowParams = window.getAttributes();
        windowParams.dimAmount = 0.0f;
        window.setAttributes(windowParams);
        // The width comes from the stored display-width preference, or 0 if it was never stored,
        // and the height wraps the content. With no dim and a transparent background, only the
        // layout itself is visible.
        window.setLayout(Prefs.getInt("display_width", 0), ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    /**
     * Can be called at any time: the listener is kept for onViewCreated and is also passed on at
     * once if the adapter already exists.
     */
    public void setItemListener(OnLinkMicItemListener listener) {
        this.itemListener = listener;
        if(adapter != null){
            adapter.setListener(itemListener);
        }
    }

    public void setToggleListener(OnLinkMicToggleListener listener) {
        this.toggleListener = listener;
    }

    public interface OnLinkMicToggleListener{
        void onToggle(boolean isOn);
    }

    public interface OnLinkMicItemListener {
        void onItemSelected(LinkMicMessageInfo item);
    }

}
