/*
 * A popup that lists image folders from the list handed to BasePopupWindow and keeps a single
 * selection. Tapping a row marks only that folder selected, redraws the list and reports the
 * folder to the OnFolderSelectListener. That listener is registered after construction through
 * setOnFolderSelectListener.
 */
package com.elvivio.boluojie.widget;

import android.content.Context;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.elvivio.boluojie.R;
import com.elvivio.boluojie.adapter.ImageFolderAdapter;
import com.elvivio.boluojie.entity.ImageFloder;

import java.util.List;

public class ImageFolderPopup extends BasePopupWindow<ImageFloder> {

    private ImageFolderAdapter adapter;
    private ListView folderList;
    private OnFolderSelectListener folderListener;

    public ImageFolderPopup(Context context, int width, int height, List<ImageFloder> datas, View positonView) {
        super(context, positonView, width, height, true, datas);
    }

    @Override
    protected void setup(Object... params) {

    }

    @Override
    public void initView() {
        // The adapter is built on the base class's items list, so the select flags changed on
        // click are the ones it redraws.
        adapter = new ImageFolderAdapter(context, items);
        folderList = (ListView) findViewById(R.id.id_list_dir);
        folderList.setAdapter(adapter);
    }

    @Override
    public void initData() {
        folderList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Without a listener, a tap changes nothing, not even the selection flags.
                // Example: tapping row 2 clears every flag, sets row 2's flag, refreshes the list
                // and passes items.get(2) to the listener.
                if (folderListener != null) {
                    for (ImageFloder folder : items) {
                        folder.setSelect(false);
                    }
                    items.get(position).setSelect(true);
                    adapter.notifyDataSetChanged();
                    folderListener.onFolderSelected(items.get(position));
                }
            }
        });
    }

    @Override
    public void initListener() {

    }

    public void setOnFolderSelectListener(OnFolderSelectListener selectListener) {
        folderListener = selectListener;
    }

    public interface OnFolderSelectListener {
        void onFolderSelected(ImageFloder folder);
    }
}
