/*
 * Renders a ranked list of families in a RecyclerView, where each family's template number picks
 * one of four row layouts with one, two or three cover slots. getItemViewType turns the template
 * into a view type, onCreateViewHolder inflates the layout and holder for that type, and
 * onBindViewHolder recomputes the type for the position and passes the cast holder to the matching
 * bind method. Every bind method fills the avatar, name, rank badge and rank number from the
 * position, and wires a click that opens the family page. It also fills cover slots from the
 * family's live list; a cover click opens either a live player or a user page. The context, items
 * and app used throughout come from the base adapter, and every item is cast to FamilyInfo.
 */
package com.elvivio.boluojie.recycle.adapter;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elvivio.boluojie.BaseApplication;
import com.elvivio.boluojie.LiveRecyclerAdapter;
import com.elvivio.boluojie.R;
import com.elvivio.boluojie.activity.FamilyInfoActivity;
import com.elvivio.boluojie.activity.UserInfoActivity;
import com.elvivio.boluojie.common.ImageLoader2;
import com.elvivio.boluojie.entity.FamilyInfo;
import com.elvivio.boluojie.entity.LiveInfo;
import com.elvivio.boluojie.utils.LivePlayerLauncher;

import java.util.ArrayList;
import java.util.List;

/**
 * Generic over the base ViewHolder because the adapter mixes four holder classes; each bind method
 * narrows the holder by a cast.
 */
public class FamilyRankAdapter extends LiveRecyclerAdapter<RecyclerView.ViewHolder> {

    /**
     * View type codes. They are final with constant initializers, which makes them constant
     * variables and lets the switches in onCreateViewHolder and onBindViewHolder use them as case
     * labels; without final those switches would not compile. getItemViewType maps template 2 to
     * 1, 3 to 2, 4 to 3, and 1 or anything else to 4.
     */
    private final int viewTypeOne = 1;
    private final int viewTypeTwo = 2;
    private final int viewTypeThree = 3;
    private final int viewTypeFour = 4;

    /**
     * Every element of items must be a FamilyInfo, because getItemViewType and each bind method
     * cast it without checking. Any other element type fails with a ClassCastException once that
     * row is shown.
     */
    public FamilyRankAdapter(Context context, List<?> items, BaseApplication app) {
        super(context, items, app);
    }



    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView;

