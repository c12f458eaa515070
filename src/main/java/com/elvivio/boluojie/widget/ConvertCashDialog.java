/*
 * Dialog that tells the user whether converting to cash is possible. It picks an icon and a
 * message once, in the constructor, from the amount passed in.
 */
package com.elvivio.boluojie.widget;

import android.app.Dialog;
import android.content.Context;
import android.widget.ImageView;
import android.widget.TextView;

import com.elvivio.boluojie.BaseApplication;
import com.elvivio.boluojie.R;

public class ConvertCashDialog extends Dialog{
	
	private TextView messageText;
	private ImageView iconView;
	
	private Context context;
	private BaseApplication app;
	private double amount;
	
	public ConvertCashDialog(Context context, BaseApplication app, double amount) {
		super(context, R.style.MyDialog);
		setContentView(R.layout.dialog_convert_cash);
		this.context = context;
		this.app = app;
		this.amount = amount;
		bindViews();
		setListeners();
		showStatus();
	}
	
	private void bindViews(){
		messageText = (TextView)findViewById(R.id.tv_text);
		iconView = (ImageView)findViewById(R.id.iv_image);
	}
	
	private void setListeners(){
		
	}
	
	private void showStatus(){
		// The threshold is inclusive: 100 shows the allowed icon and text, and 99.99 shows the
		// refused ones. The check never runs again, because amount is fixed at construction.
		if(amount >= 100){
			iconView.setBackgroundResource(R.drawable.ic_convert_cash_can);
			messageText.setText(context.getResources().getString(R.string.convert_cash_can));
		}else{
			iconView.setBackgroundResource(R.drawable.ic_convert_cash_cannot);
			messageText.setText(context.getResources().getString(R.string.convert_cash_cannot));
		}
	}
}
