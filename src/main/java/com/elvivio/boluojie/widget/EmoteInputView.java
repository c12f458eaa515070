/*
 * Emoji and magic-sticker picker panel for a chat screen. An outer pager holds one page per
 * built-in emoji set, each an inner pager of 7-column grids, and in chat screens one page per
 * preloaded magic set, with a tab strip kept in step. Tapping a built-in emoji edits the attached
 * EmoticonsEditText; tapping a magic sticker hands its gif and name to the hosting chat activity.
 * Magic pages show either a grid of extracted files or a download card that starts
 * DownloadService, and updateDownloadProgress drives that card. The listeners share selectedTab,
 * childCurrent and magicTab, so pager, tabs and dots read the same indexes.
 */
package com.elvivio.boluojie.widget;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.support.v4.view.ViewPager;
import android.text.SpannableString;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.elvivio.boluojie.BaseApplication;
import com.elvivio.boluojie.R;
import com.elvivio.boluojie.activity.VIPCenterActivity;
import com.elvivio.boluojie.activity.message.ChatActivity;
import com.elvivio.boluojie.activity.message.ChatGroupActivity;
import com.elvivio.boluojie.adapter.EmoteAdapter;
import com.elvivio.boluojie.adapter.EmoteMagicAdapter;
import com.elvivio.boluojie.adapter.ViewPagerAdapter;
import com.elvivio.boluojie.entity.ChatEmoji;
import com.elvivio.boluojie.entity.ChatEmoteMagic;
import com.elvivio.boluojie.entity.HorizontalEmote;
import com.elvivio.boluojie.service.DownloadService;
import com.elvivio.boluojie.util.AppLogger;
import com.elvivio.boluojie.util.CacheDirs;
import com.elvivio.boluojie.utils.EmojiManager;
import com.elvivio.boluojie.utils.FileUtils2;
import com.elvivio.boluojie.utils.StringUtils;
import com.elvivio.boluojie.utils.ZipUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Index i means the same set in emotes, in the tab strip (tab i is added at child index i) and in
 * pageViews; for the built-in sets it also indexes emoteData, emotePages and gridAdapters.
 */
