/*
 * Drives a sticker picker in which an item with id 0 means "no sticker". Every other item carries
 * a selection flag and one of three download states. A tap marks only that item as selected. It
 * then reports null for the no-sticker item, reports a ready sticker at once, or starts a
 * download. A download streams the file into the cache on an IO thread, then back on the main
 * thread it either marks the sticker ready, stores the path and reports it, or returns it to
 * not-downloaded. The shared StickerInfo objects are changed in place, and the grid is redrawn
 * with notifyDataSetChanged.
 */
package com.elvivio.boluojie.recycle.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.elvivio.boluojie.BaseApplication;
import com.elvivio.boluojie.LiveRecyclerAdapter;
import com.elvivio.boluojie.R;
import com.elvivio.boluojie.dialog.LiveStickerDialog;
import com.elvivio.boluojie.entity.StickerInfo;
import com.elvivio.boluojie.network.API;
import com.elvivio.boluojie.network.RetrofitNetwork;
import com.elvivio.boluojie.utils.FileUtils2;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.List;

public class LiveStickerAdapter extends LiveRecyclerAdapter<RecyclerView.ViewHolder> {

    /**
     * These values are compared against StickerInfo.getStatus(). A status outside the three
     * matches no case, so a recycled row keeps its old icon and progress visibility.
     */
    public static final int STATUS_READY = 1;
    public static final int STATUS_NOT_DOWNLOADED = 2;
    public static final int STATUS_DOWNLOADING = 3;

    /**
     * While this is null, a tap only moves the selection and no download starts.
     */
    private LiveStickerDialog.OnStickerSelectListener listener;

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindHolder((StickerViewHolder) holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createHolder(parent, viewType);
    }

    public LiveStickerAdapter(Context context, List<StickerInfo> items, BaseApplication application) {
        super(context, items, application);
    }

