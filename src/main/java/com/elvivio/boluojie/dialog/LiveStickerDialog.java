/*
 * Shows a bottom-anchored, six-column grid of live stickers in a dialog fragment. The adapter
 * created in onCreate is built over the fragment's one sticker list, so updateStickers refills
 * that list in place and then only notifies the adapter. A selection listener can be set before or
 * after the adapter exists: it is stored and handed to the adapter in onViewCreated, or right away
 * in the setter. onStart styles the window each time the dialog starts.
 */
package com.elvivio.boluojie.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import com.elvivio.boluojie.BaseApplication;
import com.elvivio.boluojie.LiveRecyclerAdapter;
import com.elvivio.boluojie.R;
import com.elvivio.boluojie.entity.StickerInfo;
import com.elvivio.boluojie.recycle.adapter.LiveStickerAdapter;
import com.elvivio.boluojie.util.Prefs;
import com.elvivio.boluojie.utils.FileUtils2;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * @ClassName: LiveStickerDialog
 * @Description: 直播贴纸选择对话框
 */

public class LiveStickerDialog extends DialogFragment {

    private LiveStickerAdapter adapter;
    private RecyclerView recyclerView;
    private ArrayList<StickerInfo> stickers = new ArrayList<>();
    private OnStickerSelectListener listener;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        adapter = new LiveStickerAdapter(getContext(), stickers, (BaseApplication) getActivity().getApplication());
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.dialog_live_sticker, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        recyclerView = (RecyclerView) view.findViewById(R.id.recycler_view);
        recyclerView.setLayoutManager(new GridLayoutManager(getContext(), 6));
        recyclerView.setAdapter(adapter);

        // Covers a listener set before the view existed, since setOnStickerSelectListener only
        // forwards to an adapter that already exists.
        if (listener != null) {
            adapter.setListener(listener);
        }
    }

    public interface OnStickerSelectListener {
        void onStickerSelected(StickerInfo info);
    }

    public void updateStickers(Context context, List<StickerInfo> datas) {
        // Clearing first means each call replaces the whole list; datas must not be null, because
        // the loop below iterates it directly.
        stickers.clear();

        // Position 0 is always an extra default entry with no sticker data, created as selected,
        // so three stickers passed in show as four items.
        StickerInfo info = new StickerInfo();
        info.setIs_select(true);
        stickers.add(info);

        for (StickerInfo data : datas) {
            String url = data.getPaster_url();
            String name = FileUtils2.getFileName(url);
            String path = FileUtils2.getFilePath(context, name);
            // The local path comes from the file name in the sticker URL. If that file exists, the
            // item gets STATUS_READY and the path; otherwise it gets STATUS_NOT_DOWNLOADED.
            if (new File(path).exists()) {
                data.setStatus(LiveStickerAdapter.STATUS_READY);
                data.setPath(path);
            } else {
                data.setStatus(LiveStickerAdapter.STATUS_NOT_DOWNLOADED);
            }

            stickers.add(data);
        }

        // updateStickers may run before onCreate has built the adapter; the refilled list is then
        // picked up when the adapter is created over it.
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Returns null until onCreate has run.
     */
    public LiveRecyclerAdapter getAdapter() {
        return adapter;
    }

	/**
	 * 对话框布局的处理
	 */
	@Override
	public void onStart() {
		super.onStart();
		Dialog dialog = getDialog();

		// 1.宽度占满整个屏幕
        Window window = dialog.getWindow();
        // Anchors the dialog to the bottom of the screen with its own window animation and a
        // transparent background, so only the layout draws.
        window.setGravity(Gravity.BOTTOM);
        window.setWindowAnimations(R.style.dialogWindowAnim);
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

		// 2.无黑暗度
		WindowManager.LayoutParams windowParams = window.getAttributes();
		windowParams.dimAmount = 0.0f;
		window.setAttributes(windowParams);
        // Width comes from the stored "display_width" preference, or 0 if it was never saved;
        // height follows the content.
        window.setLayout(Prefs.getInt("display_width", 0), ViewGroup.LayoutParams.WRAP_CONTENT);
	}

    public void setOnStickerSelectListener(OnStickerSelectListener listener) {
        this.listener = listener;

        if (adapter != null) {
            adapter.setListener(this.listener);
        }
    }
}
