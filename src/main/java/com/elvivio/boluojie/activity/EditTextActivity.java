/*
 * Provides a text editor that other screens open with extras for a starting text, a character
 * limit, a title and an optional tag mode, and that returns the edited text in a "result" extra.
 * init reads the extras, fills the optional tag list, seeds the field and the counter, and wires
 * Enter to the title-bar save button. onTextChanged keeps the character counter in step with every
 * edit. onClick trims the text and picks the result code from the title string, so callers tell
 * fields apart by result code rather than by request code.
 */
package com.elvivio.boluojie.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import com.elvivio.boluojie.BaseActivity;
import com.elvivio.boluojie.R;
import com.elvivio.boluojie.entity.TagInfo;
import com.elvivio.boluojie.utils.ActiveTagCache;
import com.elvivio.boluojie.widget.TagListView;
import com.elvivio.boluojie.widget.TagView;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class EditTextActivity extends BaseActivity implements TextWatcher,
		View.OnClickListener {
	private EditText editInput;
	private TextView countText;
	private String defaultText;
	// 最大字数
	private int maxLength;
	// 剩余多少个
	private int remainingCount;
	private String titleText;
	// 所输入的内容
	private String inputText;
	// 是否显示可选的标签
	private int tagMode;
	private TagListView tagListView;
	private int categoryId;
	private List<TagInfo> tagList = new ArrayList<TagInfo>();
	/**
	 * Seventeen fixed tags offered in tag mode 2; each array index becomes that tag's id.
	 */
	private final String[] presetTags = { "泡吧", "唱歌", "摄影", "游泳", "羽毛球", "烹饪美食",
			"瑜伽", "弹钢琴", "舞蹈", "美甲", "化妆", "造型设计", "健身", "钓鱼", "高尔夫球", "户外探险",
			"股票投资" };

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_edittext);
		// Views are looked up before listeners are attached to them, and init runs last because
		// its setText already fires the text listener.
		initTitle();
		initViews();
		initEvents();
		init();
	}

	@Override
	protected void onDataRecv(JSONObject jsonObj, int iCode) {
	}

	@Override
	protected void initViews() {
		countText = (TextView) findViewById(R.id.tv_number);
		editInput = (EditText) findViewById(R.id.et_input);
	}

	@Override
	protected void initEvents() {
		editInput.addTextChangedListener(this);
		mTvTitleRight.setOnClickListener(this);
	}

	@Override
	protected void init() {
		defaultText = getIntent().getStringExtra("default");
		// Read before the default text is set, because setText below fires onTextChanged, which
		// compares against maxLength.
		maxLength = getIntent().getIntExtra("number", 0);
		titleText = getIntent().getStringExtra("title");
		tagMode = getIntent().getIntExtra("tag", 0);
		categoryId = getIntent().getIntExtra("category_id", 0);

		// 我们业务的标签
		if (tagMode == 1) {
			tagListView = (TagListView) findViewById(R.id.tagview);

			tagListView.setTags(ActiveTagCache.getInstance()
					.getTagsByCategory(categoryId, mApplication));
			tagListView
					.setOnTagClickListener(new TagListView.OnTagClickListener() {
						@Override
						public void onTagClick(TagView view, TagInfo tagInfo) {
							// Picking a tag replaces the whole field rather than appending to it,
							// and the cursor moves to its end.
							editInput.setText(tagInfo.getTag());
							editInput.setSelection(tagInfo.getTag().length());
						}
					});
		}

		// 支持预切的标签
		if (tagMode == 2) {
			tagListView = (TagListView) findViewById(R.id.tagview);
			for (int i = 0; i < presetTags.length; i++) {
				TagInfo tagInfo = new TagInfo();
				tagInfo.setId(i);
				tagInfo.setIs_checked(true);
				tagInfo.setTag(presetTags[i]);
				tagList.add(tagInfo);
			}
			tagListView.setTags(tagList);

			tagListView
					.setOnTagClickListener(new TagListView.OnTagClickListener() {
						@Override
						public void onTagClick(TagView view, TagInfo tagInfo) {
							editInput.setText(tagInfo.getTag());
							editInput.setSelection(tagInfo.getTag().length());
						}
					});

		}

		editInput.setText(defaultText);
		// The filter is added after the default text is in place, so it limits later edits but
		// does not cut the default itself.
		editInput.setFilters(new InputFilter[] { new InputFilter.LengthFilter(
				maxLength) });
		editInput.setSelection(defaultText.length());
		// 重写EditText的回车键事件
		editInput.setOnKeyListener(new View.OnKeyListener() {
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				// Enter on key-down hides the keyboard and triggers the same save path as the
				// title-bar button; returning false still lets the EditText handle the key itself.
				if (keyCode == KeyEvent.KEYCODE_ENTER
						&& event.getAction() == KeyEvent.ACTION_DOWN) {
					InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(getCurrentFocus()
							.getWindowToken(),
							InputMethodManager.HIDE_NOT_ALWAYS);
					mTvTitleRight.performClick();
				}
				return false;
			}
		});

		// Example: maxLength 8 and a three-character default give the counter "5/8".
		remainingCount = defaultText.length();
		remainingCount = maxLength - remainingCount;
		countText.setText(remainingCount + "/" + maxLength);

		mTvTitleCenter.setText(titleText);
		mTvTitleRight.setText("保存");
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		// 将输入的内容转换为字符串
		inputText = editInput.getText().toString();
		// Within the limit the counter shows the characters left in the divider colour; beyond it,
		// it turns red and shows the excess with a minus sign, e.g. ten characters against a limit
		// of 8 give "-2/8".
		remainingCount = inputText.length();
		// 字数在允许范围内，计数器显示为剩余多少个
		if (remainingCount <= maxLength) {
			remainingCount = maxLength - remainingCount;
			countText.setTextColor(getResources().getColor(
					R.color.action_bar_divider));
			countText.setText(remainingCount + "/" + maxLength);
		}
		// 字符数超出范围，计数器显示为已经超出多少个，标记为负数
		else {
			remainingCount = remainingCount - maxLength;
			countText.setTextColor(0xffff0000);
			countText.setText("-" + remainingCount + "/" + maxLength);
		}
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {
	}

	@Override
	public void afterTextChanged(Editable s) {
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		// 右上角按钮
		case R.id.tv_title_right: {
			// Trimmed before returning, so surrounding spaces never reach the caller.
			inputText = editInput.getText().toString().trim();
			Intent intent = new Intent();
			intent.putExtra("result", inputText);
			
			// The title decides the result code; a title not listed here sets no result, so the
			// caller receives the default cancelled result.
			switch (titleText) {
			//昵称输入
			case "昵称":
				// An empty nickname sets no result code, leaving the caller with the default
				// cancelled result while the screen still closes.
				if (!TextUtils.isEmpty(inputText)) {
					setResult(7000, intent);
				}
				break;
				//自我评价
			case "自我评价":
				setResult(7001, intent);
				break;
				//兴趣爱好
			case "兴趣爱好":
				setResult(7003, intent);
				break;
				//常出没地
			case "常出没地":
				setResult(7004, intent);
				break;
				//群组名称
			case "群名称":
				setResult(7005, intent);
				break;
				//群简介
			case "群介绍":
				setResult(7006, intent);
				break;
				//活动名字
			case "活动名字":
				setResult(1001, intent);
				break;
				//活动地址
			case "活动地址":
				setResult(1002, intent);
				break;
				//家族名称
			case "家族名称":
				setResult(2001, intent);
				break;
				//家族宣言
			case "家族宣言":
				setResult(2002, intent);
				break;
				//家族公告
			case "家族公告":
				setResult(2003, intent);
				break;
				//验证手机号
			case "验证手机号":
				setResult(2004, intent);
				break;
				//验证银行卡
			case "验证银行卡":
				setResult(2005, intent);
				break;
			}
			finish();
			break;
		}
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// MobclickAgent session tracking, paired with the onPause call below.
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

}
