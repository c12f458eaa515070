/*
 * Gift-picker dialog for a live room. It shows the coin and free-coin balances, a paged grid of
 * gifts taken from GiftCache, and a quantity selector that offers preset counts plus a custom
 * numeric keypad. The constructor runs bindViews, setListeners and initData in that order.
 * initData builds the count and key tiles, then loads the gift pages, builds the grids and pager,
 * and adds the page dots; each of these steps reads what the one before it filled. Three panels
 * take turns on screen: the gift grid, the preset-count grid and the keypad. The chosen quantity
 * lives only as the text of selectedNumText; tapping a gift parses that text and hands the gift
 * and count to the BaseLiveActivity context.
 */
package com.elvivio.boluojie.widget;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elvivio.boluojie.BaseApplication;
import com.elvivio.boluojie.BaseLiveActivity;
import com.elvivio.boluojie.R;
import com.elvivio.boluojie.activity.LivePlayerActivity;
import com.elvivio.boluojie.activity.RechargeActivity;
import com.elvivio.boluojie.adapter.GiftAdapter;
import com.elvivio.boluojie.adapter.GiftCountAdapter;
import com.elvivio.boluojie.adapter.GiftKeywordAdapter;
import com.elvivio.boluojie.adapter.ViewPagerAdapter;
import com.elvivio.boluojie.entity.GiftCountInfo;
import com.elvivio.boluojie.entity.GiftInfo;
import com.elvivio.boluojie.entity.GiftKeywordInfo;
import com.elvivio.boluojie.util.AppLogger;
import com.elvivio.boluojie.utils.DensityUtils;
import com.elvivio.boluojie.utils.GiftCache;
import com.elvivio.boluojie.utils.StringUtils;

import java.util.ArrayList;
import java.util.List;

public class LiveGiftDialog extends Dialog implements View.OnClickListener, AdapterView.OnItemClickListener {

    private TextView numText;
    private TextView freeNumText;
    private Button rechargeButton;
    private ViewPager viewPager;
    private GridView numGrid;
    private ImageView keywordSureButton;
    private LinearLayout moreLayout;
    private LinearLayout dotLayout;
    private ArrayList<ImageView> dots;
    /**
     * Outer index is the gift category passed to initGridPages (only 0 is built); the inner list
     * holds one GridView per page of that category.
     */
    private ArrayList<ArrayList<View>> gridViews = new ArrayList<ArrayList<View>>();
    /**
     * Parallel to gridViews: the adapter behind each of those GridViews, at the same indices.
     */
    private ArrayList<ArrayList<GiftAdapter>> gridAdapters = new ArrayList<ArrayList<GiftAdapter>>();
    /**
     * Page of the inner gift pager currently shown; updated on page change and used both by the
     * dots and to locate a tapped gift.
     */
    private int pageIndex;
    /**
     * Category, then page, then the gifts on that page; category 0 is whatever GiftCache returns.
     */
    private List<ArrayList<ArrayList<GiftInfo>>> giftPages = new ArrayList<ArrayList<ArrayList<GiftInfo>>>();
    /**
     * Holds the single wrapper view that contains the inner gift pager; the outer pager pages over
     * this list.
     */
    private ArrayList<View> pagerViews = new ArrayList<View>();

    private GiftCountAdapter numAdapter;
    private GiftKeywordAdapter keywordAdapter;
    private GridView keywordGrid;
    private TextView cancelText;
    private TextView inputNumText;
    private TextView selectedNumText;

    private LinearLayout giftLayout;
    private LinearLayout giftNumLayout;
    private LinearLayout keywordLayout;

    private ArrayList<GiftCountInfo> countInfos = new ArrayList<GiftCountInfo>();
    private ArrayList<GiftKeywordInfo> keywordInfos = new ArrayList<GiftKeywordInfo>();
    /**
     * Preset quantities, paired by index with countDescs (both have ten entries); -1 marks the
     * custom tile that opens the keypad.
     */
    private int[] countValues = {1, 10, 66, 99, 188, 520, 1314, 3344, 9999, -1};
    private String[] countDescs = {"一心一意", "十全十美", "顺顺利利", "长长久久", "要抱抱", "我爱你", "一生一世",
            "生生世世", "天长地久", ""};
    /**
     * Keypad keys: digits 0 to 9, -2 clears input and returns to the presets, -1 deletes the last
     * digit.
     */
    private int[] keywordValues = {1, 2, 3, 4, 5, 6, 7, 8, 9, -2, 0, -1};
    /**
     * Digits typed on the keypad, capped at five characters.
     */
    private StringBuilder inputBuffer;

    /**
     * Set to 0 by reset and to 2 whenever a quantity is chosen; no other code shown here reads it.
     */
    private int selectedMode = 0;// 数字选择模式
    private int defaultCount = 10;

