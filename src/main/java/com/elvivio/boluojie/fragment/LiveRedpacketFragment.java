/*
 * Lets a user send a gold-paid red packet during a live session. newInstance stores the player,
 * broadcast, gift id and gift count flags, which initListener reads back before picking amount and
 * count limits from the preload settings. updateHints and updateSendButton check the money and
 * count fields against the limits of the selected packet type; the text watchers and the type
 * picker call them again after each change. Tapping send posts addDealing through Retrofit and
 * RxJava, with a progress dialog shown for the life of the request. A correct result replaces the
 * cached user info, stores the gold values in Prefs and clears the inputs. The subscription is
 * kept in a CompositeSubscription that onDestroy clears.
 */
package com.elvivio.boluojie.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elvivio.boluojie.BaseFragment;
import com.elvivio.boluojie.BaseLiveActivity;
import com.elvivio.boluojie.R;
import com.elvivio.boluojie.activity.RechargeActivity;
import com.elvivio.boluojie.network.API;
import com.elvivio.boluojie.network.RetrofitNetwork;
import com.elvivio.boluojie.network.retrofitmodule.BaseSelfModule;
import com.elvivio.boluojie.util.Prefs;
import com.elvivio.boluojie.utils.ClickUtils;
import com.elvivio.boluojie.widget.ActionSheetDialog;

import org.json.JSONObject;

import rx.schedulers.Schedulers;
import rx.Subscriber;
import rx.subscriptions.CompositeSubscription;

public class LiveRedpacketFragment extends BaseFragment {

	private LinearLayout typeLayout, moneyLayout, countLayout, personLayout, timeLayout;
    
	private TextView typeText, moneyAlertView, countAlertView, timeView, sendView, goldView, rechargeView;
    
    private View personLine, timeLine;
    
    private EditText moneyEdit, countEdit, personEdit;
    
    private boolean isPlayer, isBroadcast;
    
    /**
     * typeIndex 0 selects the first type option and the *Normal limits, and any other value
     * selects the *Group limits; it starts at 1. The six limit fields stay 0 unless preload
     * settings exist.
     */
    private int typeIndex = 1, moneyMinNormal, moneyMinGroup, countMinNormal, countMaxNormal, countMinGroup, 
    		countMaxGroup, reserved, giftCount, giftId;

    private String[] typeOptions = {"直接可领", "分享后可领"}, durationOptions = {"10 分钟", "20 分钟", "30 分钟"};
    
    private RedpacketCallback sentCallback;

    /**
     * Holds the send request so that onDestroy can unsubscribe it.
     */
    private final CompositeSubscription subscriptions = new CompositeSubscription();
    
    public interface RedpacketCallback {
    	public void onSent();
    }
    
    public static LiveRedpacketFragment newInstance(boolean is_player, boolean is_broad, int giftId, int count) {
    	Bundle args = new Bundle();
    	args.putBoolean("is_player", is_player);
    	args.putBoolean("is_broadcast", is_broad);
    	args.putInt("gift_id", giftId);
    	args.putInt("gift_count", count);
    	LiveRedpacketFragment fragment = new LiveRedpacketFragment();
    	fragment.setArguments(args);
    	return fragment;
    }

