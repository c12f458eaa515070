/*
 * Drives a row of circular member avatars followed by a search field. For any position inside the
 * list, the last position is the search field and every earlier one is an avatar, so the final
 * element of items is never drawn as an avatar. User actions are not handled here but forwarded to
 * the ChatGroupSearchListener set through setListener. These are avatar taps by position, every
 * key event from the search field, and the text becoming blank. While no listener is set, all
 * three are dropped.
 */
package com.elvivio.boluojie.recycle.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.elvivio.boluojie.BaseApplication;
import com.elvivio.boluojie.LiveRecyclerAdapter;
import com.elvivio.boluojie.R;
import com.elvivio.boluojie.entity.ChatGroupUserInfo;

import java.util.List;

public class ChatGroupAvatarAdapter extends LiveRecyclerAdapter<RecyclerView.ViewHolder> {
    /**
     * View-type codes shared by getItemViewType, onCreateViewHolder and onBindViewHolder.
     */
    private static final int TYPE_AVATAR = 1001;
    private static final int TYPE_SEARCH = 1002;

    public ChatGroupAvatarAdapter(Context context, List<?> items, BaseApplication app) {
        super(context, items, app);
    }

    public void setListener(ChatGroupSearchListener listener) {
        this.listener = listener;
    }

    /**
     * May stay null. Each callback site checks it before use.
     */
    private ChatGroupSearchListener listener;

    /**
     * Callbacks to the hosting screen. onSearchKey receives the raw view, key code and event
     * unfiltered, including both down and up actions, so the receiver picks out what it needs.
     */
    public interface ChatGroupSearchListener {
        void onAvatarClicked(int position);

        void onSearchKey(View v, int keyCode, KeyEvent event);

        void onSearchCleared();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        switch (getItemViewType(position)) {
            case TYPE_AVATAR:
                bindAvatar((AvatarViewHolder) holder, position);
                break;

            case TYPE_SEARCH:
                bindSearch((SearchViewHolder) holder, position);
                break;

            default:
                break;
        }
    }

    public void bindAvatar(AvatarViewHolder holder, final int position) {
        // Reads through getItem instead of items.get. The element at an avatar position must be a
        // ChatGroupUserInfo.
        ChatGroupUserInfo item = (ChatGroupUserInfo) getItem(position);

        Glide.with(context).load(item.getUser().getAvatar())
                .bitmapTransform(new jp.wasabeef.glide.transformations.CropCircleTransformation(context)).diskCacheStrategy(DiskCacheStrategy.ALL)
                .into(holder.avatar);

        // The tap reports only the position captured at bind time; acting on it is left to the
        // listener.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onAvatarClicked(position);
                }
            }
        });
    }

    public void bindSearch(SearchViewHolder holder, int position) {
        // setOnKeyListener replaces any earlier listener, so rebinding needs no cleanup here,
        // unlike the text watcher below.
        holder.searchInput.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                if (listener != null){
                    listener.onSearchKey(v,keyCode,event);
                }
                // Returning false leaves the key unconsumed, so the EditText still handles it as
                // usual, including typing characters.
                return false;
            }
        });

        // Text watchers accumulate on an EditText. The watcher from this recycled holder's earlier
        // bind is removed first; otherwise each rebind would add another copy and onSearchCleared
        // would fire once per copy.
        if (holder.searchWatcher != null) {
            holder.searchInput.removeTextChangedListener(holder.searchWatcher);
        }
        holder.searchWatcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                if (listener != null){
                    // Only blank text triggers a callback. Because of trim, a field holding just "
                    // " counts as cleared, while every other edit produces no call.
                    if (s.toString().trim().length() == 0){
                        listener.onSearchCleared();
                    }
                }
            }
        };
        holder.searchInput.addTextChangedListener(holder.searchWatcher);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder viewHolder;
        switch (viewType) {
            case TYPE_AVATAR:
                View viewUser = LayoutInflater.from(parent.getContext()).inflate(R.layout.recycler_adapter_chat_group_avatar_item, parent, false);
                viewHolder = new AvatarViewHolder(viewUser);
                break;

            case TYPE_SEARCH:
                View viewTitle = LayoutInflater.from(parent.getContext()).inflate(R.layout.recycler_adapter_chat_group_search_item, parent, false);
                viewHolder = new SearchViewHolder(viewTitle);
                break;

            // Unknown view types fall back to the avatar layout, like getItemViewType's default.
            default:
                View viewTitle0 = LayoutInflater.from(parent.getContext()).inflate(R.layout.recycler_adapter_chat_group_avatar_item, parent, false);
                viewHolder = new AvatarViewHolder(viewTitle0);
                break;
        }

        return viewHolder;
    }

    @Override
    public int getItemViewType(int position) {
        // A null list or a position past the end gives TYPE_AVATAR. With 4 items, positions 0 to 2
        // are avatars and position 3 is the search field; with 1 item the only row is the search
        // field.
        if (items == null || position >= items.size()) return TYPE_AVATAR;
        if (position == items.size() - 1) {
            return TYPE_SEARCH;
        }
        return TYPE_AVATAR;
    }

    static class AvatarViewHolder extends RecyclerView.ViewHolder {
        ImageView avatar;

        public AvatarViewHolder(View view) {
            super(view);
            avatar = (ImageView) view.findViewById(R.id.iv_avatar);
        }
    }

    /**
     * Keeps the search input and the watcher attached by the latest bind, so bindSearch can remove
     * that watcher before adding a new one.
     */
    static class SearchViewHolder extends RecyclerView.ViewHolder {
        EditText searchInput;
        /**
         * Null until the first bindSearch on this holder.
         */
        TextWatcher searchWatcher;

        public SearchViewHolder(View view) {
            super(view);
            searchInput = (EditText) view.findViewById(R.id.ed_search);
        }
    }
}