    private Context context;
    private BaseApplication app;

    public LiveGiftDialog(Context context, BaseApplication app) {
        super(context, R.style.transparent_dialog);
        setContentView(R.layout.dialog_live_gift);
        this.context = context;
        this.app = app;
        bindViews();
        setListeners();
        initData();
    }

    private void bindViews() {
        dotLayout = (LinearLayout) findViewById(R.id.linear_dot);
        numText = (TextView) findViewById(R.id.tv_num);
        freeNumText = (TextView) findViewById(R.id.tv_free_num);
        rechargeButton = (Button) findViewById(R.id.bt_recharge);
        viewPager = (ViewPager) findViewById(R.id.vp_contains);

        // 数字选择
        numGrid = (GridView) findViewById(R.id.gv_nums);
        selectedNumText = (TextView) findViewById(R.id.tv_num_3);
        giftLayout = (LinearLayout) findViewById(R.id.linear_gift_layout);
        giftNumLayout = (LinearLayout) findViewById(R.id.linear_gift_num_layout);
        keywordLayout = (LinearLayout) findViewById(R.id.linear_gift_keyword);
        cancelText = (TextView) findViewById(R.id.tv_num_cancel);
        keywordGrid = (GridView) findViewById(R.id.gv_keywords);
        inputNumText = (TextView) findViewById(R.id.tv_input_num);
        keywordSureButton = (ImageView) findViewById(R.id.iv_keyword_sure);

        moreLayout = (LinearLayout) findViewById(R.id.linear_more);

    }

