/*
 * Presents a two-page car center: a pager of purchasable cars and owned cars, with a sliding tab
 * strip over it and a shared buy dialog. The fragments list fixes the page order, and the code
 * below relies on index 1 being the owned-cars page. The public methods open the buy dialog or a
 * message, run uninstall, install and renew actions, and buy a car after a gold check. Each
 * network call subscribes on the IO scheduler and observes on the main thread, so the success
 * handlers can touch views and fragments directly. A successful reply refreshes the owned-cars
 * page, either with the returned list or by asking it to reload.
 */
package com.elvivio.boluojie.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.elvivio.boluojie.BaseActivity;
import com.elvivio.boluojie.BaseFragment;
import com.elvivio.boluojie.R;
import com.elvivio.boluojie.adapter.TabFragmentPageAdapter;
import com.elvivio.boluojie.util.Prefs;
import com.elvivio.boluojie.entity.CarPriceInfo;
import com.elvivio.boluojie.fragment.CarPriceFragment;
import com.elvivio.boluojie.fragment.UserCarFragment;
import com.elvivio.boluojie.network.API;
import com.elvivio.boluojie.network.RetrofitNetwork;
import com.elvivio.boluojie.network.retrofitmodule.BaseSelfModule;
import com.elvivio.boluojie.network.retrofitmodule.CarInfoModule;
import com.elvivio.boluojie.network.retrofitmodule.UserCarModule;
import com.elvivio.boluojie.utils.MessageUtils;
import com.elvivio.boluojie.utils.DensityUtils;
import com.elvivio.boluojie.widget.PagerSlidingTabStrip;
import com.elvivio.boluojie.widget.CustomAlertDialog;
import com.elvivio.boluojie.widget.CarBuyDialog;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

import rx.schedulers.Schedulers;
import rx.Subscriber;

/**
 * 座驾中心
 *
 */
public class CarCenterActivity extends BaseActivity implements ViewPager.OnPageChangeListener {
	private View titleLeft;
	private PagerSlidingTabStrip tabStrip;//顶部可滑动标签
	private ViewPager viewPager;//滑动主体
	/**
	 * Created on first use and then reused, so its window setup runs only once per activity.
	 */
	private CarBuyDialog buyDialog;//购买座驾弹窗
	