        RecyclerView.ViewHolder itemHolder;
        // Each case pairs a layout with the holder class its bind method expects. onBindViewHolder
        // casts by the same type code, so changing a layout or holder here without changing the
        // matching cast there fails with a ClassCastException.
        switch (viewType) {
            case viewTypeOne:
                // Inflating against parent with attachToRoot false gives the row the parent's
                // layout parameters while leaving the attaching to the RecyclerView, which adds
                // the view itself.
                itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.recycler_adapter_family_onetwo_item, parent, false);
                itemHolder = new OneTwoItemHolder(itemView);
                break;
            case viewTypeTwo:
                itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.recycler_adapter_family_two_item, parent, false);
                itemHolder = new TwoItemHolder(itemView);
                break;
            case viewTypeThree:
                itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.recycler_adapter_family_three_item, parent, false);
                itemHolder = new ThreeItemHolder(itemView);
                break;
            case viewTypeFour:
                itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.recycler_adapter_family_one_item, parent, false);
                itemHolder = new OneItemHolder(itemView);
                break;
            default:
                itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.recycler_adapter_family_three_item, parent, false);
                itemHolder = new ThreeItemHolder(itemView);
                break;
        }
        return itemHolder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // RecyclerView passes a holder created for getItemViewType of this position, so
        // recomputing the type here selects the bind method whose holder class matches that
        // holder.
        switch (getItemViewType(position)) {
            case viewTypeOne:
                bindOneTwoItemHolder((OneTwoItemHolder) holder, position);
                break;
            case viewTypeTwo:
                bindTwoItemHolder((TwoItemHolder) holder, position);
                break;
            case viewTypeThree:
                bindThreeItemHolder((ThreeItemHolder) holder, position);
                break;
            case viewTypeFour:
                bindOneItemHolder((OneItemHolder) holder, position);
                break;
        }
    }

    /**
     * Binds the three-cover row used for template 2. Everything visible is set on every call,
     * including visibility in both directions and the click listeners, because the holder may be a
     * recycled one still showing an earlier family.
     */
    public void bindOneTwoItemHolder(OneTwoItemHolder holder, int position) {
        // Rank is position plus one, so the adapter order of items is the ranking order.
        final FamilyInfo familyInfo = (FamilyInfo) getItem(position);
        ImageLoader2.loadImageTransformedPlaceholder(holder.avatarView, familyInfo.getAvatar(), true, R.drawable.pic_user_default);
        holder.nicknameView.setText(familyInfo.getName());
        holder.textView.setText(familyInfo.getSlogan());

        // Ranks 1 to 3 each get their own badge image, and every later rank shares one. Position 0
        // gives rank 1 and the first badge; position 7 gives rank 8 and the shared badge.
        if ((position + 1) == 1) {
            holder.rankBackgroundView.setImageResource(R.drawable.ic_family_rank_1);
        } else if ((position + 1) == 2) {
            holder.rankBackgroundView.setImageResource(R.drawable.ic_family_rank_2);
        } else if ((position + 1) == 3) {
            holder.rankBackgroundView.setImageResource(R.drawable.ic_family_rank_3);
        } else {
            holder.rankBackgroundView.setImageResource(R.drawable.ic_family_rank_other);
        }

        // Ranks 1 to 3 show no number, since the badge carries the rank. Ranks 4 to 9 get a
        // leading zero and later ranks print as they are: position 4 gives "05", position 9 gives
        // "10", position 120 gives "121".
        if ((position + 1) <= 3) {
            holder.rankValueView.setText("");
        } else if ((3 < (position + 1) && (position + 1) < 10)) {
            holder.rankValueView.setText("0" + (position + 1));
        } else {
            holder.rankValueView.setText("" + (position + 1));
        }

        // The listener is replaced on each bind and captures this call's familyInfo, so a recycled
        // row opens the family it now shows. The family uid and name travel as the "uid" and
        // "title" extras.
        holder.familyLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, FamilyInfoActivity.class);
                intent.putExtra("uid", familyInfo.getUid());
                intent.putExtra("title", familyInfo.getName());
                context.startActivity(intent);
            }
        });

        // All three covers are bound only when at least three live entries exist, since indexes 0
        // to 2 are read without further checks. Entries past the third are ignored. With fewer
        // than three entries the covers are reset and their icons, names and listeners cleared.
        if (familyInfo.getLivelist().size() >= 3) {
            // Declared final so the click listeners below can capture it; they hold a reference to
            // this list object, not copies of its entries.
            final ArrayList<LiveInfo> livelist = familyInfo.getLivelist();
            // skipMemoryCache(true) keeps these covers out of Glide's memory cache, so each bind
            // reloads them from the disk cache or the network, while DiskCacheStrategy.ALL keeps
            // them on disk. The placeholder shows until the load finishes. Calling into on the
            // same view also cancels a load left over from this holder's previous bind.
            com.bumptech.glide.Glide.with(context).load(livelist.get(0).getCover()).skipMemoryCache(true).placeholder(R.drawable
                    .pic_message_null).diskCacheStrategy(com.bumptech.glide.load.engine.DiskCacheStrategy.ALL).into(holder.cover1View);
            // Visibility is set in both branches so a recycled row never keeps the live icon of a
            // previous family.
            if (livelist.get(0).isIs_live()) {
                holder.icon1View.setVisibility(View.VISIBLE);
            } else {
                holder.icon1View.setVisibility(View.GONE);
            }
            // A uid of 0 marks an entry with no user: its name frame is hidden and getUser is not
            // called. The name text itself is left as it was, but it stays out of sight because
            // its frame is hidden.
            if (livelist.get(0).getUid() != 0) {
                holder.bottomFrame1.setVisibility(View.VISIBLE);
                holder.content1View.setText(livelist.get(0).getUser().getNickname());
            } else {
                holder.bottomFrame1.setVisibility(View.GONE);
            }


            com.bumptech.glide.Glide.with(context).load(livelist.get(1).getCover()).skipMemoryCache(true).placeholder(R.drawable.pic_message_null).diskCacheStrategy(com
                    .bumptech.glide.load.engine.DiskCacheStrategy.ALL).into(holder.cover2View);
            if (livelist.get(1).isIs_live()) {
                holder.icon2View.setVisibility(View.VISIBLE);
            } else {
                holder.icon2View.setVisibility(View.GONE);
            }
            if (livelist.get(1).getUid() != 0) {
                holder.bottomFrame2.setVisibility(View.VISIBLE);
                holder.content2View.setText(livelist.get(1).getUser().getNickname());
            } else {
                holder.bottomFrame2.setVisibility(View.GONE);
            }


            com.bumptech.glide.Glide.with(context).load(livelist.get(2).getCover()).skipMemoryCache(true).placeholder(R.drawable.pic_message_null).diskCacheStrategy(com
                    .bumptech.glide.load.engine.DiskCacheStrategy.ALL).into(holder.cover3View);
            if (livelist.get(2).isIs_live()) {
                holder.icon3View.setVisibility(View.VISIBLE);
            } else {
                holder.icon3View.setVisibility(View.GONE);
            }
            if (livelist.get(2).getUid() != 0) {
                holder.bottomFrame3.setVisibility(View.VISIBLE);
                holder.content3View.setText(livelist.get(2).getUser().getNickname());
            } else {
                holder.bottomFrame3.setVisibility(View.GONE);
            }


            // Each listener reads the captured list at click time rather than copying values at
            // bind time. A click does nothing for a uid of 0. For a live entry it starts the live
            // player, passing app.mPreload.isRtmp_host() as read at that moment. For any other
            // entry it opens UserInfoActivity with the entry's uid.
            holder.cover1View.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (livelist.get(0).getUid() != 0) {
                        if (livelist.get(0).isIs_live()) {
                            LivePlayerLauncher.startLivePlayer(context, livelist.get(0), app.mPreload
                                    .isRtmp_host());
                        } else {
                            Intent intent = new Intent(context, UserInfoActivity.class);
                            intent.putExtra("uid", livelist.get(0).getUid());
                            context.startActivity(intent);
                        }
                    }
                }
            });
            // Same click rules as the first cover, applied to list index 1.
            holder.cover2View.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (livelist.get(1).getUid() != 0) {
                        if (livelist.get(1).isIs_live()) {
                            LivePlayerLauncher.startLivePlayer(context, livelist.get(1), app.mPreload
                                    .isRtmp_host());
                        } else {
                            Intent intent = new Intent(context, UserInfoActivity.class);
                            intent.putExtra("uid", livelist.get(1).getUid());
                            context.startActivity(intent);
                        }
                    }
                }
            });
            // Same click rules again, for list index 2.
            holder.cover3View.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (livelist.get(2).getUid() != 0) {
                        if (livelist.get(2).isIs_live()) {
                            LivePlayerLauncher.startLivePlayer(context, livelist.get(2), app.mPreload
                                    .isRtmp_host());
                        } else {
                            Intent intent = new Intent(context, UserInfoActivity.class);
                            intent.putExtra("uid", livelist.get(2).getUid());
                            context.startActivity(intent);
                        }
                    }
                }
            });
        } else {
            // clearCover only resets the image and removes the listener, so the live icons and
            // name frames are hidden separately below.
            clearCover(holder.cover1View);
            clearCover(holder.cover2View);
            clearCover(holder.cover3View);
            holder.icon1View.setVisibility(View.GONE);
            holder.icon2View.setVisibility(View.GONE);
            holder.icon3View.setVisibility(View.GONE);
            holder.bottomFrame1.setVisibility(View.GONE);
            holder.bottomFrame2.setVisibility(View.GONE);
            holder.bottomFrame3.setVisibility(View.GONE);
        }

    }

    /**
     * Binds the two-cover row used for template 3. Apart from the slot count it follows
     * bindOneTwoItemHolder step for step, so the rank badge, zero-padded rank number and cover
     * rules described there apply here too.
     */
    public void bindTwoItemHolder(TwoItemHolder holder, int position) {
        final FamilyInfo familyInfo = (FamilyInfo) getItem(position);
        ImageLoader2.loadImageTransformedPlaceholder(holder.avatarView, familyInfo.getAvatar(), true, R.drawable.pic_user_default);
        holder.nicknameView.setText(familyInfo.getName());
        holder.textView.setText(familyInfo.getSlogan());

        if ((position + 1) == 1) {
            holder.rankBackgroundView.setImageResource(R.drawable.ic_family_rank_1);
        } else if ((position + 1) == 2) {
            holder.rankBackgroundView.setImageResource(R.drawable.ic_family_rank_2);
        } else if ((position + 1) == 3) {
            holder.rankBackgroundView.setImageResource(R.drawable.ic_family_rank_3);
        } else {
            holder.rankBackgroundView.setImageResource(R.drawable.ic_family_rank_other);
        }

        if ((position + 1) <= 3) {
            holder.rankValueView.setText("");
        } else if ((3 < (position + 1) && (position + 1) < 10)) {
            holder.rankValueView.setText("0" + (position + 1));
        } else {
            holder.rankValueView.setText("" + (position + 1));
        }

        holder.familyLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, FamilyInfoActivity.class);
                intent.putExtra("uid", familyInfo.getUid());
                intent.putExtra("title", familyInfo.getName());
                context.startActivity(intent);
            }
        });

        // Both covers are filled only when the live list has at least two entries, because indexes
        // 0 and 1 are read without further checks; any third or later entry is not shown. With
        // zero or one entry both slots are cleared, so a family with a single live entry shows two
        // placeholders.
        if (familyInfo.getLivelist().size() >= 2) {
            final ArrayList<LiveInfo> livelist = familyInfo.getLivelist();
            com.bumptech.glide.Glide.with(context).load(livelist.get(0).getCover()).skipMemoryCache(true).placeholder(R.drawable
                    .pic_message_null).diskCacheStrategy(com.bumptech.glide.load.engine.DiskCacheStrategy.ALL).into(holder.cover1View);
            if (livelist.get(0).isIs_live()) {
                holder.icon1View.setVisibility(View.VISIBLE);
            } else {
                holder.icon1View.setVisibility(View.GONE);
            }
            if (livelist.get(0).getUid() != 0) {
                holder.bottomFrame1.setVisibility(View.VISIBLE);
                holder.content1View.setText(livelist.get(0).getUser().getNickname());
            } else {
                holder.bottomFrame1.setVisibility(View.GONE);
            }


            com.bumptech.glide.Glide.with(context).load(livelist.get(1).getCover()).skipMemoryCache(true).placeholder(R.drawable.pic_message_null).diskCacheStrategy(com
                    .bumptech.glide.load.engine.DiskCacheStrategy.ALL).into(holder.cover2View);
            if (livelist.get(1).isIs_live()) {
                holder.icon2View.setVisibility(View.VISIBLE);
            } else {
                holder.icon2View.setVisibility(View.GONE);
            }
            if (livelist.get(1).getUid() != 0) {
                holder.bottomFrame2.setVisibility(View.VISIBLE);
                holder.content2View.setText(livelist.get(1).getUser().getNickname());
            } else {
                holder.bottomFrame2.setVisibility(View.GONE);
            }


            // Click rules match the other rows: nothing for uid 0, the live player for a live
            // entry, otherwise the user page.
            holder.cover1View.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (livelist.get(0).getUid() != 0) {
                        if (livelist.get(0).isIs_live()) {
                            LivePlayerLauncher.startLivePlayer(context, livelist.get(0), app.mPreload
                                    .isRtmp_host());
                        } else {
                            Intent intent = new Intent(context, UserInfoActivity.class);
                            intent.putExtra("uid", livelist.get(0).getUid());
                            context.startActivity(intent);
                        }
                    }
                }
            });
            holder.cover2View.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (livelist.get(1).getUid() != 0) {
                        if (livelist.get(1).isIs_live()) {
                            LivePlayerLauncher.startLivePlayer(context, livelist.get(1), app.mPreload
                                    .isRtmp_host());
                        } else {
                            Intent intent = new Intent(context, UserInfoActivity.class);
                            intent.putExtra("uid", livelist.get(1).getUid());
                            context.startActivity(intent);
                        }
                    }
                }
            });
        } else {
            // Hiding the icons and name frames here matters because the recycled holder may still
            // show them from a family with two or more entries.
            clearCover(holder.cover1View);
            clearCover(holder.cover2View);
            holder.icon1View.setVisibility(View.GONE);
            holder.icon2View.setVisibility(View.GONE);
            holder.bottomFrame1.setVisibility(View.GONE);
            holder.bottomFrame2.setVisibility(View.GONE);
        }
    }

    /**
     * Binds the three-cover row used for template 4, which has live icons over the covers but no
     * name frames. The live list is checked for three entries twice: first for the icons, then for
     * the covers and their listeners.
     */
    public void bindThreeItemHolder(ThreeItemHolder holder, int position) {
        final FamilyInfo familyInfo = (FamilyInfo) getItem(position);
        ImageLoader2.loadImageTransformedPlaceholder(holder.avatarView, familyInfo.getAvatar(), true, R.drawable.pic_user_default);
        holder.nicknameView.setText(familyInfo.getName());
        holder.textView.setText(familyInfo.getSlogan());

        if ((position + 1) == 1) {
            holder.rankBackgroundView.setImageResource(R.drawable.ic_family_rank_1);
        } else if ((position + 1) == 2) {
            holder.rankBackgroundView.setImageResource(R.drawable.ic_family_rank_2);
        } else if ((position + 1) == 3) {
            holder.rankBackgroundView.setImageResource(R.drawable.ic_family_rank_3);
        } else {
            holder.rankBackgroundView.setImageResource(R.drawable.ic_family_rank_other);
        }

        if ((position + 1) <= 3) {
            holder.rankValueView.setText("");
        } else if ((3 < (position + 1) && (position + 1) < 10)) {
            holder.rankValueView.setText("0" + (position + 1));
        } else {
            holder.rankValueView.setText("" + (position + 1));
        }

        // With fewer than three entries nothing is set here. The icons are hidden instead by the
        // else branch of the cover block further down, so both blocks must keep the same size
        // condition.
        if (familyInfo.getLivelist().size() >= 3) {
            ArrayList<LiveInfo> list = familyInfo.getLivelist();
            if (list.get(0).isIs_live()) {
                holder.liveIcon1View.setVisibility(View.VISIBLE);
            } else {
                holder.liveIcon1View.setVisibility(View.GONE);
            }
            if (list.get(1).isIs_live()) {
                holder.liveIcon2View.setVisibility(View.VISIBLE);
            } else {
                holder.liveIcon2View.setVisibility(View.GONE);
            }
            if (list.get(2).isIs_live()) {
                holder.liveIcon3View.setVisibility(View.VISIBLE);
            } else {
                holder.liveIcon3View.setVisibility(View.GONE);
            }
        }

        holder.familyLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, FamilyInfoActivity.class);
                intent.putExtra("uid", familyInfo.getUid());
                intent.putExtra("title", familyInfo.getName());
                context.startActivity(intent);
            }
        });

        // Only covers and listeners are set here. This layout has no name frames, so getUser is
        // never read for these entries.
        if (familyInfo.getLivelist().size() >= 3) {
            final ArrayList<LiveInfo> livelist = familyInfo.getLivelist();
            com.bumptech.glide.Glide.with(context).load(livelist.get(0).getCover()).skipMemoryCache(true).placeholder(R.drawable
                    .pic_message_null).diskCacheStrategy(com.bumptech.glide.load.engine.DiskCacheStrategy.ALL).into(holder.cover1View);
            com.bumptech.glide.Glide.with(context).load(livelist.get(1).getCover()).skipMemoryCache(true).placeholder(R.drawable
                    .pic_message_null).diskCacheStrategy(com.bumptech.glide.load.engine.DiskCacheStrategy.ALL).into(holder.cover2View);
            com.bumptech.glide.Glide.with(context).load(livelist.get(2).getCover()).skipMemoryCache(true).placeholder(R.drawable
                    .pic_message_null).diskCacheStrategy(com.bumptech.glide.load.engine.DiskCacheStrategy.ALL).into(holder.cover3View);

            holder.cover1View.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (livelist.get(0).getUid() != 0) {
                        if (livelist.get(0).isIs_live()) {
                            LivePlayerLauncher.startLivePlayer(context, livelist.get(0), app.mPreload
                                    .isRtmp_host());
                        } else {
                            Intent intent = new Intent(context, UserInfoActivity.class);
                            intent.putExtra("uid", livelist.get(0).getUid());
                            context.startActivity(intent);
                        }
                    }
                }
            });
            holder.cover2View.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (livelist.get(1).getUid() != 0) {
                        if (livelist.get(1).isIs_live()) {
                            LivePlayerLauncher.startLivePlayer(context, livelist.get(1), app.mPreload
                                    .isRtmp_host());
                        } else {
                            Intent intent = new Intent(context, UserInfoActivity.class);
                            intent.putExtra("uid", livelist.get(1).getUid());
                            context.startActivity(intent);
                        }
                    }
                }
            });
            holder.cover3View.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (livelist.get(2).getUid() != 0) {
                        if (livelist.get(2).isIs_live()) {
                            LivePlayerLauncher.startLivePlayer(context, livelist.get(2), app.mPreload
                                    .isRtmp_host());
                        } else {
                            Intent intent = new Intent(context, UserInfoActivity.class);
                            intent.putExtra("uid", livelist.get(2).getUid());
                            context.startActivity(intent);
                        }
                    }
                }
            });
        } else {
            clearCover(holder.cover1View);
            clearCover(holder.cover2View);
            clearCover(holder.cover3View);
            holder.liveIcon1View.setVisibility(View.GONE);
            holder.liveIcon2View.setVisibility(View.GONE);
            holder.liveIcon3View.setVisibility(View.GONE);
        }

    }

    /**
     * Binds the single-cover row used for template 1 and for any unrecognised template. It sets no
     * slogan. Unlike the other rows, it prints the rank number for every rank, and for a live
     * entry it shows a top bar with a fixed label.
     */
    public void bindOneItemHolder(OneItemHolder holder, int position) {
        final FamilyInfo familyInfo = (FamilyInfo) getItem(position);
        ImageLoader2.loadImageTransformedPlaceholder(holder.avatarView, familyInfo.getAvatar(), true, R.drawable.pic_user_default);
        holder.nicknameView.setText(familyInfo.getName());

        if ((position + 1) == 1) {
            holder.rankBackgroundView.setImageResource(R.drawable.ic_family_rank_1);
        } else if ((position + 1) == 2) {
            holder.rankBackgroundView.setImageResource(R.drawable.ic_family_rank_2);
        } else if ((position + 1) == 3) {
            holder.rankBackgroundView.setImageResource(R.drawable.ic_family_rank_3);
        } else {
            holder.rankBackgroundView.setImageResource(R.drawable.ic_family_rank_other);
        }

        // There is no empty case here, so ranks 1 to 3 print their number without padding next to
        // the badge. Position 0 gives "1", position 3 gives "04", position 10 gives "11".
        if (3 < (position + 1) && (position + 1) < 10) {
            holder.rankValueView.setText("0" + (position + 1));
        } else {
            holder.rankValueView.setText("" + (position + 1));
        }


        holder.familyLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, FamilyInfoActivity.class);
                intent.putExtra("uid", familyInfo.getUid());
                intent.putExtra("title", familyInfo.getName());
                context.startActivity(intent);
            }
        });

        // One entry is enough for this row. Only index 0 is read, and any further entries are not
        // shown. An empty list clears the cover and hides both overlays.
        if (familyInfo.getLivelist().size() >= 1) {
            final ArrayList<LiveInfo> livelist = familyInfo.getLivelist();
            com.bumptech.glide.Glide.with(context).load(livelist.get(0).getCover()).skipMemoryCache(true).placeholder(R.drawable
                    .pic_message_null).diskCacheStrategy(com.bumptech.glide.load.engine.DiskCacheStrategy.ALL).into(holder.coverView);
            // The top bar and its fixed label appear only for a live entry and are hidden
            // otherwise, so a recycled row drops the label left by a previous live family.
            if (livelist.get(0).isIs_live()) {
                holder.topLayout.setVisibility(View.VISIBLE);
                holder.valueTextView.setText("直播中");
            } else {
                holder.topLayout.setVisibility(View.GONE);
            }
            // As in the other rows, uid 0 hides the name frame and skips getUser.
            if (livelist.get(0).getUid() != 0) {
                holder.bottomFrame.setVisibility(View.VISIBLE);
                holder.contentTextView.setText(livelist.get(0).getUser().getNickname());
            } else {
                holder.bottomFrame.setVisibility(View.GONE);
            }

            // Same click rules as the covers of the other rows: uid 0 does nothing, a live entry
            // opens the player, and any other entry opens its user page.
            holder.coverView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (livelist.get(0).getUid() != 0) {
                        if (livelist.get(0).isIs_live()) {
                            LivePlayerLauncher.startLivePlayer(context, livelist.get(0), app.mPreload
                                    .isRtmp_host());
                        } else {
                            Intent intent = new Intent(context, UserInfoActivity.class);
                            intent.putExtra("uid", livelist.get(0).getUid());
                            context.startActivity(intent);
                        }
                    }
                }
            });
        } else {
            clearCover(holder.coverView);
            holder.topLayout.setVisibility(View.GONE);
            holder.bottomFrame.setVisibility(View.GONE);
        }
    }

    // Shows the placeholder in a cover slot that has no entry and drops its click target.
    private void clearCover(ImageView cover) {
        // Going through Glide rather than setting the resource directly replaces any cover load
        // still pending on this view, so a late download cannot paint over the placeholder.
        com.bumptech.glide.Glide.with(context).load(R.drawable.pic_message_null).into(cover);
        // The cover listeners capture the previous family's list. Without this reset, a recycled
        // empty slot would still open that family's entry when tapped.
        cover.setOnClickListener(null);
    }

    // Maps the family's template to a view type; unknown templates fall back to the single-cover layout.
    @Override
    public int getItemViewType(int position) {
        // The range check keeps getItem from being called for a position outside items; such
        // positions get the single-cover type.
        if (position >= 0 && position < items.size()) {
            FamilyInfo familyInfo = (FamilyInfo) getItem(position);
            // Example: a family with template 3 gets viewTypeTwo, so it is built from the
            // two-cover layout and bound by bindTwoItemHolder.
            if (familyInfo.getTemplate() == 2) {
                return viewTypeOne;
            } else if (familyInfo.getTemplate() == 3) {
                return viewTypeTwo;
            } else if (familyInfo.getTemplate() == 4) {
                return viewTypeThree;
            } else if (familyInfo.getTemplate() == 1) {
                return viewTypeFour;
            }
        }
        return viewTypeFour;
    }

    /**
     * Holder for the three-cover layout created for viewTypeOne. Views are looked up once here so
     * each bind only assigns values. The numbered fields line up by slot: cover1View, icon1View,
     * content1View and bottomFrame1 all show live list index 0.
     */
    static class OneTwoItemHolder extends RecyclerView.ViewHolder {
        private ImageView avatarView;
        private ImageView rankBackgroundView;
        private TextView nicknameView;
        private TextView rankValueView;

        private TextView textView;

        private ImageView icon1View;
        private ImageView icon2View;
        private ImageView icon3View;

        private TextView content1View;
        private TextView content2View;
        private TextView content3View;

        private ImageView cover1View;
        private ImageView cover2View;
        private ImageView cover3View;

        private LinearLayout familyLayout;

        private FrameLayout bottomFrame1;
        private FrameLayout bottomFrame2;
        private FrameLayout bottomFrame3;

        /**
         * These ids must exist in recycler_adapter_family_onetwo_item. findViewById returns null
         * for a missing id, and the bind method would then fail with a NullPointerException.
         */
        public OneTwoItemHolder(View view) {
            super(view);
            avatarView = (ImageView) view.findViewById(R.id.iv_avatar);
            rankBackgroundView = (ImageView) view.findViewById(R.id.iv_rank_background);
            nicknameView = (TextView) view.findViewById(R.id.tv_nickname);
            rankValueView = (TextView) view.findViewById(R.id.tv_rank_value);

            textView = (TextView) view.findViewById(R.id.tv_text);

            icon1View = (ImageView) view.findViewById(R.id.iv_ico_1);
            icon2View = (ImageView) view.findViewById(R.id.iv_ico_2);
            icon3View = (ImageView) view.findViewById(R.id.iv_ico_3);

            content1View = (TextView) view.findViewById(R.id.tv_content_1);
            content2View = (TextView) view.findViewById(R.id.tv_content_2);
            content3View = (TextView) view.findViewById(R.id.tv_content_3);

            cover1View = (ImageView) view.findViewById(R.id.iv_cover_1);
            cover2View = (ImageView) view.findViewById(R.id.iv_cover_2);
            cover3View = (ImageView) view.findViewById(R.id.iv_cover_3);

            familyLayout = (LinearLayout) view.findViewById(R.id.linear_family);

            bottomFrame1 = (FrameLayout) view.findViewById(R.id.frame_bottom_1);
            bottomFrame2 = (FrameLayout) view.findViewById(R.id.frame_bottom_2);
            bottomFrame3 = (FrameLayout) view.findViewById(R.id.frame_bottom_3);
        }
    }

    /**
     * Holder for the two-cover layout created for viewTypeTwo. It uses the same ids as the
     * three-cover holder minus the third slot, so bindTwoItemHolder can mirror
     * bindOneTwoItemHolder.
     */
    static class TwoItemHolder extends RecyclerView.ViewHolder {
        private ImageView avatarView;
        private ImageView rankBackgroundView;
        private TextView nicknameView;
        private TextView rankValueView;

        private TextView textView;

        private ImageView icon1View;
        private ImageView icon2View;

        private TextView content1View;
        private TextView content2View;

        private ImageView cover1View;
        private ImageView cover2View;

        private LinearLayout familyLayout;

        private FrameLayout bottomFrame1;
        private FrameLayout bottomFrame2;

        public TwoItemHolder(View view) {
            super(view);
            avatarView = (ImageView) view.findViewById(R.id.iv_avatar);
            rankBackgroundView = (ImageView) view.findViewById(R.id.iv_rank_background);
            nicknameView = (TextView) view.findViewById(R.id.tv_nickname);
            rankValueView = (TextView) view.findViewById(R.id.tv_rank_value);

            textView = (TextView) view.findViewById(R.id.tv_text);

            icon1View = (ImageView) view.findViewById(R.id.iv_ico_1);
            icon2View = (ImageView) view.findViewById(R.id.iv_ico_2);

            content1View = (TextView) view.findViewById(R.id.tv_content_1);
            content2View = (TextView) view.findViewById(R.id.tv_content_2);

            cover1View = (ImageView) view.findViewById(R.id.iv_cover_1);
            cover2View = (ImageView) view.findViewById(R.id.iv_cover_2);

            familyLayout = (LinearLayout) view.findViewById(R.id.linear_family);

            bottomFrame1 = (FrameLayout) view.findViewById(R.id.frame_bottom_1);
            bottomFrame2 = (FrameLayout) view.findViewById(R.id.frame_bottom_2);
        }
    }

    /**
     * Holder for the layout created for viewTypeThree. It has three covers and live icons but no
     * name texts or name frames, matching what bindThreeItemHolder sets.
     */
    static class ThreeItemHolder extends RecyclerView.ViewHolder {
        private ImageView avatarView;
        private ImageView rankBackgroundView;
        private TextView nicknameView;
        private TextView rankValueView;

        private TextView textView;

        private ImageView liveIcon1View;
        private ImageView liveIcon2View;
        private ImageView liveIcon3View;

        private ImageView cover1View;
        private ImageView cover2View;
        private ImageView cover3View;

        private LinearLayout familyLayout;

        public ThreeItemHolder(View view) {
            super(view);
            avatarView = (ImageView) view.findViewById(R.id
                    .iv_avatar);
            rankBackgroundView = (ImageView) view.findViewById(R.id.iv_rank_background);
            nicknameView = (TextView) view.findViewById(R.id
                    .tv_nickname);
            rankValueView = (TextView) view.findViewById(R.id.tv_rank_value);

            textView = (TextView) view.findViewById(R.id
                    .tv_text);

            liveIcon1View = (ImageView) view.findViewById(R.id
                    .iv_ico_1);
            liveIcon2View = (ImageView) view.findViewById(R.id
                    .iv_ico_2);
            liveIcon3View = (ImageView) view.findViewById(R.id
                    .iv_ico_3);

            cover1View = (ImageView) view.findViewById(R.id
                    .iv_cover_1);
            cover2View = (ImageView) view.findViewById(R.id
                    .iv_cover_2);
            cover3View = (ImageView) view.findViewById(R.id
                    .iv_cover_3);

            familyLayout = (LinearLayout) view.findViewById(R.id.linear_family);
        }
    }

    /**
     * Holder for the single-cover layout created for viewTypeFour, with one cover, a top bar for
     * the live label and one name frame.
     */
    static class OneItemHolder extends RecyclerView.ViewHolder {
        private ImageView avatarView;
        private ImageView rankBackgroundView;
        private TextView nicknameView;
        private TextView rankValueView;

        private TextView textView;

        private ImageView iconView;
        private TextView valueTextView;
        private TextView contentTextView;

        private LinearLayout topLayout;

        private ImageView coverView;

        private LinearLayout familyLayout;

        private FrameLayout bottomFrame;

        public OneItemHolder(View view) {
            super(view);
            avatarView = (ImageView) view.findViewById(R.id
                    .iv_avatar);
            rankBackgroundView = (ImageView) view.findViewById(R.id.iv_rank_background);
            nicknameView = (TextView) view.findViewById(R.id
                    .tv_nickname);
            rankValueView = (TextView) view.findViewById(R.id.tv_rank_value);

            textView = (TextView) view.findViewById(R.id
                    .tv_text);

            iconView = (ImageView) view.findViewById(R.id.iv_ico);
            valueTextView = (TextView) view.findViewById(R.id.tv_value);
            contentTextView = (TextView) view.findViewById(R.id.tv_content);

            topLayout = (LinearLayout) view.findViewById(R.id.linear_top);

            coverView = (ImageView) view.findViewById(R.id
                    .iv_cover);

            familyLayout = (LinearLayout) view.findViewById(R.id.linear_family);

            bottomFrame = (FrameLayout) view.findViewById(R.id.frame_bottom);
        }
    }

}