    private void setListeners() {
        rechargeButton.setOnClickListener(this);
        moreLayout.setOnClickListener(this);

        cancelText.setOnClickListener(this);
        keywordSureButton.setOnClickListener(this);
        numGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
                // Ignores taps outside the ten preset tiles.
                if (arg2 < 0 || arg2 >= countInfos.size()) {
                    return;
                }
                // The custom tile swaps the preset panel for the keypad; any other tile becomes
                // the quantity and returns to the gift panel.
                if (countInfos.get(arg2).getCount() == -1) {
                    keywordLayout.setVisibility(View.VISIBLE);
                    giftNumLayout.setVisibility(View.GONE);
                } else {
                    // Quantities above 1 are shown in the main color; 1 keeps the default text
                    // color, the same rule as the keypad confirm path.
                    if(countInfos.get(arg2).getCount( )>1){
                        selectedNumText.setTextColor(context.getResources().getColor(R.color.main_color));
                    }else{
                        selectedNumText.setTextColor(context.getResources().getColor(R.color.gift_live_default_text_color));
                    }
                    selectedNumText.setText(countInfos.get(arg2).getCount() + "");
                    giftNumLayout.setVisibility(View.GONE);
                    giftLayout.setVisibility(View.VISIBLE);
                    setMode(2);
                }
            }
        });

        keywordGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
                // Dispatches on the key value rather than the position, so keywordValues defines
                // what each key does.
                switch (keywordInfos.get(arg2).getKeyword()) {
                    case -1:
                        if (inputBuffer.length() > 0) {
                            inputBuffer.deleteCharAt(inputBuffer.length() - 1);
                            inputNumText.setText(inputBuffer.toString());
                        }
                        break;
                    case -2:
                        // Cancel discards the typed digits and goes back to the preset panel, not
                        // to the gift grid.
                        inputBuffer.delete(0, inputBuffer.length());
                        keywordLayout.setVisibility(View.GONE);
                        giftNumLayout.setVisibility(View.VISIBLE);
                        inputNumText.setText(inputBuffer.toString());
                        break;
                    default:
                        // The five-digit cap keeps the largest entry at 99999, well inside int
                        // range. Typing 1, 3, 1, 4 builds "1314"; a sixth digit is ignored.
                        if (inputBuffer.length() < 5) {
                            inputBuffer.append(keywordInfos.get(arg2).getKeyword());
                            inputNumText.setText(inputBuffer.toString());
                        }
                        break;
                }
            }
        });
    }

    private void setMode(int mode) {
        this.selectedMode = mode;
    }

    /**
     * Puts the dialog back to its starting state: gift panel visible, keypad input cleared,
     * quantity 1 in the default color, mode 0.
     */
    public void reset() {

        giftLayout.setVisibility(View.VISIBLE);
        keywordLayout.setVisibility(View.GONE);
        giftNumLayout.setVisibility(View.GONE);
        inputBuffer.delete(0, inputBuffer.length());
        inputNumText.setText(inputBuffer.toString());
        selectedNumText.setText("1");// 初始值为1

        selectedNumText.setTextColor(context.getResources().getColor(R.color.gift_live_default_text_color));

        setMode(0);

    }

    private void initData() {

        // Builds one count tile per preset. The -1 entry gets the custom label and no description;
        // the others show their number and the description at the same index.
        for (int i = 0; i < countValues.length; i++) {
            GiftCountInfo info = new GiftCountInfo();
            if (countValues[i] == -1) {
                info.setText("自定义");
            } else {
                info.setText(countValues[i] + "");
                info.setDesc(countDescs[i]);
            }
            info.setCount(countValues[i]);
            countInfos.add(info);
        }

        for (int i = 0; i < keywordValues.length; i++) {
            GiftKeywordInfo info = new GiftKeywordInfo();
            info.setKeyword(keywordValues[i]);
            keywordInfos.add(info);
        }

        // The keypad buffer is created here, so the keypad listener and reset only work after
        // initData has run.
        inputBuffer = new StringBuilder();
        inputBuffer.delete(0, inputBuffer.length());

        keywordAdapter = new GiftKeywordAdapter(context, keywordInfos);
        keywordGrid.setAdapter(keywordAdapter);

        setMode(selectedMode);
        numAdapter = new GiftCountAdapter(context, countInfos);
        numGrid.setAdapter(numAdapter);

        // Balances are read from the application's user info once, at construction; setNumText and
        // setFreeNumText update them later.
        numText.setText(app.mUserInfo.getGold() + "");
        freeNumText.setText(app.mUserInfo.getFree_gold() + "");

        // Order matters: the pages must be loaded before the grids are built from them, and the
        // grids must exist before the dots count them.
        loadGiftPages();
        initGiftPager();
        initDots();
    }

    /**
     * Draws one dot per gift page, and only when there is more than one page; a single page hides
     * the dot row. The dot for pageIndex is lit.
     */
    private void initDots() {
        dots = new ArrayList<ImageView>();
        dotLayout.removeAllViews();
        if (gridViews.get(0).size() > 1) {
            dotLayout.setVisibility(View.VISIBLE);
            for (int i = 0; i < gridViews.get(pageIndex).size(); i++) {
                ImageView dotImageView = new ImageView(context);
                dotImageView.setBackgroundResource(R.drawable.dot_light);
                LinearLayout.LayoutParams dotLp = new LinearLayout.LayoutParams(
                        new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                                ViewGroup.LayoutParams.WRAP_CONTENT));
                dotLp.leftMargin = DensityUtils.dip2px(context, 5);
                dotLp.rightMargin = DensityUtils.dip2px(context, 5);
                dotLp.width = DensityUtils.dip2px(context, 6);
                dotLp.height = DensityUtils.dip2px(context, 6);
                dotLayout.addView(dotImageView, dotLp);
                dots.add(dotImageView);
            }
            selectDot(pageIndex);
        } else {
            dotLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Lights the dot at index and darkens the rest; an index outside the dot list darkens them
     * all.
     */
    public void selectDot(int index) {
        for (int i = 0; i < dots.size(); i++) {
            if (index == i) {
                this.dots.get(i).setBackgroundResource(R.drawable.dot_light);
            } else {
                this.dots.get(i).setBackgroundResource(R.drawable.dot_dark);
            }
        }
    }

    /**
     * Builds a nested pager. The outer viewPager holds one wrapper view, and the child pager
     * inside that wrapper pages through the category-0 gift grids. initGridPages(0) must run first
     * because gridViews.get(0) is read below.
     */
    private void initGiftPager() {
        viewPager = (ViewPager) findViewById(R.id.vp_contains);

        LayoutInflater mLi = LayoutInflater.from(context);
        initGridPages(0);
        View llView = mLi.inflate(R.layout.child_viewpager_layout, null);
        ViewPagerLayout mvpl = (ViewPagerLayout) llView.findViewById(R.id.viewPagerLayout);
        ViewPager vpChild = (ViewPager) llView.findViewById(R.id.child_viewpager);
        mvpl.setChild_viewpager(vpChild);
        vpChild.setCurrentItem(0);
        vpChild.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageSelected(int arg0) {
                AppLogger.logInfo("initYiqiData.arg0:" + arg0);
                // Keeps pageIndex in step with the visible gift page, so the dots and onItemClick
                // use the right page.
                pageIndex = arg0;
                selectDot(pageIndex);
            }

            @Override
            public void onPageScrolled(int arg0, float arg1, int arg2) {
            }

            @Override
            public void onPageScrollStateChanged(int arg0) {
            }
        });
        vpChild.setAdapter(new ViewPagerAdapter(gridViews.get(0)));

        pagerViews.add(llView);

        viewPager.setAdapter(new ViewPagerAdapter(pagerViews));

        initKeywordPager();
    }

    /**
     * Resets the outer pager to its first item and attaches a listener that only logs page
     * changes.
     */
    private void initKeywordPager() {

        viewPager.setCurrentItem(0);
        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageSelected(int arg0) {
                AppLogger.logInfo("initdata.arg0:" + arg0);
            }

            @Override
            public void onPageScrolled(int arg0, float arg1, int arg2) {
            }

            @Override
            public void onPageScrollStateChanged(int arg0) {
            }
        });
    }

    /**
     * Creates one five-column transparent GridView for each page of the given category, all
     * sharing this dialog as item listener. The views and adapters are appended as a new entry, so
     * the category's index in gridViews depends on call order.
     */
    private void initGridPages(int type) {
        ArrayList<View> pScroll = new ArrayList<View>();
        ArrayList<GiftAdapter> pAdapter = new ArrayList<GiftAdapter>();
        for (int i = 0; i < giftPages.get(type).size(); i++) {
            GridView gv = new GridView(context);
            GiftAdapter gridAdapter = new GiftAdapter(context, giftPages.get(type).get(i));
            gv.setAdapter(gridAdapter);
            pAdapter.add(gridAdapter);
            gv.setOnItemClickListener(this);
            gv.setNumColumns(5);
            gv.setBackgroundColor(Color.TRANSPARENT);
            gv.setStretchMode(GridView.STRETCH_COLUMN_WIDTH);
            gv.setCacheColorHint(0);
            gv.setSelector(new ColorDrawable(Color.TRANSPARENT));
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            params.addRule(RelativeLayout.CENTER_IN_PARENT);
            gv.setLayoutParams(params);
            gv.setGravity(Gravity.CENTER);
            pScroll.add(gv);
        }
        gridAdapters.add(pAdapter);
        gridViews.add(pScroll);

    }

    /**
     * Refreshes the shared gift cache and appends its pages as the next category; initData calls
     * it once, making that category 0.
     */
    private void loadGiftPages(){
        GiftCache.getInstance().refresh();
        giftPages.add(GiftCache.getInstance().getGiftPages());
    }

    public void setRechargeVisible(boolean visible) {
        rechargeButton.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    public void setNumText(String num) {
        numText.setText(num);
    }

    public void setFreeNumText(String freeNum) {
        freeNumText.setText(freeNum);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // The recharge screen receives the streamer's uid, which requires the context to be a
            // LivePlayerActivity.
            case R.id.bt_recharge:
                Intent intent = new Intent(context, RechargeActivity.class);
                intent.putExtra("live_uid", StringUtils.toInt(((LivePlayerActivity) context).getLiveUid()));
                context.startActivity(intent);
                break;
            case R.id.tv_num_cancel:
                giftNumLayout.setVisibility(View.GONE);
                giftLayout.setVisibility(View.VISIBLE);
                break;
            case R.id.linear_more:
                // The live activity is notified before the preset-count panel replaces the gift
                // grid.
                notifyLiveActivity();
                giftNumLayout.setVisibility(View.VISIBLE);

                giftLayout.setVisibility(View.GONE);
                break;
            case R.id.iv_keyword_sure:
                // With an empty buffer the keypad just closes, and the previous quantity stays in
                // place.
                if (inputBuffer.length() > 0) {
                    int value;
                    try {
                        value = Integer.parseInt(inputBuffer.toString());
                    } catch (Exception e) {
                        value = 1;
                    }
                    // Anything below 2 becomes 1, so "0" or "00" yields a quantity of 1. With the
                    // five-digit cap the parse cannot overflow; the catch still falls back to 1.
                    if (value<= 1) {
                        value = 1;
                    }
                    if(value>1){
                        selectedNumText.setTextColor(context.getResources().getColor(R.color.main_color));
                    }else{
                        selectedNumText.setTextColor(context.getResources().getColor(R.color.gift_live_default_text_color));
                    }
                    selectedNumText.setText(value + "");
                    setMode(2);
                    inputBuffer.delete(0, inputBuffer.length());
                    inputNumText.setText(inputBuffer.toString());
                }
                keywordLayout.setVisibility(View.GONE);
                giftLayout.setVisibility(View.VISIBLE);
                break;
        }
    }

    public void notifyLiveActivity() {
        BaseLiveActivity baseLiveActivity = (BaseLiveActivity) context;
        baseLiveActivity.sendDealingGifts();
    }

    /*
     * 根据输入框获取送出礼品数量
     */
    public int getSelectedCount() {
        // Quantity comes from the displayed text; text that does not parse as an int counts as 1.
        String value = selectedNumText.getText().toString();
        int count;
        try {
            count = Integer.parseInt(value);
        } catch (Exception e) {
            count = 1;
        }
        return count;
    }

    @Override
    public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
        // The gift is looked up as category 0, page pageIndex, tapped position arg2. The source
        // grid arg0 is not used, so this relies on the tapped grid being the current page.
        GiftInfo giftInfo = giftPages.get(0).get(pageIndex).get(arg2);
        ((BaseLiveActivity) context).sendGift(giftInfo, getSelectedCount());
    }
}
