/*
 * Lists common phrases, one text row each: the caller's own words plus phrases loaded from the
 * local database. Taps and long presses go to an OnCommonWordClickListener. A touch listener on
 * each row stores where the finger went down, and the long-press callback reports that point
 * together with the word and whether it came from the caller's list.
 */
package com.elvivio.boluojie.recycle.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.elvivio.boluojie.R;
import com.elvivio.boluojie.entity.db.TbCommonWord;
import com.elvivio.boluojie.util.AppSqlite;

import java.util.ArrayList;
import java.util.List;

public class CommonWordAdapter extends RecyclerView.Adapter {

    private ArrayList<String> words = new ArrayList<>();

    private OnCommonWordClickListener itemClickListener;

    private Context context;

    /**
     * Number of words the caller passed in. Database words are added in front, so the caller's
     * words always fill the last originalCount positions.
     */
    private int originalCount;

    public CommonWordAdapter(Context context, ArrayList<String> words) {
        this.context = context;
        // The list is stored without copying, so the database words below are inserted into the
        // caller's own list.
        this.words = words;
        originalCount = this.words.size();
        List<TbCommonWord> list = AppSqlite.getCommonWords();
        if (list != null) {
            for (TbCommonWord s : list) {
                // Inserting each word at index 0 reverses the database order: rows a, b end up as
                // b, a, followed by the caller's words.
                words.add(0,s.getWord());
            }
        }
    }

    public WordViewHolder createWordViewHolder(ViewGroup parent, int viewType) {
        // The listener is read only here, so setItemClickListener has to be called before rows are
        // created; rows created earlier never get click handlers.
        WordViewHolder viewHolder =
                new WordViewHolder(LayoutInflater.from(context).inflate(R.layout.adapter_common_recycle, parent, false), itemClickListener);
        return viewHolder;
    }

    public void bindWord(WordViewHolder holder, int position) {
        holder.wordView.setText(words.get(position));
    }

    @Override
    public int getItemCount() {
        return words.size();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createWordViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindWord((WordViewHolder) holder, position);
    }

    public void setItemClickListener(OnCommonWordClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    public interface OnCommonWordClickListener {

        void onItemClick(View view, int position);

        boolean onItemLongClick(View view, int position, String word, int x, int y, boolean self);
    }

    class WordViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnLongClickListener, View.OnTouchListener {

        TextView wordView;
        private int touchX;
        private int touchY;

        WordViewHolder(View v, OnCommonWordClickListener listener) {
            super(v);
            wordView = (TextView) v.findViewById(R.id.tv_common_item);
            v.setTag(wordView);
            if (listener != null) {
                v.setOnClickListener(this);
                v.setOnLongClickListener(this);
            }
            // The touch listener is set even without a click listener, so coordinates are always
            // recorded.
            v.setOnTouchListener(this);
        }


        @Override
        public void onClick(View v) {

            if (itemClickListener != null) {
                itemClickListener.onItemClick(v, getAdapterPosition());
            }
        }

        @Override
        public boolean onLongClick(View v) {
            if (itemClickListener != null) {
                int p = getAdapterPosition();
                // With 3 caller words and 2 database words the size is 5, so self is true for
                // positions 2 to 4, which hold the caller's words.
                boolean self = p >= words.size() - originalCount;
                return itemClickListener.onItemLongClick(v, getAdapterPosition(), words.get(p), touchX, touchY, self);
            }
            return false;
        }

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    // The coordinates are relative to the row view.
                    touchX = (int) event.getX();
                    touchY = (int) event.getY();
                    break;
            }
            // Returning false leaves the event unconsumed, so the view still detects the tap or
            // long press after the point is stored.
            return false;
        }
    }
}
