/*
 * Turns LiveChat items into the rows of a live-room chat list, where each row is one colored
 * SpannableStringBuilder in a TextView laid over either an icon layout or a level layout. getView
 * first calls updateIndent, which fills the shared indent field with enough spaces to clear that
 * overlay. It then calls applyChatBackground, and then either colors a notice line as a whole or
 * calls buildMessage, which reads indent to place its color spans. Colors and their
 * ForegroundColorSpan objects are created once in the constructor and reused for every row. Rows
 * carrying a tag of type 1 get a wider indent, a background and an entrance icon, but only when
 * the context is a LivePublishActivity.
 */
package com.elvivio.boluojie.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.elvivio.boluojie.BaseApplication;
import com.elvivio.boluojie.BaseLiveActivity;
import com.elvivio.boluojie.CommonListAdapter;
import com.elvivio.boluojie.R;
import com.elvivio.boluojie.activity.LivePublishActivity;
import com.elvivio.boluojie.entity.Gpmsg;
import com.elvivio.boluojie.entity.LiveChat;
import com.elvivio.boluojie.entity.UserGradeInfo;
import com.elvivio.boluojie.utils.DensityUtils;
import com.elvivio.boluojie.utils.StringUtils;
import com.elvivio.boluojie.widget.BitmapSpan;
import com.elvivio.boluojie.widget.LiveIconLayout;
import com.elvivio.boluojie.widget.LiveLevelLayout;

import java.util.List;

public class LiveChatAdapter extends CommonListAdapter {

    /**
     * Number of spaces that fill normalWidthPx in the row's text paint; it is 0 until the first
     * row is bound and is then cached.
     */
    private int normalSpaceCount;
    /**
     * Same as normalSpaceCount, but for the wider tagWidthPx used by tagged rows in
     * LivePublishActivity.
     */
    private int tagSpaceCount;
    private final int tagWidthPx;
    private final int normalWidthPx;
    /**
     * Leading spaces for the row being bound. updateIndent rewrites it on every getView and
     * buildMessage reads it, so it must be set before the text is built.
     */
    private String indent = "";
    SpannableStringBuilder levelBadge1;
    SpannableStringBuilder levelBadge2;
    SpannableStringBuilder levelBadge3;
    int gapWidth;
    ForegroundColorSpan defaultSpan;

    int giftColor;
    int vipNameColor;
    int normalNameColor;
    int normalBodyColor;
    int normalInColor;
    int vipInColor;
    int praiseColor;
    int likeColor;
    int shareColor;
    int noticeColor;
    int levelUpColor;
    int msgTagColor;

    ForegroundColorSpan giftSpan;
    ForegroundColorSpan vipNameSpan;
    ForegroundColorSpan normalNameSpan;
    ForegroundColorSpan bodySpan;
    ForegroundColorSpan normalInSpan;
    ForegroundColorSpan vipInSpan;
    ForegroundColorSpan praiseSpan;
    ForegroundColorSpan likeSpan;
    ForegroundColorSpan shareSpan;
    ForegroundColorSpan noticeSpan;
    ForegroundColorSpan levelUpSpan;
    ForegroundColorSpan msgTagSpan;