    @Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The layout is inflated only once; if the view is created again, the same rootView and
		// the text already typed are reused.
		if (rootView == null) {
			rootView = inflater.inflate(R.layout.fragment_live_redpacket,
									container, false);
			super.onCreateView(inflater, container, savedInstanceState);
		}
		// The gold line is refreshed from mUserInfo on every view creation, not only the first.
		goldView.setText(String.format(getString(R.string.redpackage_have_gold), application.mUserInfo.getGold()));
		return rootView;
	}
    
    @Override
	protected void initView() {
		typeLayout = (LinearLayout) findView(R.id.ll_redpacket_type);
		moneyLayout = (LinearLayout) findView(R.id.ll_redpacket_money);
		countLayout = (LinearLayout) findView(R.id.ll_redpacket_count);
		personLayout = (LinearLayout) findView(R.id.ll_redpacket_person);
		timeLayout = (LinearLayout) findView(R.id.ll_redpacket_time);
		
		personLine = findView(R.id.line_redpacket_person);
		timeLine = findView(R.id.line_redpacket_time);
		
		typeText = (TextView) findView(R.id.tv_redpacket_type);
		moneyAlertView = (TextView) findView(R.id.tv_redpacket_money_alert);
		countAlertView = (TextView) findView(R.id.tv_redpacket_count_alert);
		timeView = (TextView) findView(R.id.tv_redpacket_time);
		sendView = (TextView) findView(R.id.tv_redpacket_send);
		goldView = (TextView) findView(R.id.tv_redpacket_gold);
		rechargeView = (TextView) findView(R.id.tv_redpacket_recharge);
		
		moneyEdit = (EditText) findView(R.id.et_redpacket_money);
		countEdit = (EditText) findView(R.id.et_redpacket_count);
		personEdit = (EditText) findView(R.id.et_redpacket_person);
	}

	@Override
	protected void initData() {
		typeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
				// Each item sets both the label and typeIndex and then reruns updateHints, because
				// the limits and the alerts depend on the type.
				ActionSheetDialog dialog = new ActionSheetDialog(getContext())
						.build().addSheetItem(typeOptions[0], ActionSheetDialog.SheetItemColor.Default, new ActionSheetDialog.OnSheetItemClickListener(){

							@Override
							public void onItemClick(int which) {
								typeText.setText(typeOptions[0]);
								typeIndex = 0;
								updateHints();
							}
                			
                		 }).addSheetItem(typeOptions[1], ActionSheetDialog.SheetItemColor.Default, new ActionSheetDialog.OnSheetItemClickListener(){

							@Override
							public void onItemClick(int which) {
								typeText.setText(typeOptions[1]);
								typeIndex = 1;
								updateHints();
							}
                			
                		 });
				
				dialog.show();
            } 
        });
		
		timeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            	ActionSheetDialog dialog = new ActionSheetDialog(getContext()).build();
				
            	// Each item captures its own option string, so choosing it only changes the text
            	// in timeView.
            	for(String s : durationOptions) {
            		dialog.addSheetItem(s, ActionSheetDialog.SheetItemColor.Default, new ActionSheetDialog.OnSheetItemClickListener(){

						@Override
						public void onItemClick(int which) {
							timeView.setText(s);
						}
                			
                		 });
            	}
				
				dialog.show();
            } 
        });
		
		sendView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
				// Outside a BaseLiveActivity the send tap does nothing.
				if(getContext() instanceof BaseLiveActivity){
					// Rapid repeat taps are dropped, so one send does not post twice.
					if (ClickUtils.isRapidClick()) {
						return;
					}

					final BaseLiveActivity activity = (BaseLiveActivity)getContext();

					// The cost check multiplies giftCount by the packet count, not the money
					// field; for example, giftCount 10 with count 5 needs at least 50 gold.
					if (application.mUserInfo.getGold() < (giftCount * parseInput(countEdit))) {
						activity.showCustomToast("金币不足！！");
						return;
					}

					String vid = activity.getLiveUid();
					// Broadcast is sent as 1 or 0, and the type as 1 when typeIndex is 0 and as 2
					// otherwise; money and count go through parseInput, so empty fields go as 0.
					subscriptions.add(RetrofitNetwork.retrofitAPI.create(API.UserApi.class)
							.addDealing(giftId, giftCount, vid,
									isBroadcast ? 1 : 0, (typeIndex == 0 ? 1 : 2),
									parseInput(moneyEdit), parseInput(countEdit))
							.subscribeOn(Schedulers.io())
							.observeOn(rx.android.schedulers.AndroidSchedulers.mainThread())
							.doOnTerminate(new rx.functions.Action0()
							{
								@Override
								public void call()
								{
									// Runs on both completion and error, so the progress dialog is
									// always closed.
									dismissProgress();
								}
							})
							.observeOn(rx.android.schedulers.AndroidSchedulers.mainThread())
							.doOnSubscribe(new rx.functions.Action0()
							{
								@Override
								public void call()
								{
									// The progress dialog appears when the request is subscribed,
									// before the network call starts.
									showProgress("发送中...");
								}
							})
							.subscribe(new Subscriber()
							{

								@Override
								public void onCompleted()
								{

								}

								// On failure nothing is shown; the only effect is doOnTerminate
								// closing the progress dialog.
								@Override
								public void onError(Throwable e)
								{

								}

								@Override
								public void onNext(Object o)
								{
									handleResult((BaseSelfModule)o);
								}

								public void handleResult(BaseSelfModule result)
								{
									// The callback fires for every response that arrives, before
									// the result code is checked.
									if (sentCallback != null) {
										sentCallback.onSent();
									}

									// Only a result that isCorrectRet accepts updates the user
									// info, the gold displays and Prefs.
									if (((BaseLiveActivity) getContext()).isCorrectRet(result)) {
										application.mUserInfo = result.getSelf();

										((BaseLiveActivity) getContext()).refreshGoldDisplay();

										Prefs.putLong("user_gold", result.getSelf().getGold());
										Prefs.putLong("user_free_gold", result.getSelf().getFree_gold());

										goldView.setText(String.format(
												getString(R.string.redpackage_have_gold),
												application.mUserInfo.getGold()));

										// Clearing the fields triggers the text watchers, which
										// rerun the checks and disable the send button again.
										moneyEdit.setText("");
										countEdit.setText("");
										personEdit.setText("");
									}
								}
							}));
				}
            } 
        });
		
		// Money and count changes rerun the full check with alerts; the person field below only
		// rechecks the send button.
		moneyEdit.addTextChangedListener(new SimpleTextWatcher() {
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				updateHints();
			}
		});
		
		countEdit.addTextChangedListener(new SimpleTextWatcher() {
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				updateHints();
			}
		});
		
		personEdit.addTextChangedListener(new SimpleTextWatcher() {
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				updateSendButton();
			}
		});
		
		rechargeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            	Intent intent = new Intent(getActivity(), RechargeActivity.class);
            	startActivity(intent);
            } 
        });
	}
	
	@Override
	public void onActivityResult(int arg0, int arg1, Intent arg2) {
		super.onActivityResult(arg0, arg1, arg2);
		// Redisplays the gold from mUserInfo, whatever the request or result code.
		goldView.setText(String.format(getString(R.string.redpackage_have_gold), application.mUserInfo.getGold()));
	}

	@Override
	public void onDestroy() {
		// Unsubscribing here stops a pending response from touching views after the fragment is
		// destroyed.
		subscriptions.clear();
		super.onDestroy();
	}
	
	/**
	 * Empty, non-numeric and out-of-range text all give 0; for example "" gives 0, "12a" gives 0
	 * and "99999999999" gives 0.
	 */
	private int parseInput(EditText input) {
		int value = 0;
		
		try {
			value = Integer.parseInt(input.getText().toString());
		} catch (Exception e) {
			
		}
		
		return value;
	}

	@Override
	protected void onDataRecv(JSONObject jsonObject, int event) {
		
	}

	@Override
	protected void initListener() {
		// With the starting typeIndex of 1, the second option's label shows first.
		typeText.setText(typeOptions[typeIndex]);
		
		isPlayer = getArguments().getBoolean("is_player");
		isBroadcast = getArguments().getBoolean("is_broadcast");
		giftCount = getArguments().getInt("gift_count");
		giftId = getArguments().getInt("gift_id");
		
		// The recharge link is shown only when the player flag is set.
		rechargeView.setVisibility((isPlayer ? View.VISIBLE : View.GONE));
    	
    	// Without preload settings every limit stays 0, so updateSendButton accepts only a count
    	// of 0.
    	if (application != null && application.mPreload != null) {
	    	// A broadcast packet uses the overall_* settings, and any other packet uses the
	    	// per-room ones.
	    	if (isBroadcast) {
	    		moneyMinNormal = application.mPreload.getSetting().getRedpacket1_overall_money_min();
		    	moneyMinGroup = application.mPreload.getSetting().getRedpacket2_overall_money_min();
		    	countMinNormal = application.mPreload.getSetting().getRedpacket1_overall_number_min();
		    	countMinGroup = application.mPreload.getSetting().getRedpacket2_overall_number_min();
		    	countMaxNormal = application.mPreload.getSetting().getRedpacket1_overall_number_max();
		    	countMaxGroup = application.mPreload.getSetting().getRedpacket2_overall_number_max();
	    	} else {
		    	moneyMinNormal = application.mPreload.getSetting().getRedpacket1_money_min();
		    	moneyMinGroup = application.mPreload.getSetting().getRedpacket2_money_min();
		    	countMinNormal = application.mPreload.getSetting().getRedpacket1_number_min();
		    	countMinGroup = application.mPreload.getSetting().getRedpacket2_number_min();
		    	countMaxNormal = application.mPreload.getSetting().getRedpacket1_number_max();
		    	countMaxGroup = application.mPreload.getSetting().getRedpacket2_number_max();
	    	}
    	}
    	
		goldView.setText(String.format(getString(R.string.redpackage_have_gold), application.mUserInfo.getGold()));
		updateHints();
	}
	
	final void updateHints() {
		int moneyMin = (typeIndex == 0) ? moneyMinNormal : moneyMinGroup;
    	int countMin = (typeIndex == 0) ? countMinNormal : countMinGroup;
    	int countMax = (typeIndex == 0) ? countMaxNormal : countMaxGroup;
    	int count = parseInput(countEdit);
    	
    	moneyAlertView.setText(String.format(getString(R.string.redpackage_alert_min_gold), moneyMin));
    	moneyEdit.setHint(String.format(getString(R.string.redpackage_min_gold), moneyMin));
    	countEdit.setHint(String.format(getString(R.string.redpackage_count_limit), countMin, countMax));
    	
    	// The count alert text is chosen here but shown only by the visibility check below; if
    	// countMin ≤ countMax, at most one of these two branches sets the text.
    	if (count < countMin) {
    		countAlertView.setText(String.format(getString(R.string.redpackage_alert_min_count), countMin));
    	}
    	
    	if (count > countMax) {
    		countAlertView.setText(String.format(getString(R.string.redpackage_alert_max_count), countMax));
    	}
		
		// An empty field hides the alert even though it parses as 0; for example, with a minimum
		// of 100, typing 50 shows it.
		if (parseInput(moneyEdit) < moneyMin && moneyEdit.getText().length() > 0) {
			moneyAlertView.setVisibility(View.VISIBLE);
		} else {
			moneyAlertView.setVisibility(View.GONE);
		}
		
		// With limits 1 to 100, typing 150 shows the maximum alert, and clearing the field hides
		// it.
		if ((count < countMin || count > countMax) && countEdit.getText().length() > 0) {
			countAlertView.setVisibility(View.VISIBLE);
		} else {
			countAlertView.setVisibility(View.GONE);
		}
		
		updateSendButton();
	}
	
	final void updateSendButton() {
		int moneyMin = (typeIndex == 0) ? moneyMinNormal : moneyMinGroup;
    	int countMin = (typeIndex == 0) ? countMinNormal : countMinGroup;
    	int countMax = (typeIndex == 0) ? countMaxNormal : countMaxGroup;
    	int money = parseInput(moneyEdit);
    	int count = parseInput(countEdit);
    	
    	// All three bounds must hold; an empty money field parses as 0, so it passes only when
    	// moneyMin ≤ 0.
    	if (money >= moneyMin && count >= countMin && count <= countMax) {
    		sendView.setEnabled(true);
    		sendView.setTextColor(getResources().getColor(R.color.white));
    	} else {
    		sendView.setEnabled(false);
    		sendView.setTextColor(getResources().getColor(R.color.white_4C));
    	}
	}
	
	public void setSentCallback(RedpacketCallback callback) {
		sentCallback = callback;
	}
	
	/**
	 * A no-op TextWatcher, so each field's watcher overrides only onTextChanged.
	 */
	class SimpleTextWatcher implements TextWatcher {

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
			
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
			
		}

		@Override
		public void afterTextChanged(Editable s) {
			
		}
		
	}

}