    public StickerViewHolder createHolder(ViewGroup parent, int viewType) {
        return new StickerViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.recycler_adapter_live_sticker, parent, false));
    }

    public void bindHolder(StickerViewHolder holder, final int position) {
        final StickerInfo sticker = (StickerInfo) getItem(position);
        // The id-0 item shows a built-in "no sticker" drawable instead of a remote image.
        if (sticker.getId() == 0) {
            holder.stickerImageView.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_sticker_null));
        } else {
            com.bumptech.glide.Glide.with(context).load(sticker.getImage()).diskCacheStrategy(DiskCacheStrategy.ALL).into(holder.stickerImageView);
        }

        // A border drawable marks the selected item, and every other item gets a transparent
        // background.
        if (sticker.is_select()) {
            holder.borderView.setBackgroundResource(R.drawable.shape_drawable_sticker_select);
        } else {
            holder.borderView.setBackgroundResource(R.color.transparent);
        }

        if(sticker.getId() != 0){
            switch (sticker.getStatus()) {
                case STATUS_READY:
                    holder.downloadIconView.setVisibility(View.GONE);
                    holder.progressBar.setVisibility(View.GONE);
                    break;
                case STATUS_NOT_DOWNLOADED:
                    holder.downloadIconView.setVisibility(View.VISIBLE);
                    holder.progressBar.setVisibility(View.GONE);
                    break;
                case STATUS_DOWNLOADING:
                    holder.downloadIconView.setVisibility(View.GONE);
                    holder.progressBar.setVisibility(View.VISIBLE);
                    break;
            }
        }else{
            holder.downloadIconView.setVisibility(View.GONE);
            holder.progressBar.setVisibility(View.GONE);
        }

        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clears every other item's flag, so at most one item is selected. It uses the
                // position captured when this row was bound.
                for(int i=0;i<items.size();i++){
                    if(i == position){
                        ((StickerInfo) items.get(i)).setIs_select(true);
                    }else{
                        ((StickerInfo) items.get(i)).setIs_select(false);
                    }
                }

                // The listener check also gates the download, so without a listener nothing is
                // fetched.
                if (listener != null) {
                    if(sticker.getId() == 0){
                        listener.onStickerSelected(null);
                    }else{
                        switch (sticker.getStatus()) {
                            case STATUS_READY:
                                listener.onStickerSelected(sticker);
                                break;
                            case STATUS_NOT_DOWNLOADED:
                                // The status becomes downloading before the request starts. A
                                // second tap then lands in the STATUS_DOWNLOADING case and starts
                                // no duplicate download, and the refresh at the end of onClick
                                // shows the progress bar.
                                sticker.setStatus(LiveStickerAdapter.STATUS_DOWNLOADING);
                                // 下载贴纸文件并返回本地保存路径
                                RetrofitNetwork.retrofitAPI.create(API.ServiceApi.class).downLoadSticker(sticker.getPaster_url()).subscribeOn(rx.schedulers.Schedulers.io()).observeOn(rx.schedulers.Schedulers.io()).map(new rx.functions.Func1() {
                                    // This map runs on the IO scheduler, so reading the response
                                    // and writing the file stay off the main thread.
                                    @Override
                                    public Object call(Object body) {
                                        okhttp3.ResponseBody response = (okhttp3.ResponseBody) body;
                                        FileOutputStream fileOutputStream = null;
                                        byte[] buffer = new byte[2048];
                                        InputStream inputStream = null;
                                        String path = null;

                                        try {
                                            inputStream = response.byteStream();
                                            // The cache file name comes from the URL, so
                                            // downloading the same URL again overwrites the same
                                            // file.
                                            path = FileUtils2.getCacheFilePath(context, FileUtils2.getFileNameFromUrl(sticker.getPaster_url()));
                                            File target = new File(path);
                                            fileOutputStream = new FileOutputStream(target);

                                            // read returns -1 at end of stream. Only the len bytes
                                            // actually read are written, because the last chunk
                                            // may be shorter than 2048.
                                            while (true) {
                                                int len = inputStream.read(buffer);
                                                if (len == -1) {
                                                    break;
                                                }
                                                fileOutputStream.write(buffer, 0, len);
                                            }

                                            fileOutputStream.flush();

                                        }catch (FileNotFoundException e){
                                            e.printStackTrace();
                                            path = null;
                                        } catch (IOException e) {
                                            e.printStackTrace();
                                            path = null;
                                        } finally {
                                            // Errors while closing are ignored, so a path written
                                            // successfully is still returned even if a close
                                            // fails.
                                            try {
                                                if (inputStream != null) {
                                                    inputStream.close();
                                                }
                                                if (fileOutputStream != null) {
                                                    fileOutputStream.close();
                                                }
                                            } catch (IOException e) {

                                            }
                                        }

                                        // Null if an exception occurs while the file is written.
                                        // onNext then treats it as no result.
                                        return path;
                                    }
                                }).observeOn(rx.android.schedulers.AndroidSchedulers.mainThread()).subscribe(new rx.Subscriber() {
                                    @Override
                                    public void onCompleted() {

                                    }

                                    @Override
                                    public void onError(Throwable e) {
                                        // Errors raised outside the map, such as a failed request,
                                        // put the sticker back to not-downloaded, so the next tap
                                        // retries.
                                        sticker.setStatus(LiveStickerAdapter.STATUS_NOT_DOWNLOADED);
                                        LiveStickerAdapter.this.notifyDataSetChanged();
                                    }

                                    @Override
                                    public void onNext(Object result) {
                                        String path = (String) result;
                                        // TextUtils.isEmpty covers both null and empty, so either
                                        // outcome from the map goes to the failure branch.
                                        if (!TextUtils.isEmpty(path)) {
                                            sticker.setStatus(LiveStickerAdapter.STATUS_READY);
                                            sticker.setPath(path);
                                            LiveStickerAdapter.this.notifyDataSetChanged();

                                            // Once the download finishes, the sticker is reported
                                            // as selected straight away.
                                            listener.onStickerSelected(sticker);
                                        } else {
                                            sticker.setStatus(LiveStickerAdapter.STATUS_NOT_DOWNLOADED);
                                            LiveStickerAdapter.this.notifyDataSetChanged();
                                        }
                                    }
                                });
                                break;
                            // A tap on a sticker that is already downloading only changes the
                            // selection.
                            case STATUS_DOWNLOADING:
                                break;
                        }
                    }
                }

                // This runs as soon as the tap is handled, before any download finishes, and
                // redraws the new selection border and progress state.
                notifyDataSetChanged();
            }
        });
    }

    /**
     * The holder is an inner class caching the border frame, image, download icon and progress
     * bar.
     */
    class StickerViewHolder extends RecyclerView.ViewHolder {

        FrameLayout borderView;
        ImageView stickerImageView, downloadIconView;
        ProgressBar progressBar;

        public StickerViewHolder(View itemView) {
            super(itemView);
            borderView = (FrameLayout) itemView.findViewById(R.id.frame_border);
            stickerImageView = (ImageView) itemView.findViewById(R.id.iv_image);
            progressBar = (ProgressBar) itemView.findViewById(R.id.progress_bar);
            downloadIconView = (ImageView) itemView.findViewById(R.id.iv_download);
        }
    }

    /**
     * The listener is read at tap time and again when a download completes.
     */
    public void setListener(LiveStickerDialog.OnStickerSelectListener listener){
        this.listener = listener;
    }
}