public class EmoteInputView extends LinearLayout implements
        AdapterView.OnItemClickListener, RadioGroup.OnCheckedChangeListener {
    private ViewPager viewPager;
    private LinearLayout dotContainer;
    /**
     * Dot indicators for the current built-in tab; stays null until initDots first runs, and
     * updateDots checks for that.
     */
    private ArrayList<ImageView> dots;
    /**
     * Target of inserted emojis and of the delete key, read on every emoji tap.
     */
    private EmoticonsEditText editText;

    private LinearLayout horizontalBar;
    private ProgressBar progressBar;
    private TextView downloadText;
    private FrameLayout downloadLayout;
    /**
     * One list of GridView pages per built-in set, in the order of emoteData; each list becomes
     * the content of that set's inner pager.
     */
    private ArrayList<ArrayList<View>> emotePages = new ArrayList<ArrayList<View>>();
    /**
     * Set, then page, then the emojis on that page; the three sets are added in onFinishInflate.
     */
    private ArrayList<ArrayList<ArrayList<ChatEmoji>>> emoteData = new ArrayList<ArrayList<ArrayList<ChatEmoji>>>();
    /**
     * Parallel to emotePages, so gridAdapters[selectedTab][childCurrent] is the adapter of the
     * grid on screen; onItemClick relies on that.
     */
    private ArrayList<ArrayList<EmoteAdapter>> gridAdapters = new ArrayList<ArrayList<EmoteAdapter>>();// 表情适配器
    /**
     * Index of the selected tab, which is also the outer pager item.
     */
    private int selectedTab = 0;
    /**
     * Index in emotes of the magic set whose zip refreshMagicView extracts and whose page it
     * rebuilds.
     */
    private int magicTab = 0;
    /**
     * Inner page index within a built-in set; one value shared by all sets, reloaded from the new
     * tab's inner pager on each tab change.
     */
    private int childCurrent = 0;
    private BaseApplication app;
    /**
     * Tab data: the three built-in sets first, then in chat screens the preloaded magic sets;
     * replaced as a whole by getHorizontalEmoteList.
     */
    private List<HorizontalEmote> emotes = new ArrayList<HorizontalEmote>();
    /**
     * Set by a tab click so that the onPageSelected its setCurrentItem triggers is skipped,
     * because the click handler has already moved the highlight and saved childCurrent.
     */
    private boolean skipPageSelect = false;
    /**
     * Outer pager pages in the same order as emotes; refreshMagicView replaces entries in place.
     */
    private ArrayList<View> pageViews = new ArrayList<View>();
    private Context context;

    public EmoteInputView(Context context) {
        this(context, null, 0);
    }

    public EmoteInputView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public EmoteInputView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;
        // The context must be an Activity whose application is a BaseApplication; any other
        // context fails this cast.
        app = (BaseApplication) ((Activity) context).getApplication();
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // 添加 第1页的数据
        emoteData.add(EmojiManager.getInstance().getFirstEmojiPages());
        // 添加 第2页的数据
        emoteData.add(EmojiManager.getInstance().getSecondEmojiPages());
        // 添加 第3页的数据
        emoteData.add(EmojiManager.getInstance().getThirdEmojiPages());

        // The emoji data must be loaded first, since initViewPager builds one page per entry of
        // emoteData.
        initEmotes();
    }

    public void initEmotes() {
        // Order matters: every later step reads emotes; initEmotionBar inflates the layout the
        // next two steps look views up in; the tab strip comes last and highlights tab 0 to match
        // the pager.
        getHorizontalEmoteList();
        initEmotionBar();
        initViewPager();
        initHorizontalBar();
    }

    /**
     * Reports on the download card last bound to downloadLayout, downloadText and progressBar;
     * codes other than 0, -1, 1 and 2 are ignored.
     */
    public void updateDownloadProgress(int ret, int percentage) {
        AppLogger.logInfo("ret-" + ret + "-percentage" + percentage);
        switch (ret) {
            case 0: // 下载成功
                AppLogger.logInfo("下载成功");
                progressBar.setProgress(percentage);
                // Success rebuilds the page of the tab that started the download.
                refreshMagicView();
                // After the rebuild the progress and label are reset and clicks re-enabled, so a
                // later tap can start over.
                progressBar.setProgress(0);
                downloadText.setText("开始下载");
                downloadLayout.setClickable(true);
                break;
            case -1: // 下载失败
                AppLogger.logInfo("下载失败");
                downloadText.setText("下载失败");
                downloadLayout.setClickable(true);
                break;
            case 2: // 开始下载
                AppLogger.logInfo("开始下载");
                downloadText.setVisibility(View.VISIBLE);
                break;
            case 1: // 下载中
                AppLogger.logInfo("下载中");
                downloadText.setText(percentage + "%");
                progressBar.setProgress(percentage);
                break;
            default:
                break;
        }
    }

    private void initHorizontalBar() {
        horizontalBar = (LinearLayout) findViewById(R.id.ll_emote);

        // One tab per entry of emotes, tagged with its index; the first is white to match
        // selectedTab 0 and the rest gray.
        for (int i = 0; i < emotes.size(); i++) {
            final View itemView = LayoutInflater.from(context).inflate(
                    R.layout.item_horizontal_emote, null);
            ImageView emoteIcon = (ImageView) itemView
                    .findViewById(R.id.iv_emote);
            ImageView vipIcon = (ImageView) itemView.findViewById(R.id.iv_vip);
            LinearLayout emoteLayout = (LinearLayout) itemView
                    .findViewById(R.id.ll_emote);

            // Built-in tabs of type 0 keep a drawable id as a string in their icon field, parsed
            // back here; other tabs load their icon string with Glide, cached on disk.
            if (emotes.get(i).getType() == 0) {
                emoteIcon.setImageDrawable(context.getResources().getDrawable(
                        StringUtils.toInt(emotes.get(i).getPng())));
            } else {
                Glide.with(context).load(emotes.get(i).getPng())
                        .diskCacheStrategy(DiskCacheStrategy.ALL).into(emoteIcon);

            }
            vipIcon.setVisibility(emotes.get(i).isVip() ? View.VISIBLE
                    : View.INVISIBLE);
            if (i == 0) {
                emoteLayout.setBackgroundColor(context.getResources().getColor(R.color.white));
            } else {
                emoteLayout.setBackgroundColor(context.getResources().getColor(R.color.emote_type_choice_gray));
            }

            itemView.setTag(i);
            itemView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    int position = (Integer) itemView.getTag();
                    // Tapping the selected tab does nothing. Otherwise: flag the coming page event
                    // as handled, move the highlight, load the new tab's inner page into
                    // childCurrent, then switch the pager and rebuild the dots, which read the new
                    // selectedTab.
                    if (position != selectedTab) {
                        skipPageSelect = true;
                        AppLogger.logInfo("position=" + position);
                        switchHorizontalSelection(selectedTab, position);
                        saveChildCurrent(position);
                        selectedTab = position;
                        viewPager.setCurrentItem(selectedTab);
                        initDots();
                    }
                }
            });
            horizontalBar.addView(itemView, i);
        }
    }

    /**
     * Whitens newPosition, then greys oldPosition; when both are equal the grey call runs last, so
     * that tab ends up grey.
     */
    private void switchHorizontalSelection(int oldPosition, int newPosition) {
        horizontalBar.getChildAt(newPosition).setBackgroundColor(
                context.getResources().getColor(R.color.white));
        horizontalBar.getChildAt(oldPosition).setBackgroundColor(
                context.getResources().getColor(R.color.emote_type_choice_gray));
    }

    /**
     * @Description: 初始化view的ViewPager
     */
    private void initViewPager() {

        // Builds one outer page per built-in set, each an inner pager over that set's grids, then
        // in ChatActivity or ChatGroupActivity one page per preloaded magic set.
        viewPager = (ViewPager) findViewById(R.id.vp_contains);

        LayoutInflater inflater = LayoutInflater.from(context);
        // 图标内容界面
        for (int i = 0; i < emoteData.size(); i++) {
            initEmotePage(i);
            View view = inflater
                    .inflate(R.layout.child_viewpager_layout, null);
            ViewPagerLayout viewPagerLayout = (ViewPagerLayout) view
                    .findViewById(R.id.viewPagerLayout);
            ViewPager child_viewpager = (ViewPager) view
                    .findViewById(R.id.child_viewpager);
            viewPagerLayout.setChild_viewpager(child_viewpager);
            child_viewpager.setCurrentItem(childCurrent);

            child_viewpager
                    .setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

                        @Override
                        public void onPageSelected(int arg0) {
                            AppLogger.logInfo("initYiqiData.arg0:"
                                    + arg0);
                            // A swipe inside any built-in set updates the shared childCurrent and
                            // the dot highlight.
                            childCurrent = arg0;
                            updateDots(childCurrent);
                        }

                        @Override
                        public void onPageScrolled(int arg0, float arg1,
                                                   int arg2) {
                        }

                        @Override
                        public void onPageScrollStateChanged(int arg0) {
                        }
                    });
            child_viewpager.setAdapter(new ViewPagerAdapter(emotePages.get(i)));
            pageViews.add(view);
        }
        // Page emoteData.size() + i lines up with emotes because getHorizontalEmoteList appended
        // the same preload list after its three built-in entries; with 3 built-in sets the first
        // magic set is page 3 and tab 3.
        if (context instanceof ChatActivity || context instanceof ChatGroupActivity) {
            List<HorizontalEmote> emotes = app.mPreload.getEmjoy();
            for (int i = 0; i < emotes.size(); i++) {
                int position = emoteData.size() + i;
                View view = createEmoteView(position);
                pageViews.add(view);
            }

        }

        // 设置Adapter
        viewPager.setAdapter(new ViewPagerAdapter(pageViews));

        initPageListener();
    }

    private View createEmoteView(int position) {
        // Checked in order: a VIP set while role id is not 2 gets the download card; a folder
        // holding as many entries as the set lists files gets the grid (12 files and 12 entries
        // does, 11 entries falls through); an existing zip is extracted and gets the grid, or the
        // card if extraction throws; anything else gets the card.
        HorizontalEmote emote = emotes.get(position);
        String target = CacheDirs.getMagicDir() + FileUtils2.getFileName(emote.getZip());
        String dir = emote.getDir();
        File myDir = new File(CacheDirs.getMagicDir() + dir + "/");
        File myFile = new File(target);
        View view;

        AppLogger.logInfo("getMagicView.position=" + position);

        if (emote.isVip() && 2 != app.mUserInfo.getRole_id()) {
            // 会员表情但当前用户不是会员
            view = createMagicDownloadView(position);
        } else if (myDir != null && myDir.exists() && emote.getFiles() != null
                && emote.getFiles().size() == myDir.list().length) {
            // 魔法表情包存在
            view = createMagicGridView(position);
        } else if (myFile.exists()) {
            // zip包存在
            try {
                ZipUtils.unZipFolder(target, CacheDirs.getMagicDir(dir));
            } catch (Exception e) {
                AppLogger.logError("UnZipFolder.e-" + e.getMessage());
                return createMagicDownloadView(position);
            }
            view = createMagicGridView(position);
        } else {
            view = createMagicDownloadView(position);
        }

        return view;
    }

    private View createMagicGridView(int position) {
        // 4-column grid over the files extracted into the set's magic folder; a tap sends the
        // tapped file's gif and name through whichever chat activity hosts the view, and only logs
        // in other hosts.
        GridView gridView = new GridView(context);
        final HorizontalEmote emote = emotes.get(position);
        gridView.setAdapter(new EmoteMagicAdapter(context, emote.getFiles(),
                CacheDirs.getMagicDir() + emote.getDir()));
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                    int position, long id) {
                ChatEmoteMagic chatEmoji = emote
                        .getFiles().get(position);
                if (context instanceof ChatActivity) {
                    ((ChatActivity) context).sendMagicEmote(chatEmoji.getGif(), chatEmoji.getName());
                }
                if (context instanceof ChatGroupActivity) {
                    ((ChatGroupActivity) context).sendMagicMessage(chatEmoji.getGif(), chatEmoji.getName());
                }
                AppLogger.logInfo("getEmoteMagicView.OnItemClickListener---"
                        + chatEmoji.getName());
            }
        });
        gridView.setNumColumns(4);
        gridView.setBackgroundColor(Color.TRANSPARENT);
        gridView.setHorizontalSpacing(1);
        gridView.setVerticalSpacing(1);
        gridView.setStretchMode(GridView.STRETCH_COLUMN_WIDTH);
        gridView.setCacheColorHint(0);
        gridView.setPadding(2, 10, 2, 10);
        gridView.setSelector(new ColorDrawable(Color.TRANSPARENT));
        RelativeLayout.LayoutParams gridParamsfli = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.MATCH_PARENT);
        gridParamsfli.addRule(RelativeLayout.CENTER_IN_PARENT);
        gridView.setLayoutParams(gridParamsfli);
        gridView.setGravity(Gravity.CENTER);

        AppLogger.logInfo("getEmoteMagicView.end");
        return gridView;
    }

    private View createMagicDownloadView(final int position) {
        // Download card for one magic set with its preview image and name. A tap on a locked VIP
        // set offers the VIP center; otherwise it stores the set in magicTab, then rebuilds the
        // page at once if the zip is present or starts DownloadService with the zip URL and local
        // target path.
        AppLogger.logInfo("current-" + position);
        final HorizontalEmote emote = emotes.get(position);
        final String target = CacheDirs.getMagicDir() + FileUtils2.getFileName(emote.getZip());
        AppLogger.logInfo("target-" + target);
        final String dir = emote.getDir();
        final String download_url = emote.getZip();
        final View view = LayoutInflater.from(context).inflate(
                R.layout.emote_magic_download, null);

        // These fields are reassigned on every call and again when a download starts, so
        // updateDownloadProgress drives the download view that started it.
        downloadLayout = (FrameLayout) view.findViewById(R.id.fl_download);
        downloadText = (TextView) view.findViewById(R.id.tv_download);
        ImageView iv_magic = (ImageView) view.findViewById(R.id.iv_magic);
        TextView tv_name = (TextView) view.findViewById(R.id.tv_name);
        progressBar = (ProgressBar) view.findViewById(R.id.pb_magic);

        Glide.with(context).load(emote.getDownload()).diskCacheStrategy(DiskCacheStrategy.ALL)
                .into(iv_magic);
        tv_name.setText("魔法表情\u201c" + emote.getName() + "\u201d");
        downloadLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (emote.isVip() && 2 != app.mUserInfo.getRole_id()) {
                    // 会员表情但当前用户不是会员
                    new CustomAlertDialog(context).centerMessage()
                            .setMessage("您还不是会员，立即开通来体验一下魔法表情吧！")
                            .setPosButton("确认", new OnClickListener() {
                                @Override
                                public void onClick(View arg0) {
                                    if (context instanceof ChatActivity) {
                                        // Both branches open the VIP center with request code 90.
                                        // The msg_uid extra carries targetUid from a private chat
                                        // and the group's uid from a group chat.
                                        Intent intent = new Intent(context,
                                                VIPCenterActivity.class);
                                        intent.putExtra("msg_uid", ((ChatActivity) context).targetUid);
                                        ((ChatActivity) context).startActivityForResult(intent, 90);
                                    }
                                    if (context instanceof ChatGroupActivity) {
                                        Intent intent = new Intent(context,
                                                VIPCenterActivity.class);
                                        intent.putExtra("msg_uid", ((ChatGroupActivity) context).uid);
                                        ((ChatGroupActivity) context).startActivityForResult(intent, 90);
                                    }
                                }
                            }).setNegButton("取消", new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                        }
                    }).show();
                } else {
                    // The target is the magic folder plus the file name taken from the zip URL,
                    // the same path createEmoteView and refreshMagicView check.
                    File myFile = new File(target);
                    AppLogger.logInfo("target-----" + target);
                    magicTab = position;
                    if (myFile.exists()) {
                        refreshMagicView();
                    } else {
                        // The shared fields are pointed back at this card, since building later
                        // pages may have bound them to another card.
                        downloadLayout = (FrameLayout) view.findViewById(R.id.fl_download);
                        downloadText = (TextView) view.findViewById(R.id.tv_download);
                        progressBar = (ProgressBar) view.findViewById(R.id.pb_magic);
                        downloadText.setText("0%");
                        // Clicks stay disabled until updateDownloadProgress reports success or
                        // failure, which re-enables them.
                        downloadLayout.setClickable(false);

                        Intent intent = new Intent(context,
                                DownloadService.class);
                        intent.putExtra("url", download_url);
                        intent.putExtra("target", target);
                        context.startService(intent);
                    }
                }
            }
        });
        return view;
    }

    private void refreshMagicView() {
        // Extracts the zip of the set at magicTab into its folder, then rebuilds that page through
        // createEmoteView, which checks the folder again; an extraction error is only logged and
        // createEmoteView decides what to show.
        HorizontalEmote emote = emotes.get(magicTab);
        String target = CacheDirs.getMagicDir() + FileUtils2.getFileName(emote.getZip());
        String dir = emote.getDir();
        String download_url = emote.getZip();
        try {
            ZipUtils.unZipFolder(target, CacheDirs.getMagicDir(dir));
        } catch (Exception e) {
            AppLogger.logError("UnZipFolder.e-" + e.getMessage());
        }

        // Index magicTab is shared by emotes and pageViews because both hold the three built-in
        // sets first, then the preload entries in the same order. The adapter is rebuilt so the
        // pager drops the replaced page.
        pageViews.remove(magicTab);
        pageViews.add(magicTab, createEmoteView(magicTab));
        // 设置Adapter
        viewPager.setAdapter(new ViewPagerAdapter(pageViews));
        viewPager.setCurrentItem(selectedTab);

        // Whitens the selected tab again after the adapter swap and the page event that
        // setCurrentItem can trigger.
        horizontalBar.getChildAt(selectedTab).setBackgroundColor(
                context.getResources().getColor(R.color.white));

    }

    private void getHorizontalEmoteList() {
        // Built-in entries hold a drawable id as a string in their icon field; only ChatActivity
        // and ChatGroupActivity hosts add the preloaded magic sets, so other hosts get three tabs.
        List<HorizontalEmote> emotes = new ArrayList<HorizontalEmote>();
        emotes.add(new HorizontalEmote(1, "小屁桃", "", String.valueOf(R.drawable.emoji_1_01),
                "", "", 0, false));
        emotes.add(new HorizontalEmote(2, "小黄豆", "", String.valueOf(R.drawable.emoji_2_01),
                "", "", 0, false));
        emotes.add(new HorizontalEmote(3, "默认", "", String.valueOf(R.drawable.emoji_3_01),
                "", "", 0, false));
        if (context instanceof ChatActivity) {
            emotes.addAll(app.mPreload.getEmjoy());
        }
        if (context instanceof ChatGroupActivity) {
            emotes.addAll(app.mPreload.getEmjoy());
        }

        this.emotes = emotes;
    }

    /**
     * @Description: 初始化Emotionbar
     */
    private void initEmotionBar() {

        // Inflates the panel layout into this view; the lookups below and in initViewPager and
        // initHorizontalBar need it.
        inflate(getContext(), R.layout.common_emotionbar, this);

        viewPager = (ViewPager) findViewById(R.id.vp_contains);
        // 点点容器
        dotContainer = (LinearLayout) findViewById(R.id.linear_dot);

    }

    /**
     * @param position
     * @Description: 初始化表情页
     */
    private void initEmotePage(int position) {

        // Creates one 7-column grid per page of the set at position, each using this view as click
        // listener, and appends pages and adapters so that position lines up in emotePages and
        // gridAdapters.
        ArrayList<View> pageViews = new ArrayList<View>();
        ArrayList<EmoteAdapter> gridAdpters = new ArrayList<EmoteAdapter>();
        // 左右滑动的表情页
        for (int i = 0; i < emoteData.get(position).size(); i++) {
            GridView gridView = new GridView(context);
            EmoteAdapter emoticonGridAdapter = new EmoteAdapter(context,
                    emoteData.get(position).get(i));
            gridView.setAdapter(emoticonGridAdapter);
            gridAdpters.add(emoticonGridAdapter);
            gridView.setOnItemClickListener(this); // 点击表情事件
            gridView.setNumColumns(7);
            gridView.setBackgroundColor(Color.TRANSPARENT);
            gridView.setHorizontalSpacing(1);
            gridView.setVerticalSpacing(1);
            gridView.setStretchMode(GridView.STRETCH_COLUMN_WIDTH);
            gridView.setCacheColorHint(0);
            gridView.setPadding(2, 10, 2, 10);
            gridView.setSelector(new ColorDrawable(Color.TRANSPARENT));
            RelativeLayout.LayoutParams gridParams = new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.MATCH_PARENT,
                    RelativeLayout.LayoutParams.MATCH_PARENT);
            gridParams.addRule(RelativeLayout.CENTER_IN_PARENT);
            gridView.setLayoutParams(gridParams);
            gridView.setGravity(Gravity.CENTER);
            pageViews.add(gridView);
        }

        gridAdapters.add(gridAdpters);
        // 添加到表情页中
        emotePages.add(pageViews);
    }

    /**
     * 初始化dot点点
     */
    private void initDots() {
        // Rebuilds the dots for selectedTab: one 16x16 dot per page when the tab is a built-in set
        // with more than one page, otherwise none, so updateDots then changes nothing. A set with
        // 3 pages and childCurrent 1 gives light, dark, light.
        dots = new ArrayList<ImageView>();
        dotContainer.removeAllViews();
        // 添加点点
        if (emotes.get(selectedTab).getType() == 0 && emotePages.get(selectedTab).size() > 1) {
            for (int i = 0; i < emotePages.get(selectedTab).size(); i++) {

                ImageView dotImageView = new ImageView(context);

                // 给dotImageView 设置默认背景资源dot_light
                dotImageView.setBackgroundResource(R.drawable.dot_light);
                LinearLayout.LayoutParams dotLayoutParams = new LinearLayout.LayoutParams(
                        new ViewGroup.LayoutParams(
                                ViewGroup.LayoutParams.WRAP_CONTENT,
                                ViewGroup.LayoutParams.WRAP_CONTENT));
                dotLayoutParams.leftMargin = 10;
                dotLayoutParams.rightMargin = 10;
                dotLayoutParams.width = 16;
                dotLayoutParams.height = 16;

                dotContainer.addView(dotImageView, dotLayoutParams);
                dots.add(dotImageView);
            }
        }
        updateDots(childCurrent);
    }

    private void saveChildCurrent(int position) {
        // For a built-in tab, copies that tab's inner pager page into childCurrent so the dots and
        // the emoji lookup match the screen; on a magic tab childCurrent keeps its old value.
        if (emotes.get(position).getType() == 0) {
            ViewPager viewPager = (ViewPager) pageViews.get(position).findViewById(R.id.child_viewpager);
            childCurrent = viewPager.getCurrentItem();
        }
        AppLogger.logInfo("initChildCurrent.mChildCurrent=" + childCurrent);
    }

    /**
     * @Description: pager切换时刷新
     */
    private void initPageListener() {
        // Swipes on the outer pager do the same bookkeeping as a tab click, unless skipPageSelect
        // says a click already did; the flag is cleared by the event it skips.
        viewPager.setCurrentItem(selectedTab);
        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            // 页面选择响应函数
            public void onPageSelected(int arg0) {

                AppLogger.logInfo("initdata.arg0:" + arg0);
                if (skipPageSelect) {
                    skipPageSelect = false;
                } else {
                    saveChildCurrent(arg0);
                    int last = selectedTab;
                    selectedTab = arg0;
                    // Dots are rebuilt only for tabs 0 to 3; on later tabs the previous dot row
                    // stays.
                    if (selectedTab <= 3) {
                        initDots();
                    }
                    switchHorizontalSelection(last, selectedTab);
                }
            }

            // 滑动中。。。
            public void onPageScrolled(int arg0, float arg1, int arg2) {

            }

            @Override
            public void onPageScrollStateChanged(int arg0) {
            }
        });
    }

    /**
     * @param childCurrent
     * @Description: 刷新点点
     */
    public void updateDots(int childCurrent) {
        // 点点尚未初始化时无需刷新
        if (dots == null) {
            return;
        }
        // Darkens the dot whose index equals childCurrent and lightens the rest; an index past the
        // last dot leaves every dot light.
        for (int i = 0; i < dots.size(); i++) {
            if (childCurrent == i) {
                dots.get(i).setBackgroundResource(R.drawable.dot_dark);
            } else {
                dots.get(i).setBackgroundResource(R.drawable.dot_light);
            }
        }
    }

    // 表情选择事件
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
                            long id) {
        // The emoji is looked up through selectedTab and childCurrent, not parent, so both must
        // match the grid on screen. Any item with a non-empty character is appended as an image
        // span at the end of the text, not at the cursor.
        AppLogger.logInfo("id=" + view.getId());
        ChatEmoji emojicon = ((ChatEmoji) gridAdapters.get(selectedTab)
                .get(childCurrent).getItem(position));
        // 删除键的操作
        if (emojicon.getId() == R.drawable.del_btn_press) {
            int selection = editText.getSelectionStart();
            String text = editText.getText().toString();
            // With the cursor at 0 nothing is deleted.
            if (selection > 0) {
                // When the cursor sits right after a "]", the whole "[code]" before it goes. For
                // example, "hi[smile]" with the cursor at 9 gives start 2, and delete(2, 9) leaves "hi".
                String text2 = text.substring(selection - 1, selection);
                if ("]".equals(text2)) {
                    int start = text.lastIndexOf("[", selection - 1);
                    int end = selection;
                    // With no "[" before the cursor, only the "]" itself is removed.
                    if (start >= 0) {
                        editText.getText().delete(start, end);
                        return;
                    }
                }
                editText.getText().delete(selection - 1, selection);
            }
        }

        if (!TextUtils.isEmpty(emojicon.getCharacter())) {
            SpannableString ss = EmojiManager.getInstance().createEmojiSpan(
                    getContext(), emojicon.getId(), emojicon.getCharacter());
            editText.append(ss);
        }

    }

    @Override
	public void onCheckedChanged(RadioGroup arg0, int arg1) {

	}

    /**
     * Must be called before the first emoji tap, since onItemClick uses editText without a null
     * check.
     */
    public void setEditText(EmoticonsEditText editText) {
        this.editText = editText;
    }

}