    public LiveChatAdapter(BaseApplication app, Context context, List<?> list) {
        super(app, context, list);
        // Fixed pixel widths that the overlays take at the start of a row: 62 dp for tagged rows
        // and 34 dp otherwise.
        tagWidthPx = DensityUtils.dpToPx(context, 62);
        normalWidthPx = DensityUtils.dpToPx(context, 34);
        // Colors are looked up once here, so getView only reuses the prepared spans.
        giftColor = this.context.getResources().getColor(R.color.live_gift);
        vipNameColor = this.context.getResources().getColor(R.color.live_vip_chat_name);
        normalNameColor = this.context.getResources().getColor(R.color.live_normal_chat_name);
        normalBodyColor = this.context.getResources().getColor(R.color.live_normal_chat_body);
        normalInColor = this.context.getResources().getColor(R.color.live_normal_in);
        vipInColor = this.context.getResources().getColor(R.color.live_vip_in);
        praiseColor = this.context.getResources().getColor(R.color.live_praise);
        likeColor = this.context.getResources().getColor(R.color.live_like);
        shareColor = this.context.getResources().getColor(R.color.live_share);
        levelUpColor = this.context.getResources().getColor(R.color.live_level_up);
        msgTagColor = this.context.getResources().getColor(R.color.live_msg_tag);
        noticeColor = this.context.getResources().getColor(R.color.live_notice);

        giftSpan = new ForegroundColorSpan(giftColor);
        vipNameSpan = new ForegroundColorSpan(vipNameColor);
        normalNameSpan = new ForegroundColorSpan(normalNameColor);
        bodySpan = new ForegroundColorSpan(normalBodyColor);
        normalInSpan = new ForegroundColorSpan(normalInColor);
        vipInSpan = new ForegroundColorSpan(vipInColor);
        praiseSpan = new ForegroundColorSpan(praiseColor);
        likeSpan = new ForegroundColorSpan(likeColor);
        shareSpan = new ForegroundColorSpan(shareColor);
        noticeSpan = new ForegroundColorSpan(noticeColor);
        levelUpSpan = new ForegroundColorSpan(levelUpColor);
        msgTagSpan = new ForegroundColorSpan(msgTagColor);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ChatViewHolder holder;
        final LiveChat chat = (LiveChat) getItem(position);
        if (null == convertView) {
            holder = new ChatViewHolder();
            // The view lookups happen only when a row is inflated; recycled rows reuse the views
            // kept in the holder tag.
            convertView = LayoutInflater.from(context).inflate(R.layout.adapter_live_chat, parent, false);
            holder.text = (TextView) convertView.findViewById(R.id.etv_chat);
            holder.root = (FrameLayout) convertView.findViewById(R.id.root);
            holder.iconLayout = (LiveIconLayout) convertView.findViewById(R.id.ll_icon);
            holder.msgTagView = (ImageView) convertView.findViewById(R.id.iv_msg_tag);
            holder.levelLayout = (LiveLevelLayout) convertView.findViewById(R.id.ll_level);
            convertView.setTag(holder);
        } else {
            holder = (ChatViewHolder) convertView.getTag();
        }
        if (chat != null) {
            Gpmsg gpmsg = chat.getGpmsg();
            // An icon of "1" or "2" selects the icon overlay below; any other value shows the
            // level overlay instead.
            String nickIcon = gpmsg.getIcon();
            final int uid = StringUtils.toInt(gpmsg.getUid());
            // Order matters: the indent must be computed before either text branch appends it.
            updateIndent(holder.text, gpmsg);
            applyChatBackground(convertView, gpmsg);
            int type = chat.getTextType();
            SpannableStringBuilder buffer;
            // Notice rows (text type 1) are colored entirely with noticeSpan, indent included, and
            // skip buildMessage. For that reason the entrance icon and the level overlay are
            // hidden here explicitly.
            if (1 == type) {// notice
                buffer = new SpannableStringBuilder();
                buffer.append(indent);
                buffer.append(gpmsg.getBody());
                int end = buffer.toString().length();
                buffer.setSpan(noticeSpan, 0, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                holder.iconLayout.setType("1");
                holder.text.setText(buffer);
                holder.iconLayout.setVisibility(View.VISIBLE);
                holder.levelLayout.setVisibility(View.GONE);
                holder.msgTagView.setVisibility(View.GONE);
            } else {
                // Every branch sets the visibility of both overlays, because a recycled row may
                // still show the other one.
                if ("1".equals(nickIcon) || "2".equals(nickIcon)) {
                    holder.iconLayout.setType(nickIcon);
                    buffer = buildMessage(holder, gpmsg);
                    holder.text.setText(buffer);
                    holder.iconLayout.setVisibility(View.VISIBLE);
                    holder.levelLayout.setVisibility(View.GONE);
                } else {
                    int grade = StringUtils.toInt(chat.getGpmsg().getGrade());
                    int level = StringUtils.toInt(chat.getGpmsg().getLevel());
                    // Grade and level are wrapped in a UserGradeInfo only to hand them to the
                    // level layout.
                    UserGradeInfo info = new UserGradeInfo();
                    info.setId(grade);
                    info.setLv(level);
                    holder.levelLayout.setData(info, app);
                    buffer = buildMessage(holder, gpmsg);
                    holder.text.setText(buffer);
                    holder.iconLayout.setVisibility(View.GONE);
                    holder.levelLayout.setVisibility(View.VISIBLE);
                }
            }

            holder.root.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A tap acts only for a sender uid above 0. While the input method is showing,
                    // the tap just hides it; otherwise it opens the sender's profile.
                    if (null == chat || uid > 0) {
                        if (((BaseLiveActivity) context).inputShown) {
                            ((BaseLiveActivity) context).hideInputMethod();
                        } else {
                            ((BaseLiveActivity) context).openUserInfo(uid);
                        }
                    }
                }
            });
        }

        return convertView;

    }

    private void bindIcon(ImageView view, Gpmsg gpmsg) {

    }

    private void applyChatBackground(View view, Gpmsg gpmsg) {
        // The background appears only for type-1 tagged rows inside LivePublishActivity. Clearing
        // it in every other case stops a recycled row from keeping the previous row's background.
        if (null != gpmsg.getMsg_tag() && gpmsg.getMsg_tag().getTag_type() == 1 && context instanceof LivePublishActivity) {
            view.setBackground(context.getResources().getDrawable(R.drawable.shape_drawable_live_chat_bg));
        } else {
            view.setBackground(null);
        }
    }

    /**
     * The indent is a count of spaces: the overlay width divided by the width of one space in this
     * TextView's paint, then rounded. For example, 124 px over a 7.5 px space gives 16.53, which
     * rounds to 17 spaces. The count is measured with the first row's paint and reused after that;
     * a result of 0 is measured again on the next call. This uses the same test as
     * applyChatBackground, so the wider indent and the background always go together.
     */
    private void updateIndent(TextView text, Gpmsg gpmsg) {
        if (null != gpmsg.getMsg_tag() && gpmsg.getMsg_tag().getTag_type() == 1 && context instanceof LivePublishActivity) {
            if (tagSpaceCount <= 0) {
                tagSpaceCount = Math.round(tagWidthPx / text.getPaint().measureText(" "));
            }
            setIndent(tagSpaceCount);
        } else {
            if (normalSpaceCount <= 0) {
                normalSpaceCount = Math.round(normalWidthPx / text.getPaint().measureText(" "));
            }
            setIndent(normalSpaceCount);
        }
    }

    /**
     * A count of 0 or less leaves the indent empty.
     */
    private void setIndent(int spaceCount) {
        indent = "";
        for (int index = 0; index < spaceCount; index++) {
            indent += " ";
        }
    }

    private SpannableStringBuilder createIconSpan(int iconRes) {
        String content = "icon";
        SpannableStringBuilder buffer = new SpannableStringBuilder(content);
        Bitmap bitmap = BitmapFactory.decodeResource(context.getResources(), iconRes);
        if (null != bitmap) {
            buffer.setSpan(new BitmapSpan(context, bitmap), 0, buffer.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        return buffer;
    }

    private SpannableStringBuilder prependBadge(SpannableStringBuilder chatMsg, String levelBadge) {
        SpannableStringBuilder buffer = new SpannableStringBuilder();
        if (!TextUtils.isEmpty(levelBadge)) {
            switch (levelBadge) {
                case "1":
                    buffer.append(levelBadge1);
                    buffer.append(" ");
                    buffer.append(chatMsg);
                    chatMsg = buffer;
                    break;
                case "2":
                    buffer.append(levelBadge2);
                    buffer.append(" ");
                    buffer.append(chatMsg);
                    chatMsg = buffer;
                    break;
                case "3":
                    buffer.append(levelBadge3);
                    buffer.append(" ");
                    buffer.append(chatMsg);
                    chatMsg = buffer;
                    break;
            }
        }
        return chatMsg;
    }

    /**
     * Builds the row text from the name, an optional tag or entrance text, and the action text for
     * chatType. Every span after the name starts at nickName.length() + indent.length(), which is
     * why nickName is lengthened when a tag is inserted after it. The visibility and image of the
     * entrance icon on holder are set here as a side effect.
     */
    private SpannableStringBuilder buildMessage(ChatViewHolder holder, Gpmsg gpmsg) {
        String nickName = gpmsg.getNickName();
        String chatType = gpmsg.getType();
        String nickIcon = gpmsg.getIcon();
        SpannableStringBuilder buffer = new SpannableStringBuilder();
        buffer.append(indent);
        // Empty names fall back to a fixed word meaning anonymous.
        nickName = TextUtils.isEmpty(nickName) ? "匿名" : nickName;
        // This default only affects the local copy used by the switch. The checks below read
        // this local copy as well.
        chatType = TextUtils.isEmpty(chatType) ? "" : chatType;
        nickIcon = TextUtils.isEmpty(nickIcon) ? "" : nickIcon;

        buffer.append(nickName);
        // An icon of "3" colors indent and name with the VIP color; any other value, including the
        // empty default, uses the normal name color.
        if (!"3".equals(nickIcon)) {
            int end = nickName.length() + indent.length();
            buffer.setSpan(normalNameSpan, 0, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        } else {
            int end = nickName.length() + indent.length();
            buffer.setSpan(vipNameSpan, 0, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        // Tags are handled only inside LivePublishActivity; elsewhere any tag is ignored and the
        // row gets the plain entrance text.
        if (null != gpmsg.getMsg_tag() && context instanceof LivePublishActivity) {
            // Tag type 1 shows the entrance icon chosen by into_room_type. For entrance messages
            // (chatType "10") it also appends the tag text itself in the entrance color.
            if (gpmsg.getMsg_tag().getTag_type() == 1) {
                holder.msgTagView.setVisibility(View.VISIBLE);//进场消息图标
                switch (gpmsg.getMsg_tag().getInto_room_type()) {
                    case 1:
                        holder.msgTagView.setImageResource(R.drawable.ic_msg_tag_1);
                        break;
                    case 2:
                        holder.msgTagView.setImageResource(R.drawable.ic_msg_tag_2);
                        break;
                    case 3:
                        holder.msgTagView.setImageResource(R.drawable.ic_msg_tag_3);
                        break;
                }
                // The entrance span starts right after the name, so the leading space and the tag
                // are colored; nickName is not lengthened on this path.
                if ("10".equals(chatType)) {
                    buffer.append(" " + gpmsg.getMsg_tag().getTag());// 进场标签
                    if ("3".equals(nickIcon)) {
                        int end = nickName.length() + indent.length() ;
                        buffer.setSpan(vipInSpan, end, buffer.toString().length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    } else {
                        int end = nickName.length() + indent.length() ;
                        buffer.setSpan(normalInSpan, end, buffer.toString().length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    }
                }
            } else if (gpmsg.getMsg_tag().getTag_type() == 2) {
                // Tag type 2 puts the tag text after the name in msgTagSpan and then folds it into
                // nickName, so later spans begin after it. Example: with an indent of 4 spaces,
                // the name "Tom" and the tag "VIP", the tag span covers 7 to 11, nickName becomes
                // "Tom VIP", and the entrance span starts at 7 + 4 = 11.
                int start = buffer.length();
                holder.msgTagView.setVisibility(View.GONE);
                buffer.append(" " + gpmsg.getMsg_tag().getTag());
                nickName = nickName + " " + gpmsg.getMsg_tag().getTag();
                int end1 = buffer.length();
                buffer.setSpan(msgTagSpan, start, end1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

                if ("10".equals(chatType)) {
                    buffer.append(" 来了");
                    if ("3".equals(nickIcon)) {
                        int end = nickName.length() + indent.length() ;
                        buffer.setSpan(vipInSpan, end, buffer.toString().length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    } else {
                        int end = nickName.length() + indent.length() ;
                        buffer.setSpan(normalInSpan, end, buffer.toString().length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    }
                }
            } else {
                // Any other tag type hides the entrance icon and uses the plain entrance text.
                holder.msgTagView.setVisibility(View.GONE);
                if ("10".equals(chatType)) {
                    buffer.append(" 来了");
                    if ("3".equals(nickIcon)) {
                        int end = nickName.length() + indent.length() ;
                        buffer.setSpan(vipInSpan, end, buffer.toString().length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    } else {
                        int end = nickName.length() + indent.length() ;
                        buffer.setSpan(normalInSpan, end, buffer.toString().length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    }
                }
            }
        } else {
            // Rows without a tag, or outside LivePublishActivity, hide the entrance icon every
            // time, since a recycled row may still show it.
            holder.msgTagView.setVisibility(View.GONE);
            if ("10".equals(chatType)) {
                buffer.append(" 来了");
                if ("3".equals(nickIcon)) {
                    int end = nickName.length() + indent.length() ;
                    buffer.setSpan(vipInSpan, end, buffer.toString().length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                } else {
                    int end = nickName.length() + indent.length() ;
                    buffer.setSpan(normalInSpan, end, buffer.toString().length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                }
            }
        }
        // chatType was defaulted to an empty string above because switching on a null String
        // throws NullPointerException. Empty and unlisted types add nothing after the name.
        switch (chatType) {
            case "1":
                // Chat text is separated from the name by a colon and two spaces and is colored as
                // body.
                buffer.append(":  " + gpmsg.getBody());
                buffer.setSpan(bodySpan, nickName.length() + indent.length(), buffer.toString().length(),
                        Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                break;

            case "11":
                buffer.append(" 点亮了爱心");
                buffer.setSpan(praiseSpan, nickName.length() + indent.length(), buffer.toString().length(),
                        Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                break;
            // "25" and "30" append the body after one space, while "29" appends it directly to the
            // name with no space.
            case "25":
                buffer.append(" " + gpmsg.getBody());
                buffer.setSpan(giftSpan, nickName.length() + indent.length(), buffer.toString().length(),
                        Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                break;
            // "14" and "4" share the gift text. For example, a gift number of 5 and a gift name of
            // Rose give " 送了5个[Rose]" in the gift color.
            case "14":
            case "4":// gift
                buffer.append(" 送了" + gpmsg.getGiftNumber() + "个[" + gpmsg.getGiftName() + "]");
                buffer.setSpan(giftSpan, nickName.length() + indent.length(), buffer.toString().length(),
                        Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                break;
            case "29":
                buffer.append(gpmsg.getBody());
                buffer.setSpan(praiseSpan, nickName.length() + indent.length(), buffer.toString().length(),
                        Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                break;
            case "15":// 关注
                buffer.append(" 关注了主播");
                buffer.setSpan(likeSpan, nickName.length() + indent.length(), buffer.toString().length(),
                        Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                break;

            case "16":// 分享
                buffer.append(" 分享了主播");
                buffer.setSpan(shareSpan, nickName.length() + indent.length(), buffer.toString().length(),
                        Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                break;

            // Admin text uses the body color; "22" and "24" below share one red packet text in the
            // gift color.
            case "18":// set admin
                buffer.append(" 被设置为管理员");
                buffer.setSpan(bodySpan, nickName.length() + indent.length(), buffer.toString().length(),
                        Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                break;
            case "22":
            case "24":// red_packet
                buffer.append(" 发了一个红包");
                buffer.setSpan(giftSpan, nickName.length() + indent.length(), buffer.toString().length(),
                        Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                break;
            // For "20" only theme 4 adds text. Its span starts at 0, so the gift color covers the
            // whole line, indent and name included; other themes add nothing.
            case "20":
                if (gpmsg.getTheme() == 4) {
                    buffer.append(" 发了一个红包");
                    buffer.setSpan(giftSpan, 0, buffer.toString().length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                }
                break;
            case "30":// 等级升级
                buffer.append(" " + gpmsg.getBody());
                buffer.setSpan(levelUpSpan, nickName.length() + indent.length(), buffer.toString().length(),
                        Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                break;
            // "19" adds nothing after the name.
            case "19":
                break;
        }
        return buffer;
    }

    /**
     * Holds the views found once per inflated row; it is kept in the row's tag.
     */
    static class ChatViewHolder {
        TextView text;
        LiveIconLayout iconLayout;
        LiveLevelLayout levelLayout;
        ImageView msgTagView;
        FrameLayout root;
    }

}
