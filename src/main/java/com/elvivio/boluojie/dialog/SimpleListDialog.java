package com.elvivio.boluojie.dialog;

import android.content.Context;
import android.view.View;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;

import com.elvivio.boluojie.GenericDialog;
import com.elvivio.boluojie.R;

/**
 * @description: 封装一个带有列表的对话框
 */

public class SimpleListDialog extends GenericDialog implements
		AdapterView.OnItemClickListener {

	private ListView listView;
	private BaseAdapter adapter;
	private OnItemSelectListener listener;

	public SimpleListDialog(Context context) {
		super(context, 0);
		setContentLayout(R.layout.include_dialog_simplelist);

		listView = (ListView) findViewById(R.id.dialog_simplelist_list);
		listView.setOnItemClickListener(this);
	}

	/**
	 * Passing null stores null but leaves the adapter the list already has.
	 */
	public void setAdapter(BaseAdapter adapter) {
		this.adapter = adapter;
		if (this.adapter != null) {
			listView.setAdapter(this.adapter);
		}
	}

	/**
	 * Only refreshes the adapter. Call it after changing the adapter's data.
	 */
	public void bindViews() {
		if (adapter != null) {
			adapter.notifyDataSetChanged();
		}
	}

	public void setOnItemSelectListener(OnItemSelectListener listener) {
		this.listener = listener;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// Without a listener, a click neither notifies anyone nor closes the dialog.
		if (listener != null) {
			listener.onItemSelected(position);
			dismiss();
		}
	}

	public interface OnItemSelectListener {
		void onItemSelected(int position);
	}

}
