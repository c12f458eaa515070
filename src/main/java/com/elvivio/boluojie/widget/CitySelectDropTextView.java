/*
 * A text view that, when tapped, opens a full-screen popup with linked province and city wheels.
 * Callers set the data with setDataBindle and the starting pair with setCurrentDistance before
 * calling initPopup. initPopup builds both wheel adapters from CityListManager, selects the
 * starting items and wires up the clicks. Changing the province rebuilds the city wheel for that
 * province. Confirming calls the CitySelectListener and closes the popup; getProvince and getCity
 * read the wheels' current positions.
 */
package com.elvivio.boluojie.widget;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.elvivio.boluojie.R;
import com.elvivio.boluojie.entity.CityInfo;
import com.elvivio.boluojie.util.AppLogger;
import com.elvivio.boluojie.utils.CityListManager;
import com.elvivio.boluojie.widget.horizontalwheel.AbstractWheel;
import com.elvivio.boluojie.widget.horizontalwheel.ArrayWheelAdapter;
import com.elvivio.boluojie.widget.horizontalwheel.OnWheelChangedListener;
import com.elvivio.boluojie.widget.horizontalwheel.OnWheelScrollListener;

import java.util.List;

public class CitySelectDropTextView extends TextView implements View.OnClickListener{

	private Context context ;
	private PopupWindow popupWindow ;
	private View popupView ;
	private FrameLayout rootLayout ;
	private AbstractWheel provinceWheel ;
	private AbstractWheel cityWheel ;
	private ArrayWheelAdapter<String> provinceAdapter ;
	private ArrayWheelAdapter<String> cityAdapter ;
	//滚动条的状态
	private boolean scrolling ;
	private TextView sureButton ;
	private TextView cancelButton ;
	private CitySelectListener citySelectListener;
	private List<CityInfo> cityData ;
	private String province ,city;

