package com.elvivio.boluojie.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;

import com.elvivio.boluojie.BaseActivity;
import com.elvivio.boluojie.R;
import com.elvivio.boluojie.adapter.ToolAdapter;
import com.elvivio.boluojie.entity.MessageInfo;
import com.elvivio.boluojie.entity.ToolInfo;
import com.elvivio.boluojie.widget.UseToolDialog;

import java.util.ArrayList;

import org.json.JSONObject;

/**
 * Picks a tool (the preload's tool list) and a count to give. A tap opens UseToolDialog, which
 * reads activeInfo (the activity a date card goes with, the optional "active" extra) and self's
 * gold. The choice goes back to the caller as RESULT_OK with "tool_id", "count" and the tool
 * ("tool").
 */
public class ToolActivity extends BaseActivity implements AdapterView.OnItemClickListener {
	/**
	 * The selected activity; null when none (UseToolDialog then shows "我的活动").
	 */
	public MessageInfo activeInfo;
	private GridView gridView;
	private ArrayList<ToolInfo> tools = new ArrayList<ToolInfo>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_tool);
		initTitle("道具");
		initViews();
		initEvents();
		init();
	}

	@Override
	protected void initViews() {
		gridView = (GridView) findViewById(R.id.gv_tool);
	}

	@Override
	protected void initEvents() {
		gridView.setOnItemClickListener(this);
	}

	@Override
	protected void init() {
		activeInfo = (MessageInfo) getIntent().getSerializableExtra("active");
		if (mApplication.mPreload != null && mApplication.mPreload.getTool() != null) {
			tools.addAll(mApplication.mPreload.getTool());
		}
		gridView.setAdapter(new ToolAdapter(this, tools));
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		final ToolInfo tool = tools.get(position);
		UseToolDialog dialog = new UseToolDialog(this, tool);
		dialog.setListener(new UseToolDialog.OnGiftSendListener() {
			@Override
			public void onSend(int count) {
				Intent data = new Intent();
				data.putExtra("tool_id", tool.getId());
				data.putExtra("count", count);
				data.putExtra("tool", tool);
				setResult(RESULT_OK, data);
				finish();
			}
		});
		dialog.show();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Back from RechargeActivity (UseToolDialog's "去充值"): the gold may have changed.
		if (requestCode == 1) {
			getSelf();
		}
	}

	@Override
	protected void onDataRecv(JSONObject jsonObj, int iCode) {
	}
}
