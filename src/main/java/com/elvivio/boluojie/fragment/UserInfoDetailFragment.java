/*
 * Shows one user's profile fields from a UserInfo passed in the fragment arguments, and handles
 * taps that open the user's family or copy the user ID. newInstance stores the UserInfo under
 * "userinfo". initListener reads it back into profileUser and hands it to bindUserInfo, which
 * fills the text views that initView looked up, so the lookup must happen first. bindUserInfo also
 * makes this fragment the click listener for five more rows, but only when the profile's uid
 * equals the logged-in user's uid. onClick then reads profileUser both for the family screen and
 * for the clipboard.
 */
package com.elvivio.boluojie.fragment;

import android.content.ClipboardManager;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elvivio.boluojie.BaseFragment;
import com.elvivio.boluojie.R;
import com.elvivio.boluojie.activity.FamilyInfoActivity;
import com.elvivio.boluojie.util.AppLogger;
import com.elvivio.boluojie.entity.UserInfo;
import com.umeng.analytics.MobclickAgent;

import org.json.JSONObject;

public class UserInfoDetailFragment extends BaseFragment implements View.OnClickListener {

    private LinearLayout uidLayout;
    private LinearLayout provinceCityLayout;
    private LinearLayout incomeLayout;
    private LinearLayout familyLayout;
    private LinearLayout infoLayout;
    private LinearLayout infoDetailLayout;
    private LinearLayout ageLayout;
    private LinearLayout genderLayout;
    private LinearLayout evaluationLayout;
    private LinearLayout collapseLayout;
    private LinearLayout nicknameLayout;
    private TextView nicknameText;
    private TextView uidText;
    private TextView copyUidText;
    private TextView provinceCityText;
    private TextView incomeText;
    private TextView genderText;
    private TextView ageText;
    private TextView familyText;
    private TextView evaluationText;
    private TextView evaluationExpandText;
    private TextView familyItemNameText;
    private View familyDivider;