	/**
	 * Page order matters: index 0 is the purchasable page and index 1 the owned page, which is
	 * cast to UserCarFragment when refreshing.
	 */
	private List<BaseFragment> fragments = new ArrayList<BaseFragment>();//Fragment集合
	private int pendingTab;
	/**
	 * Indexed in step with fragments; the same string serves as the tab label and as the analytics
	 * label in onPageSelected.
	 */
	private String[] tabTitles = new String[]{"可购买","已购买"};//tab标签
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_car);
		// Must run first: initViews fills fragments and looks up the views that initEvents and
		// init then use.
		initViews();
		initEvents();
		init();
	}
	
	@Override
	protected void initViews() {
		titleLeft = findViewById(R.id.linear_title_left);
		tabStrip = (PagerSlidingTabStrip)findViewById(R.id.tabs);
		viewPager = (ViewPager)findViewById(R.id.view_pager);
		fragments.add(new CarPriceFragment());//可购买
		fragments.add(new UserCarFragment());//已购买
	}

	@Override
	protected void initEvents() {
		titleLeft.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		// The listener is set on the strip, which init attaches to the pager, so page selection
		// reaches onPageSelected through it.
		tabStrip.setOnPageChangeListener(this);
	}

	@Override
	protected void init() {
		TabFragmentPageAdapter mAdapter = new TabFragmentPageAdapter(CarCenterActivity.this, getSupportFragmentManager(), fragments, tabTitles);
		viewPager.setAdapter(mAdapter);
		tabStrip.setViewPager(viewPager);
		// Users owning at least one car open on the owned page; with a count of 0 the pager stays
		// on page 0.
		if (mApplication.mUserInfo.getCars() > 0) {
			viewPager.setCurrentItem(1);
		}
	}

	 @Override
	protected void onDataRecv(JSONObject jsonObj, int iCode) {

	}
	 
	 /***显示购买座驾弹框***/
	 public void showBuyDialog(List<CarPriceInfo> priceList,String name){
		 // Skipped while the activity is finishing, so no dialog is attached to a window that is
		 // going away.
		 if(!isFinishing()){
			 MobclickAgent.onEvent(CarCenterActivity.this, "car_buy", "购买");
			 if(buyDialog == null){
				 buyDialog = new CarBuyDialog(this, mApplication);
				 Window window = buyDialog.getWindow();
				 window.setGravity(Gravity.CENTER);
				 window.setWindowAnimations(R.style.dialogBroadCastAnim);
				 WindowManager.LayoutParams lp = window.getAttributes();
				 // The dialog is sized to 280 by 268 dp, converted to pixels for the current
				 // screen density.
				 lp.width = DensityUtils.dip2px(this,280);
				 lp.height = DensityUtils.dip2px(this,268);
				 window.setAttributes(lp);
			 }
			// Prices and name are set on every call, so the reused dialog always shows the car it
			// was last opened for.
			buyDialog.setPrices(priceList,name);
			buyDialog.show();
		 }
	 }
	 
	 /**
	  * 判断是否显示购买对话框
	  * @param priceList 价格列表
	  * @param name 座驾名称
	  * @param is_show true 显示购买对话框 ； false 显示提示语句
	  * @param msg 提示语句
	  */
	 public void showBuyDialogOrMessage(List<CarPriceInfo> priceList,String name,boolean is_show, String msg){
		 if(!isFinishing()){
			 // The buy event is logged before the branch, so it counts both the dialog case and
			 // the message case.
			 MobclickAgent.onEvent(CarCenterActivity.this, "car_buy", "购买");
			 if(is_show){
				 if(buyDialog == null){
					 buyDialog = new CarBuyDialog(this, mApplication);
					 Window window = buyDialog.getWindow();
					 window.setGravity(Gravity.CENTER);
					 window.setWindowAnimations(R.style.dialogBroadCastAnim);
					 WindowManager.LayoutParams lp = window.getAttributes();
					 lp.width = DensityUtils.dip2px(this,280);
					 lp.height = DensityUtils.dip2px(this,268);
					 window.setAttributes(lp);
				 }
				buyDialog.setPrices(priceList,name);
				buyDialog.show();
			 }else{
				 // With is_show false, a one-button alert shows msg; its button handler is empty.
				 CustomAlertDialog alertDialog = new CustomAlertDialog(CarCenterActivity.this);
				 alertDialog.centerMessage()
							.setMessage(msg)
							.setNegButton("确定", new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						
					}
				})
				.show();
			 }
		 }
	 }
	 
	 
	 /**dialog上座驾事件回调接口
	  * @param type  动作 1 - 卸车; 2 - 装车; 3 - 续费
	  * @param carId 座驾id
	  * @param infoId 购买时点击的座驾Id
	  */
	 public void onCarAction(int type, final int carId, final int infoId){
		// Type 1 asks for confirmation before uninstalling, type 2 installs straight away, and
		// type 3 reloads the car's info by infoId to renew it; any other type does nothing.
		switch (type) {
		case 1: // 卸车
			CustomAlertDialog unInstallDialog = new CustomAlertDialog(this);
			unInstallDialog.centerMessage()
						   .setMessage("您正在将座驾切换为不使用状态，确认后将没有豪车进场动画哦。")
	        			   .setPosButton("确定", new View.OnClickListener() {
			    		   
				    		   @Override
				    		   public void onClick(View v) {
									// useCar gets 0 here and 1 in the install case below; the rest
									// of the request is identical.
									RetrofitNetwork.retrofitAPI.create(API.UserApi.class)
													.useCar(carId, 0)
													.subscribeOn(Schedulers.io())
													.observeOn(rx.android.schedulers.AndroidSchedulers.mainThread())
													.subscribe(new Subscriber<UserCarModule>() {
														
														@Override
														public void onNext(UserCarModule module) {
															if(isCorrectRet(module)){
																// The reply carries the updated owned list, which is
																// pushed into page 1 without another request.
																UserCarFragment temp = (UserCarFragment) fragments.get(1);
																temp.updateCarList(module.getList());
															}
														}
														
														@Override
														public void onCompleted() {
														}
														@Override
														public void onError(Throwable e) {
														}
				            		   	});
				    		   }
			    		   })
			    		   .setNegButton("取消", new View.OnClickListener() {
							
							@Override
							public void onClick(View v) {
								
							}
						})
						.show();
			break;
		case 2: // 上车
			RetrofitNetwork.retrofitAPI.create(API.UserApi.class)
											.useCar(carId, 1)
											.subscribeOn(Schedulers.io())
											.observeOn(rx.android.schedulers.AndroidSchedulers.mainThread())
											.subscribe(new Subscriber<UserCarModule>() {
												
												@Override
												public void onNext(UserCarModule module) {
													if(isCorrectRet(module)){
														UserCarFragment temp = (UserCarFragment) fragments.get(1);
														temp.updateCarList(module.getList());
													}
												}
												
												@Override
												public void onCompleted() {
												}
												@Override
												public void onError(Throwable e) {
												}
					            		   	});
			break;
		case 3: // 续费
			MobclickAgent.onEvent(CarCenterActivity.this, "car_buy", "续费");
			// Renewal looks the car up by infoId, not carId, because the buy dialog needs that
			// car's price list and name.
			RetrofitNetwork.retrofitAPI.create(API.CarApi.class)
											.getInfo(infoId)
											.subscribeOn(Schedulers.io())
											.observeOn(rx.android.schedulers.AndroidSchedulers.mainThread())
											.subscribe(new Subscriber<CarInfoModule>() {
												
												@Override
												public void onNext(CarInfoModule module) {
													if(isCorrectRet(module)){
														showBuyDialog(module.getInfo().getPricelist(),module.getInfo().getName());
													}
												}
												
												@Override
												public void onCompleted() {
												}
												@Override
												public void onError(Throwable e) {
												}
					            		   	});
			break;
		default:
			break;
		}
	 }
	 
	 /**
	  * 购买座驾事件回调
	  * @param carId 座驾id
	  * @param money 所需金币
	  */
	 public void buyCar(final int carId, final int money){
		 // Compares the cached gold with the price: with 50 gold and a price of 100 the recharge
		 // prompt appears, while 100 against 100 goes on to buy.
		 if(mApplication.mUserInfo.getGold() < money){ // 金币不足
		 	MobclickAgent.onEvent(CarCenterActivity.this, "car_buy", "金币购买");
			 CustomAlertDialog dialog = new CustomAlertDialog(this);
				dialog.centerMessage()
				      .setTitle("金币不足，是否去充值？")
				      .setPosButton("去充值", new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						// The buy dialog is closed before leaving, and finish then removes this
						// screen from the back stack.
						if(buyDialog != null){
							buyDialog.dismiss();
						}
						Intent intent = new Intent(CarCenterActivity.this, RechargeActivity.class);
						startActivity(intent);
						finish();
					}
				}).setNegButton("取消", new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						
					}
				}).show();
		 }else{
			// Only carId is sent; isCorrectRet on the reply decides whether the success steps run.
			RetrofitNetwork.retrofitAPI.create(API.UserApi.class)
											.addCar(carId)
											.subscribeOn(Schedulers.io())
											.observeOn(rx.android.schedulers.AndroidSchedulers.mainThread())
											.subscribe(new Subscriber<BaseSelfModule>() {
												
												@Override
												public void onNext(BaseSelfModule module) {
													if(isCorrectRet(module)){
														if(!isFinishing()){
															if(buyDialog != null && buyDialog.isShowing()){
																buyDialog.dismiss();
															}
														}
														MessageUtils.showToast(CarCenterActivity.this, "购买成功");
														// The whole cached user object is replaced with the
														// one from the reply, so later gold and car checks
														// see the new values.
														mApplication.mUserInfo = module.getSelf();
														// The new gold balance is also stored as a long
														// preference under user_gold.
														Prefs.putLong("user_gold", module.getSelf().getGold());
														// Page 1 reloads its own list here, unlike the
														// install actions, which hand it the list from the
														// reply.
														if(fragments != null 
																&& fragments.size()>= 1 
																&& fragments.get(1) != null
																&& fragments.get(1) instanceof UserCarFragment){
															((UserCarFragment)fragments.get(1)).loadCarList();
														}
														// A positive reward level opens the level-up dialog,
														// fed with the grade level, the reward's next
														// experience value and the avatar.
														if(module.getSelf().getReward().getLv() > 0){
															showLvUpDialog(module.getSelf().getGrade().getLv(), module.getSelf().getReward().getNext_exp(), module.getSelf().getAvatar());
														}
													}
												}
												
												@Override
												public void onCompleted() {
												}
												@Override
												public void onError(Throwable e) {
												}
					            		   });
			 
		 }
	 }


	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
	}

	@Override
	public void onPageSelected(int position) {
		// Checks that position indexes both the titles and the fragments before using it as the
		// analytics label.
		if (tabTitles != null && position >= 0 && position < tabTitles.length && fragments != null && fragments.size() > position) {
			MobclickAgent.onEvent(CarCenterActivity.this, "car_buy", tabTitles[position]);
		}
	}

	@Override
	public void onPageScrollStateChanged(int state) {
	}
}
