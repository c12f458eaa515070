/*
 * Dialog listing car price entries in a vertical RecyclerView, with a close button that dismisses
 * it. The adapter is built around the carPrices list at construction, so the list shows empty
 * until setPrices refills that same list and tells the adapter to redraw.
 */
package com.elvivio.boluojie.widget;

import android.app.Dialog;
import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.elvivio.boluojie.BaseApplication;
import com.elvivio.boluojie.R;
import com.elvivio.boluojie.entity.CarPriceInfo;
import com.elvivio.boluojie.recycle.adapter.CarBuyAdapter;

import java.util.ArrayList;
import java.util.List;

public class CarBuyDialog extends Dialog implements View.OnClickListener{
	
	private RecyclerView recyclerView;
	private CarBuyAdapter adapter;
	private LinearLayoutManager layoutManager;
	private View closeButton;
	
	private Context context;
	private ArrayList<CarPriceInfo> carPrices = new ArrayList<CarPriceInfo>();
	private BaseApplication app;
	
	public CarBuyDialog(Context context, BaseApplication app) {
		super(context, R.style.MyDialog);
		setContentView(R.layout.dialog_car_buy);
		this.context = context;
		this.app = app;
		bindViews();
		setListeners();
		setupList();
	}
	
	private void bindViews(){
		recyclerView = (RecyclerView)findViewById(R.id.recycler_view);
		closeButton = findViewById(R.id.iv_close);
	}
	
	private void setListeners(){
		closeButton.setOnClickListener(this);
	}
	
	private void setupList(){
		adapter = new CarBuyAdapter(context,carPrices,app);
		layoutManager = new LinearLayoutManager(context);
		// 1 is LinearLayoutManager.VERTICAL.
		layoutManager.setOrientation(1);
		recyclerView.setLayoutManager(layoutManager);
		recyclerView.setAdapter(adapter);
	}
	
	/**
	 * Clears the list before copying, so each call replaces the shown entries instead of adding to
	 * them. An empty list leaves the dialog blank, and a null list throws NullPointerException in
	 * the loop.
	 */
	public void setPrices(List<CarPriceInfo> list,String uid){
		carPrices.clear();
		for (CarPriceInfo carPriceInfo : list) {
			carPrices.add(carPriceInfo);
		}
		adapter.notifyDataSetChanged();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_close:
			dismiss();
			break;

		default:
			break;
		}
	}
}