    /**
     * Set from the arguments in initListener. updateGenderText and onClick both read it, so both
     * need it to be non-null.
     */
    private UserInfo profileUser;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The inflated view is kept in rootView and reused on later calls, so super.onCreateView
        // runs only once per rootView.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_userinfo_detail, container, false);
            super.onCreateView(inflater, container, savedInstanceState);
        }

        return rootView;
    }

    /**
     * The key "userinfo" must match the one initListener reads; if it does not, getSerializable
     * returns null and bindUserInfo fails on it.
     */
    public static UserInfoDetailFragment newInstance(UserInfo info) {
        UserInfoDetailFragment fragment = new UserInfoDetailFragment();
        Bundle bundle = new Bundle();
        bundle.putSerializable("userinfo", info);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    protected void initView() {
        uidLayout = (LinearLayout) findView(R.id.linear_uid);
        provinceCityLayout = (LinearLayout) findView(R.id.linear_province_city);
        incomeLayout = (LinearLayout) findView(R.id.linear_income);
        familyLayout = (LinearLayout) findView(R.id.linear_family);
        infoLayout = (LinearLayout) findView(R.id.linear_info);
        infoDetailLayout = (LinearLayout) findView(R.id.linear_info_detail);
        ageLayout = (LinearLayout) findView(R.id.linear_age);
        genderLayout = (LinearLayout) findView(R.id.linear_gender);
        evaluationLayout = (LinearLayout) findView(R.id.linear_evaluation);
        collapseLayout = (LinearLayout) findView(R.id.linear_collapse);
        nicknameLayout = (LinearLayout) findView(R.id.linear_nickname);

        nicknameText = (TextView) findView(R.id.tv_nickname);
        uidText = (TextView) findView(R.id.tv_uid);
        copyUidText = (TextView) findView(R.id.tv_uid_copy);
        incomeText = (TextView) findView(R.id.tv_income);
        evaluationText = (TextView) findView(R.id.tv_evaluation);
        evaluationExpandText = (TextView) findView(R.id.tv_evaluation_expand);
        familyText = (TextView) findView(R.id.tv_family);
        provinceCityText = (TextView) findView(R.id.tv_province_city);
        ageText = (TextView) findView(R.id.tv_age_item);
        genderText = (TextView) findView(R.id.tv_gender);
        familyDivider = findView(R.id.view_family);
        familyItemNameText = (TextView) findView(R.id.tv_family_item_name);
    }

    @Override
    protected void initData() {
        // These are the only two views onClick handles, and they are wired for every profile, not
        // only the user's own.
        copyUidText.setOnClickListener(this);
        familyLayout.setOnClickListener(this);
    }

    @Override
    protected void initListener() {
        // profileUser must be assigned before bindUserInfo runs, because updateGenderText takes
        // the gender from profileUser rather than from the argument.
        profileUser = (UserInfo) getArguments().getSerializable("userinfo");
        bindUserInfo(profileUser);
    }

    public void bindUserInfo(UserInfo info) {
        // The age, income, nickname, signature and gender rows get this fragment as click listener
        // only on the logged-in user's own profile. Other profiles instead get a fixed label on
        // the family row.
        if (info.getUid() == application.mUserInfo.getUid()) {
            ageLayout.setOnClickListener(this);
            incomeLayout.setOnClickListener(this);
            nicknameLayout.setOnClickListener(this);
            evaluationLayout.setOnClickListener(this);
            genderLayout.setOnClickListener(this);
        } else {
            familyItemNameText.setText("家族");
        }

        updateGenderText();
        // Concatenating with "" turns the value into a String, so the CharSequence overload of
        // setText is chosen. setText(int) would treat the number as a string resource ID.
        ageText.setText(info.getAge() + "");

        uidText.setText(info.getUidOrX() + "");
        // Both parts must be non-empty to show "province - city"; for example, "A" and "B" give "A
        // - B". If either part is missing, a fixed placeholder is shown instead.
        if (!TextUtils.isEmpty(info.getProvince()) && !TextUtils.isEmpty(info.getCity())) {
            provinceCityText.setText(info.getProvince() + " - " + info.getCity());
        } else {
            provinceCityText.setText("貌似在火星?");
        }
        // An empty or null signature or income falls back to fixed placeholder text rather than
        // leaving the view blank.
        if (TextUtils.isEmpty(info.getSign())) {
            evaluationText.setText("等我想好了再写吧");
        } else {
            evaluationText.setText(info.getSign());
        }
        if (TextUtils.isEmpty(info.getIncome())) {
            incomeText.setText("未填");
        } else {
            incomeText.setText(info.getIncome());
        }

        nicknameText.setText(info.getNickname());

        // The family row and its divider are shown or hidden together. They are visible only when
        // a family exists and the user owns it or is a member, and tapping the row makes onClick
        // read profileUser.getFamily().
        if (info.getFamily() != null && (info.getFamily().isOwner() || info.getFamily().isMember())) {
            familyLayout.setVisibility(View.VISIBLE);
            familyDivider.setVisibility(View.VISIBLE);
            familyText.setText(info.getFamily().getName());
        } else {
            familyLayout.setVisibility(View.GONE);
            familyDivider.setVisibility(View.GONE);
        }
    }

    private void updateGenderText() {
        AppLogger.logInfo("gender:user:" + profileUser.getGender());
        // Only codes 1 and 2 set a label; any other value leaves the gender text unchanged.
        switch (profileUser.getGender()) {
            case 1:
                genderText.setText("男");
                break;
            case 2:
                genderText.setText("女");
                break;
        }
    }

    @Override
    protected void onDataRecv(JSONObject result, int tag) {

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.linear_family:
                MobclickAgent.onEvent(getActivity(), "user_info_family");
                Intent i = new Intent(getActivity(), FamilyInfoActivity.class);
                // The family's own uid and name go to FamilyInfoActivity under "uid" and "title".
                i.putExtra("uid", profileUser.getFamily().getUid());
                i.putExtra("title", profileUser.getFamily().getName());
                startActivity(i);
                break;
            case R.id.tv_uid_copy:
                MobclickAgent.onEvent(getActivity(), "user_info", "复制菠萝号");
                // The literal "clipboard" is the value of Context.CLIPBOARD_SERVICE. The raw uid
                // is copied, not the getUidOrX form that uidText displays.
                ClipboardManager cmb = (ClipboardManager) getActivity().getSystemService("clipboard");
                cmb.setText(profileUser.getUid()+"");
                showCustomToast("已复制到剪贴板");
                break;
        }
    }
}
