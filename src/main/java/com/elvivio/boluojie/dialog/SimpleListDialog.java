/*
 * Shows a list inside the shared dialog shell: the caller supplies an adapter and a selection
 * listener, and a tap reports the row position and closes the dialog. The list's height can be
 * capped to a number of rows, and the cap is recomputed whenever the adapter or the cap changes.
 */
package com.elvivio.boluojie.dialog;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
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
	private int maxVisibleItems;

	public SimpleListDialog(Context context) {
		super(context, 0);
		setContentLayout(R.layout.include_dialog_simplelist);

		listView = (ListView) findViewById(R.id.dialog_simplelist_list);
		listView.setOnItemClickListener(this);
	}

	public void setAdapter(BaseAdapter adapter) {
		this.adapter = adapter;
		if (this.adapter != null) {
			listView.setAdapter(this.adapter);
			limitListHeight();
		}
	}

	/**
	 * Caps the list at this many rows; a longer list scrolls. It may be called before or after
	 * setAdapter.
	 */
	public void setMaxVisibleItems(int count) {
		this.maxVisibleItems = count;
		limitListHeight();
	}

	private void limitListHeight() {
		// Nothing changes when no cap is set or the list already fits, for example 4 rows under a
		// cap of 5.
		if (adapter == null || maxVisibleItems <= 0 || adapter.getCount() <= maxVisibleItems) {
			return;
		}
		// Only the first row is measured, so the cap assumes that all rows have the same height.
		View row = adapter.getView(0, null, listView);
		row.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
				View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
		ViewGroup.LayoutParams params = listView.getLayoutParams();
		if (params != null) {
			// Example: 48 px rows, 1 px dividers and a cap of 5 give (48 + 1) * 5 = 245 px.
			params.height = (row.getMeasuredHeight() + listView.getDividerHeight()) * maxVisibleItems;
			listView.setLayoutParams(params);
		}
	}

	public void notifyDataSetChanged() {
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
		// Without a listener, a tap neither reports the position nor dismisses the dialog.
		if (listener != null) {
			listener.onItemSelected(position);
			dismiss();
		}
	}

	public interface OnItemSelectListener {
		void onItemSelected(int position);
	}

}