	public CitySelectDropTextView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.context = context ;
	}

	public CitySelectDropTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context ;
	}


	public CitySelectDropTextView(Context context) {
		super(context);
		this.context = context ;
	}
	
	public void setCitySelect(CitySelectListener select){
		citySelectListener = select ;
	}

	public void setDataBindle(List<CityInfo> data){
		cityData = data ;
	}

	public void setCurrentDistance(String provice,String city){
		this.province = provice ;
		this.city = city ;
	}

	/**
	 * Must run before the view is first tapped, because onClick uses popupWindow. It must also run
	 * after the data and current province are set, because the adapters and starting indexes come
	 * from them.
	 */
	public void initPopup(){
		popupView = LayoutInflater.from(context).inflate(R.layout.select_city_layout, null);
		rootLayout = (FrameLayout) popupView.findViewById(R.id.fl_root);
		provinceWheel = (AbstractWheel) popupView.findViewById(R.id.provice);
		cityWheel = (AbstractWheel) popupView.findViewById(R.id.city);
		cancelButton = (TextView) popupView.findViewById(R.id.tv_cancel);
		sureButton = (TextView) popupView.findViewById(R.id.tv_sure);
		cancelButton.setOnClickListener(this);
		sureButton.setOnClickListener(this);
		//初始化省份
		provinceAdapter = new ArrayWheelAdapter<String>(context, CityListManager.getInstance().getProvinces(cityData).toArray( 
				new String[CityListManager.getInstance().getProvinces(cityData).size()]));
		provinceAdapter.setItemResource(R.layout.select_city_item);
		provinceAdapter.setItemTextResource(R.id.text);
		provinceWheel.setViewAdapter(provinceAdapter);

		//初始化城市
		cityAdapter = new ArrayWheelAdapter<String>(context, CityListManager.getInstance().getCities(province, cityData).toArray( 
				new String[CityListManager.getInstance().getCities(province, cityData).size()]));
		AppLogger.logInfo("mcitysize---->"+CityListManager.getInstance().getCities(province, cityData).size());
		AppLogger.logInfo("mprovicesize---->"+CityListManager.getInstance().getProvinces(cityData).size());
		cityAdapter.setItemResource(R.layout.select_city_item);
		cityAdapter.setItemTextResource(R.id.text);
		cityWheel.setViewAdapter(cityAdapter);
		provinceWheel.setVisibleItems(5);
		//设置默认
		provinceWheel.setCurrentItem(CityListManager.getInstance().indexOfProvince(province));
		cityWheel.setVisibleItems(5);
		cityWheel.setCurrentItem(CityListManager.getInstance().indexOfCity(province, city));
		popupWindow = new PopupWindow(popupView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		// Uses a transparent background. The popup covers the whole screen, and taps on fl_root
		// outside the wheels dismiss it.
		popupWindow.setBackgroundDrawable(new ColorDrawable(0));
		popupWindow.setFocusable(true);
		popupWindow.setTouchable(true);
		rootLayout.setOnClickListener(this);
		this.setOnClickListener(this);

		provinceWheel.addChangingListener(new OnWheelChangedListener() {

			@Override
			public void onChanged(AbstractWheel wheel, int oldValue, int newValue) {
				// While the province wheel is being dragged, intermediate changes are skipped; the
				// scrolling listener rebuilds the city list once the drag ends.
				if (!scrolling) {
					String[] cityArray = CityListManager.getInstance().getCities(CityListManager.getInstance().getProvinces(cityData).get(newValue),cityData).toArray( 
							new String[CityListManager.getInstance().getCities(CityListManager.getInstance().getProvinces(cityData).get(newValue),cityData).size()]);
					updateCityWheel(cityArray);
				}
			}
		});

		provinceWheel.addScrollingListener(new OnWheelScrollListener() {

			@Override
			public void onScrollingStarted(AbstractWheel wheel) {
				scrolling = true;
			}

			@Override
			public void onScrollingFinished(AbstractWheel wheel) {
				scrolling = false;
				// Uses the wheel's settled position rather than the last change event, so the city
				// list matches the province on display.
				String[] cityArray = CityListManager.getInstance().getCities(CityListManager.getInstance().getProvinces(cityData).get(provinceWheel.getCurrentItem()),cityData).toArray( 
						new String[CityListManager.getInstance().getCities(CityListManager.getInstance().getProvinces(cityData).get(provinceWheel.getCurrentItem()),cityData).size()]);
				updateCityWheel(cityArray);
			}
		});
	}

	private void updateCityWheel(String[] cities) {
		cityAdapter = new ArrayWheelAdapter<String>(context, cities);
		AppLogger.logInfo("citysize--->"+cities.length);
		cityAdapter.setItemResource(R.layout.select_city_item);
		cityAdapter.setItemTextResource(R.id.text);
		cityWheel.setViewAdapter(cityAdapter);
		// Always resets to the first city, so a province change never leaves an old index past the
		// end of a shorter list.
		cityWheel.setCurrentItem(0);
	}
	
	public String getProvince(){
		// Also stores the selection in the field that getCity reads. Call this first, so the city
		// list comes from the selected province.
		province = CityListManager.getInstance().getProvinces(cityData).get(provinceWheel.getCurrentItem()) ;
		return province;
	}

	public String getCity(){
		city = CityListManager.getInstance().getCities(province,cityData).get(cityWheel.getCurrentItem()) ;
		return city ;
	}

	@Override
	public void onClick(View v) {
		// These checks are separate ifs. A click on this view toggles the popup, while the ids
		// below belong to the popup's buttons and background.
		if(v == this){
			if(popupWindow.isShowing() && popupWindow != null){
				popupWindow.dismiss();
			}else{
				popupWindow.showAtLocation(this, Gravity.BOTTOM, 0, 0);
			}
		}
		if(v.getId() == R.id.tv_cancel){
			popupWindow.dismiss();
		}
		if(v.getId() == R.id.tv_sure){
			// The listener is called while the popup is still showing. It must be set through
			// setCitySelect before the user confirms.
			citySelectListener.onCitySelected();
			popupWindow.dismiss();
		}
		if(v.getId() == R.id.fl_root){
			popupWindow.dismiss(); 
		}
	}

	
	public static interface CitySelectListener {

		public void onCitySelected();
	}

}
