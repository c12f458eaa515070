/*
 * Shows the authentication state of the UserInfo passed in the "userinfo" extra. onCreate picks
 * one of three layouts by status, and initViews then wires only the views that layout contains.
 * Status 20 shows the profile, and tapping it opens AuthenticateEditActivity. Status 1 shows the
 * in-review layout with no action. Any other status, or a missing user, shows the apply button,
 * which opens AuthenticateApplyActivity. The back key and the title's left button both set result
 * code 112 and finish.
 */
package com.elvivio.boluojie.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.elvivio.boluojie.BaseActivity;
import com.elvivio.boluojie.R;
import com.elvivio.boluojie.entity.UserInfo;
import com.elvivio.boluojie.widget.IconLinearLayout;

import org.json.JSONObject;

public class AuthenticateActivity extends  BaseActivity implements View.OnClickListener{ 
	
	private LinearLayout authenticateLayout;
	private IconLinearLayout levelLayout;
	private ImageView avatarView;
	private TextView nicknameView,ageView,genderView,cityView,uidView,descView;
	/**
	 * Stays 0 when no user is passed, so initViews takes the not-authenticated branch, matching
	 * the layout chosen for that case.
	 */
	private int authStatus;
	private UserInfo userInfo = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) { 
		super.onCreate(savedInstanceState); 
		this.mApplication.addDestroyActivity(this ,"AuthenticateActivity");
		userInfo = (UserInfo) getIntent().getSerializableExtra("userinfo");
		if(userInfo != null){
			// 0 / 21: not authenticated, 1: in review, 20: authenticated
			switch (userInfo.getAuthenticate().getStatus()) {
			case 20:
				setContentView(R.layout.activity_authenticate_ok);
				break;
			case 0:
			case 21:
				setContentView(R.layout.activity_authenticate_not);
				break;
			case 1:
				setContentView(R.layout.activity_authenticate_ing);
				break;
			default:
				setContentView(R.layout.activity_authenticate_not);
				break;
			}
			// Has to be set before initViews runs so that initViews takes the same branch as the
			// layout just inflated.
			authStatus =userInfo.getAuthenticate().getStatus() ;
		}else{
			setContentView(R.layout.activity_authenticate_not);
		}
		
		initTitle(getResources().getStringArray(R.array.authenticate_activity_title));
		initViews();
		initEvents();
		init();

	}

	@Override
	protected void initViews() {
		// Each branch must match the layout chosen in onCreate; findViewById returns null for an
		// id that the inflated layout does not contain.
		switch (authStatus) {
		case 20:
			authenticateLayout = (LinearLayout)findViewById(R.id.linear_authenticate);
			levelLayout = (IconLinearLayout) findViewById(R.id.level_layout);
			avatarView = (ImageView)findViewById(R.id.iv_avatar);
			nicknameView = (TextView)findViewById(R.id.tv_nickname);
			descView = (TextView)findViewById(R.id.tv_desc);
			uidView = (TextView)findViewById(R.id.tv_uid);
			ageView = (TextView)findViewById(R.id.tv_age);
			genderView = (TextView)findViewById(R.id.tv_gender);
			cityView = (TextView)findViewById(R.id.tv_city);
			authenticateLayout.setOnClickListener(this);
			// DiskCacheStrategy.ALL makes Glide keep both the original image and the resized
			// result on disk.
			Glide.with(this).load(userInfo.getAvatar()).diskCacheStrategy(DiskCacheStrategy.ALL).into(avatarView);
			nicknameView.setText(userInfo.getNickname());
			descView.setText("认证: "+userInfo.getAuthenticate().getDescribe());
			uidView.setText("ID: "+userInfo.getUid());
			ageView.setText(userInfo.getAge()+"岁");
			genderView.setText(userInfo.getGenderText());
			cityView.setText(userInfo.getCity());
			levelLayout.setGrade(mApplication,userInfo.getGrade());
			break;
		case 0:
		case 21:
			findViewById(R.id.bnt_send).setOnClickListener(this);
			break;
		case 1:
			break;
		default:
			findViewById(R.id.bnt_send).setOnClickListener(this);
			break;
		}
	}

	@Override
	protected void initEvents() { 
		mBtnTitleLeft.setOnClickListener(this);
	}

	@Override
	protected void init() { 

	}

	@Override
	protected void onDataRecv(JSONObject jsonObj, int iCode) {
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// 112 is sent here as a result code. AliPayCertificationActivity starts this screen
			// with request code 112 and reads the user's status rather than this value.
			setResult(112);
			finish();
	    }
		// The key event still goes to super after finish, so the default back handling also runs.
		return super.onKeyDown(keyCode, event);
	}
	@Override
	public void onClick(View v) {
		Intent intent;
		switch (v.getId()) {
		case R.id.btn_title_left:
			this.setResult(112); 
			finish();
			break;
		case R.id.bnt_send:
			 intent = new Intent(this,AuthenticateApplyActivity.class);
		      startActivityForResult(intent,115);
			break;
		case R.id.linear_authenticate:
			intent = new Intent(this,AuthenticateEditActivity.class);
			intent.putExtra("desc", userInfo.getAuthenticate().getDescribe());
			startActivityForResult(intent, 114);
			break;
		default:
			break;
		}
	}

}
