/*
 * Lets the user type a keyword and start a search for either people or families. The search type
 * drop-down sets searchType, and the is_family extra preselects family. Pressing Enter in the text
 * box hides the keyboard, validates the trimmed input, and opens FamilyFindActivity with
 * key_word_family or UserFindActivity with key_word_user. The right title button, labelled cancel,
 * hides the keyboard and closes the screen.
 */
package com.elvivio.boluojie.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.TextView;

import com.elvivio.boluojie.BaseActivity;
import com.elvivio.boluojie.R;
import com.elvivio.boluojie.widget.DropTextView;
import com.umeng.analytics.MobclickAgent;

import org.json.JSONObject;

/**
 * 准备查找用户
 */
public class ReadyFindActivity extends BaseActivity implements View.OnClickListener {

    private EditText searchEditText;// 用户名输入框
    /**
     * Trimmed text saved by validateInput; it changes only when the input is not blank.
     */
    private String keyword = ""; // 用户名
    private DropTextView searchTypeView;
    private final String[] searchTypeNames = {"找人", "家族" };
    /**
     * Index into searchTypeNames, where 1 means family and any other value searches users.
     */
    private int searchType = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_find_ready);
        initViews();
        initEvents();
        init();
    }

    @Override
    protected void initViews() {
        searchTypeView = (DropTextView)findViewById(R.id.droptv_search_type);
        searchEditText = (EditText) findViewById(R.id.et_find);

        // The title views are looked up in this screen's own layout, and the right one is
        // relabelled as cancel.
        mTvTitleLeft = (TextView) findViewById(R.id.tv_title_left);
        mTvTitleRight = (TextView) findViewById(R.id.tv_title_right);
        mTvTitleRight.setText("取消");

        searchTypeView.setPopupData(this, searchTypeNames, new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                searchType = position;
                searchTypeView.setText(searchTypeNames[position]);

            }
        });
        // Starts on the people option.
        searchTypeView.setSelectIndex(0);
    }

    @Override
    protected void initEvents() {
        searchEditText.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // 按回车键时开始查找
                if (keyCode == KeyEvent.KEYCODE_ENTER && event.getAction() == KeyEvent.ACTION_DOWN) {
                    // Checking ACTION_DOWN only keeps one Enter press, which also sends ACTION_UP,
                    // from starting two searches.
                    InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(),
                            InputMethodManager.HIDE_NOT_ALWAYS);
                    if (!validateInput()) {
                        return false;
                    }

                    Intent intent = null;
                    if ( searchType == 1 ) {
                        intent = new Intent(ReadyFindActivity.this, FamilyFindActivity.class);
                        intent.putExtra("key_word_family", keyword);
                    } else {
                        intent = new Intent(ReadyFindActivity.this, UserFindActivity.class);
                        intent.putExtra("key_word_user", keyword);
                    }
                    startActivity(intent);
                }

                // Returning false in every case lets the key event go on to the text box's normal
                // handling.
                return false;
            }
        });

        mTvTitleRight.setOnClickListener(this);
    }

    @Override
    protected void init() {
        // A missing extra reads as false, so the people search stays selected.
        boolean isFamily = getIntent().getBooleanExtra("is_family", false);

        // 如果查找家族
        if ( isFamily == true ) {
            // 选择类型-家族
            searchTypeView.setText(searchTypeNames[1]);
            searchType = 1;
            searchTypeView.setSelectIndex(1);
        }
    }

    // 验证数据
    private boolean validateInput() {
        // For example, "  abc " stores "abc" and passes, while blank or whitespace-only text shows
        // a toast and fails, keeping the previous keyword.
        boolean isOk = true;
        if (TextUtils.isEmpty(searchEditText.getText().toString().trim())) {
            showCustomToast("请输入文字");
            isOk = false;
        } else {
            keyword = searchEditText.getText().toString().trim();
        }

        return isOk;
    }

    @Override
    protected void onDataRecv(JSONObject jsonObj, int iCode) {

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_title_right:
                hideKeyboard();
                finish();
                break;
            case R.id.tv_title_left:
                finish();
                break;
            default:
                break;
        }
    }

    /**
     * Hides the soft keyboard for whichever view currently holds focus.
     */
    protected void hideKeyboard() {
        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        if (null != imm)
            imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reports page start and end to the analytics agent.
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }
}
