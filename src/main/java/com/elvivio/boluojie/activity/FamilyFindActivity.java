/*
 * Searches families by keyword and shows the results page by page in an XRecyclerView. A keyword
 * passed under KEY_WORD_FAMILY starts a search at once, and pressing Enter in the search box
 * checks the input and starts a new search. loadFamilies moves the page counter (back to 1 for a
 * refresh, plus one for load-more) and requests getFamilyList. showFamilyList then replaces or
 * appends to familyList, the list the adapter reads, and switches between the list and an
 * empty-result status view. If a load-more request fails, the page counter is moved back.
 */
package com.elvivio.boluojie.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jcodecraeer.xrecyclerview.XRecyclerView;
import com.elvivio.boluojie.BaseActivity;
import com.elvivio.boluojie.R;
import com.elvivio.boluojie.entity.FamilyInfo;
import com.elvivio.boluojie.network.API;
import com.elvivio.boluojie.network.RetrofitNetwork;
import com.elvivio.boluojie.network.retrofitmodule.FamilyListModule;
import com.elvivio.boluojie.recycle.adapter.FamilySearchAdapter;
import com.elvivio.boluojie.utils.StringUtils;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;

import org.json.JSONObject;

import rx.android.schedulers.AndroidSchedulers;
import rx.Subscriber;
import rx.schedulers.Schedulers;

public class FamilyFindActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Intent extra key for a starting keyword. A non-blank value fills the search box and starts a
     * search in init.
     */
    public static final String KEY_WORD_FAMILY = "key_word_family";

    private EditText searchEdit;
    private XRecyclerView recyclerView;
    private FamilySearchAdapter adapter;
    private LinearLayoutManager layoutManager;

    //状态提示
    private LinearLayout backLayout;
    private LinearLayout statusLayout;
    private TextView statusText;
    private ImageView statusImage;

    //字段
    private final int refreshType = 1;
    private final int loadMoreType = 2;
    /**
     * The adapter holds this same list, so it is changed in place and followed by
     * notifyDataSetChanged instead of being replaced.
     */
    private ArrayList<FamilyInfo> familyList = new ArrayList<>();
    private String keyWord = "";

    /**
     * 1-based page number of the last page requested.
     */
    private int page = 1;
    public int state = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_family_find);

        keyWord = getIntent().getStringExtra(KEY_WORD_FAMILY);

        initViews();
        initEvents();
        init();
    }

    @Override
    protected void initViews() {
        searchEdit = (EditText) findViewById(R.id.et_find);
        recyclerView = (XRecyclerView) findViewById(R.id.recycler_view);

        backLayout = (LinearLayout) findViewById(R.id.linear_back);
        statusLayout = (LinearLayout) findViewById(R.id.linear_status);
        statusText = (TextView) findViewById(R.id.tv_status);
        statusImage = (ImageView) findViewById(R.id.iv_status);
    }

    @Override
    protected void initEvents() {
        recyclerView.setLoadingListener(new XRecyclerView.LoadingListener() {
            // Left empty because pull-to-refresh is turned off in init. New searches come only
            // from Enter or the starting keyword.
            @Override
            public void onRefresh() {

            }

            @Override
            public void onLoadMore() {
                loadFamilies(loadMoreType);
            }
        });

        recyclerView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (v == recyclerView) {
                    // Hides the keyboard when a touch lands on the list. Returning false lets the
                    // list still scroll and handle clicks.
                    if (event.getAction() == MotionEvent.ACTION_DOWN
                            && getCurrentFocus() != null) {
                        hideKeyboard();
                    }
                }
                return false;
            }
        });

        searchEdit.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Acts only on the key-down half of Enter. Returning false lets the key event
                // carry on to the EditText.
                if (keyCode == KeyEvent.KEYCODE_ENTER
                        && event.getAction() == KeyEvent.ACTION_DOWN) {
                    ((InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE))
                            .hideSoftInputFromWindow(getCurrentFocus()
                                            .getWindowToken(),
                                    InputMethodManager.HIDE_NOT_ALWAYS);

                    boolean isValidate = validateKeyWord();
                    if (isValidate) {
                        loadFamilies(refreshType);
                    }
                }
                return false;
            }
        });

        backLayout.setOnClickListener(this);
    }

    @Override
    protected void init() {
        recyclerView.setPullRefreshEnabled(false);
        recyclerView.setLaodingMoreProgressStyle(7);

        adapter = new FamilySearchAdapter(this, familyList, mApplication);
        layoutManager = new LinearLayoutManager(this);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(adapter);

        // Puts the cursor after the preset keyword and runs the first search without waiting for
        // Enter.
        if (!StringUtils.isBlank(keyWord)) {
            searchEdit.setText(keyWord);
            searchEdit.setSelection(keyWord.length());

            loadFamilies(refreshType);
        }
    }

    @Override
    protected void onDataRecv(JSONObject jsonObj, int taskId) {

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode,
                data);
    }

    /**
     * A refresh resets page to 1. A load-more increments it first: from page 3 it requests 4, and
     * if that fails onError moves it back to 3 so the next attempt asks for page 4 again.
     */
    private void loadFamilies(final int type) {
        switch (type) {
            case refreshType:
                page = 1;
                break;
            case loadMoreType:
                ++page;
                break;
        }
        RetrofitNetwork.retrofitAPI.create(API.UserApi.class)
                .getFamilyList(page, keyWord)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<FamilyListModule>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        if (type == loadMoreType) {
                            --page;
                        }
                        // Both indicators are stopped because the same error path serves refresh
                        // and load-more.
                        recyclerView.loadMoreComplete();
                        recyclerView.refreshComplete();
                        showCustomToast("加载失败，请重试");
                    }

                    @Override
                    public void onNext(FamilyListModule module) {
                        handleFamilyList(module);
                    }

                    // isCorrectRet comes from the base class. A response it rejects changes
                    // neither the list nor the page counter's state on screen.
                    public void handleFamilyList(FamilyListModule module){
                        if(isCorrectRet(module)){
                            showFamilyList(module, type);
                        }
                    }
                });

    }

    /**
     * Trims the input, so "  abc " is stored as "abc". Blank input shows a prompt and keeps the
     * previous keyword.
     */
    private boolean validateKeyWord() {
        if (TextUtils.isEmpty(searchEdit.getText().toString().trim())) {
            showCustomToast("请输入文字");
            return false;
        } else {
            keyWord = searchEdit.getText().toString().trim();
            return true;
        }
    }

    /**
     * A refresh clears the old results before adding the new page. A load-more only appends. The
     * status view shows only when the whole list is empty, so an empty later page keeps the
     * earlier results visible.
     */
    private void showFamilyList(FamilyListModule module, int type) {
        ArrayList<FamilyInfo> data = module.getList();

        if (type == refreshType) {
            familyList.clear();
        }
        for (FamilyInfo info : data) {
            familyList.add(info);
        }

        if (familyList.size() == 0) {
            statusLayout.setVisibility(View.VISIBLE);
            recyclerView.setVisibility(View.GONE);
            statusText.setText("没有搜到任何结果哦");
        } else {
            statusLayout.setVisibility(View.GONE);
            recyclerView.setVisibility(View.VISIBLE);
        }

        recyclerView.loadMoreComplete();
        recyclerView.refreshComplete();
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.linear_back:
                hideKeyboard();
                finish();
                break;
        }
    }
    /**
     * Hides the soft keyboard from whichever view currently has focus.
     */
    protected void hideKeyboard(){
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        if(imm != null){
            imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(),
                    InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    /**
     * Pairs Umeng's onResume and onPause calls to time this screen's sessions for analytics.
     */
    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

}
