/*
 * Base class for the app's fragments. It builds the view through the subclass hooks initView,
 * initData and initListener. In onCreate it restores the stored user from Prefs. Every request
 * sent through requestData reports to one shared callback, which parses the reply into BasicInfo
 * and branches on its ret code: "0" passes the JSON to the subclass's onDataRecv, and other codes
 * show a dialog, a toast or a login, VIP or upgrade screen. lazyLoad runs once both the view
 * exists and the fragment is visible, whichever happens last. It also provides title-bar setup, a
 * progress dialog, toasts and a one-shot location fix stored in BaseApplication.
 */
package com.elvivio.boluojie;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.google.gson.Gson;
import com.elvivio.boluojie.activity.LoginActivity;
import com.elvivio.boluojie.activity.VIPCenterActivity;
import com.elvivio.boluojie.activity.WebActivity;
import com.elvivio.boluojie.activity.WelcomeActivity;
import com.elvivio.boluojie.common.ApiClient2;
import com.elvivio.boluojie.common.DataCache;
import com.elvivio.boluojie.common.LocationHelper;
import com.elvivio.boluojie.dialog.LoadingDialog;
import com.elvivio.boluojie.entity.AreaInfo;
import com.elvivio.boluojie.entity.BasicInfo;
import com.elvivio.boluojie.entity.UserInfo;
import com.elvivio.boluojie.entity.VersionInfo;
import com.elvivio.boluojie.network.retrofitmodule.BaseModule;
import com.elvivio.boluojie.upload.DownloadService;
import com.elvivio.boluojie.util.AppLogger;
import com.elvivio.boluojie.util.CacheDirs;
import com.elvivio.boluojie.util.Prefs;
import com.elvivio.boluojie.utils.JsonUtils;
import com.elvivio.boluojie.utils.MessageUtils;
import com.elvivio.boluojie.utils.UrlUtil;
import com.elvivio.boluojie.widget.CustomAlertDialog;
import com.elvivio.boluojie.widget.HandyTextView;

import org.json.JSONObject;

public abstract class BaseFragment extends Fragment {
    /**
     * Subclasses must assign this in initView; onCreateView returns it as the fragment's view, and
     * findView and hideUnwiredBack search inside it.
     */
    protected View rootView;

    /**
     * Works only once initView has set rootView, so it must not be called before onCreateView.
     */
    public View findView(int resId) {
        return rootView.findViewById(resId);
    }

    /**
     * Overwritten by each response in onSuccess3 and set to null when parsing fails, so it always
     * holds the last reply's status.
     */
    protected BasicInfo basicInfo;
    protected ImageButton leftButton;
    protected ImageButton rightButton;
    protected TextView leftTitleView;
    protected TextView centerTitleView;
    protected TextView rightTitleView;
    protected ImageView arrowView;
    protected View titleBar;
    protected LoadingDialog loadingDialog;
    protected BaseApplication application;
    protected DataCache activityHelper;
    private final int requestCodePick = 9001;
    /**
     * A successful reply to a request made with this code shows the update dialog before
     * onDataRecv also receives it.
     */
    private final int requestCodeUpdate = 9002;
    /**
     * Computed once when the instance is constructed, so each fragment's name carries its own
     * construction time in milliseconds.
     */
    protected final String clipTempPath = CacheDirs.getTmpDir() + System
            .currentTimeMillis() + "_clip_temp";
    /**
     * Filled in onCreate from Prefs; until then it holds only default values.
     */
    protected UserInfo userInfo = new UserInfo();
    protected Gson gson = new Gson();

    /**
     * Hook fed by the request callback's progress notification with total and current lengths; it
     * does nothing by default.
     */
    protected void onProgress(int mLenght, int mCurrent) {

    }

    protected ApiClient2 dataRequester = new ApiClient2();
    /**
     * One listener is shared by every request, so the requestCode passed to requestData is the
     * only way onSuccess3 and onDataRecv can tell replies apart.
     */
    private ApiClient2.ResponseCallback dataListener = new ApiClient2.ResponseCallback() {

        @Override
        public void onFailure3(int mLenght, int mCurrent) {
            if (getActivity() != null && !getActivity().isFinishing()) {

            }
            onProgress(mLenght, mCurrent);
        }


        @Override
        public void onSuccess3(String jsonStr, int requestCode) {
            // Dismissed first so that any reply, even one that fails to parse, closes the dialog
            // opened by requestDataWithDialog.
            dismissProgress();
            try {
                basicInfo = gson.fromJson(jsonStr, BasicInfo.class);
            } catch (Exception e) {
                // A null basicInfo skips the ret-code switch below, so a reply that cannot be
                // parsed never reaches onDataRecv.
                basicInfo = null;
                showCustomToast("数据获取异常");
                AppLogger.logError("OnDataRecvListener.e=" + e.getMessage());
                AppLogger.logError("OnDataRecvListener.e jsonStr=" + jsonStr);
            }
            // Parsed separately from basicInfo because the subclass and showUpdateDialog need the
            // whole JSON object, not just ret and msg.
            final JSONObject obj = JsonUtils.parse(jsonStr);
            if (basicInfo != null) {
                switch (basicInfo.getRet()) {
                    case "0":
                        switch (requestCode) {
                            // Example: a request sent with code 9002 whose reply has ret "0" first
                            // shows the update dialog and then still calls onDataRecv with 9002.
                            case requestCodeUpdate:
                                showUpdateDialog(obj);
                                break;
                        }
                        onDataRecv(obj, requestCode);
                        break;
                    // Code "1001" is ignored without any message, as handleRetCode also does.
                    case "1001":
                        break;
                    case "1":
                        // The alert is shown only when the server sent a message and the fragment
                        // is still attached.
                        if (!TextUtils.isEmpty(basicInfo.getMsg()) && getActivity() != null) {
                            new CustomAlertDialog(getActivity()).centerMessage()
                                    .setMessage(basicInfo.getMsg()).setNegButton(getResources().getString(R.string.sure), new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {

                                }
                            }).show();
                        }
                        break;
                    case "1002":
                        if (!TextUtils.isEmpty(basicInfo.getMsg())) {
                            showCustomToast(basicInfo.getMsg());
                        }
                        break;
                    case "1000":
                        // The stored token is cleared before the dialog appears, so the session is
                        // dropped even if the user never confirms.
                        Prefs.putString("user_token", "");
                        if (getActivity() != null) {
                            new CustomAlertDialog(getActivity()).centerMessage()
                                    .setMessage(
                                            basicInfo.getMsg()).setNegButton(getResources().getString(R.string.sure), new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    Intent intent = new Intent(getActivity(), LoginActivity.class);
                                    // Goes through this class's startActivityForResult override,
                                    // so the login result is delivered to the host activity.
                                    startActivityForResult(intent, 0);
                                }
                            }).show();
                        }
                        break;

                    // Code "10" always shows a fixed VIP prompt; the "开通VIP" button opens
                    // VIPCenterActivity with request code 90.
                    case "10":
                        //显示VIP对话框
                        dismissProgress();
                        AppLogger.logInfo("vip:");
                        new CustomAlertDialog(getActivity()).centerMessage()
                                .setTitle("提示").setMessage("当前直播过于拥挤，请开通VIP获取直播专线,稍后再试")
                                .setNegButton("开通VIP", new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {
                                        Intent intent = new Intent(getActivity(), VIPCenterActivity.class);
                                        startActivityForResult(intent, 90);
                                    }
                                })
                                .setPosButton("稍后再试", new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {

                                    }
                                })
                                .show();
                        break;
                    case "11":
                        dismissProgress();
                        AppLogger.logInfo("grade:");
                        new CustomAlertDialog(getActivity()).centerMessage()
                                .setTitle("提示").setMessage("" + basicInfo.getMsg())
                                .setNegButton("如何升级", new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {
                                        Intent intent = new Intent(getActivity(), WebActivity.class);
                                        String uri = UrlUtil.getUrl(application, 3);
                                        // The URL comes from UrlUtil with index 3, and its
                                        // "_token_" placeholder is replaced by the token stored at
                                        // the moment of the click.
                                        String finalUri = uri.replace("_token_", Prefs.getString("user_token", ""));
                                        AppLogger.logInfo("url:" + uri);
                                        intent.putExtra("url", finalUri);
                                        intent.putExtra("title", "等级");
                                        startActivityForResult(intent, 62);
                                    }
                                })
                                .show();
                        break;
                }
            }
        }
    };

    /**
     * Always prefixes "&" and encodes only the value; for example, appendParam(sb, "page", "a b")
     * appends "&page=a%20b".
     */
    protected void appendParam(StringBuilder sb, String name, String value) {
        sb.append("&").append(name).append("=").append(Uri.encode(value));
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // The order matters: initView must set rootView before initData and initListener use it.
        // hideUnwiredBack runs last so that listeners set in initListener count as wired.
        super.onCreateView(inflater, container, savedInstanceState);
        AppLogger.logInfo(getClass().getSimpleName() + " fragment onCreateView");
        initView();
        initData();
        initListener();
        hideUnwiredBack(rootView);
        return rootView;
    }

    /** The title bar's back button shows only where the screen wired it (a home tab has nothing to go back to). */
    static void hideUnwiredBack(View root) {
        // Handles both a null root and a layout that has no back button.
        View back = root == null ? null : root.findViewById(R.id.btn_title_left);
        if (back != null && !back.hasOnClickListeners()) {
            back.setVisibility(View.GONE);
        }
    }

    protected abstract void initView();

    protected abstract void initData();

    protected abstract void initListener();

    /**
     * These three flags together control tryLazyLoad: the view must exist, the fragment must be
     * visible, and nothing must have been loaded yet.
     */
    protected boolean viewCreated;
    protected boolean visibleToUser;
    protected boolean dataLoaded;

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        viewCreated = true;
        // Covers the case where the fragment became visible before its view existed.
        tryLazyLoad();
    }

    /**
     * A non-null title needs at least three entries, ordered left, center, right. A fourth entry
     * only switches the bar background to white, and its value is never read.
     */
    protected void initTitleBar(View view, String title[]) {
        titleBar = view.findViewById(R.id.fl_titlebar);
        leftTitleView = (TextView) view.findViewById(R.id.tv_title_left);
        centerTitleView = (TextView) view.findViewById(R.id.tv_title_center);
        rightTitleView = (TextView) view.findViewById(R.id.tv_title_right);
        arrowView = (ImageView) view.findViewById(R.id.iv_arrow);
        leftButton = (ImageButton) view.findViewById(R.id.btn_title_left);
        rightButton = (ImageButton) view.findViewById(R.id.btn_title_right);
        // The right button and arrow start hidden; subclasses that need them must show them again.
        rightButton.setVisibility(View.GONE);
        arrowView.setVisibility(View.GONE);
        if (title != null) {
            leftTitleView.setText(title[0]);
            centerTitleView.setText(title[1]);
            rightTitleView.setText(title[2]);
            if (title.length == 4) {
                titleBar.setBackgroundColor(getResources().getColor(R.color.white));

            }
        }
    }

    public Context getAppContext() {
        return getContext();
    }

    protected void setTranslucentStatusBar() {
        // The translucent status flag exists only from KitKat on, so older versions skip it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            getActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Needs an attached activity, and assumes its Application is a BaseApplication.
        application = (BaseApplication) getActivity().getApplication();
        loadingDialog = new LoadingDialog(getActivity(), "请求提交中");
        activityHelper = DataCache.getInstance(getActivity());

        // The token is restored first. The remaining profile fields are loaded from Prefs only
        // when userInfo.login() returns false for it.
        userInfo.setToken(Prefs.getString("user_token", ""));
        if (!userInfo.login()) {
            userInfo.setUid(Prefs.getInt("user_uid", 0));
            userInfo.setJid(Prefs.getString("user_jid", ""));

            userInfo.setGold(Prefs.getLong("user_gold", 0));
            userInfo.setKeys(Prefs.getLong("user_keys", 0));
            userInfo.setFree_keys(Prefs.getLong("user_free_keys", 0));

            userInfo.setNickname(Prefs.getString("user_nickname", ""));
            userInfo.setAvatar(Prefs.getString("user_avatar", ""));
            userInfo.setGender(Prefs.getInt("user_gender", 0));
            userInfo.setAge(Prefs.getInt("user_age", 0));
            userInfo.setConstellation(Prefs.getString("user_constellation", ""));

            userInfo.setCredits(Prefs.getLong("user_credits", 0));
            userInfo.setParent_uid(Prefs.getString("user_parent_uid", ""));
            userInfo.getFamily().setParent_uid(Prefs.getString("user_family_parent_uid", ""));
            userInfo.setProvince(Prefs.getString("user_province", ""));
            userInfo.setCity(Prefs.getString("user_city", ""));
            userInfo.setComplete(Prefs.getInt("user_complete", 0));

            AreaInfo areaInfo = new AreaInfo();
            areaInfo.setId(Prefs.getInt("user_area_id", 1));
            areaInfo.setName(Prefs.getString("user_area_name", "杭州"));

            // An area id of 0 or an empty area name falls back to id 10 with the name "杭州".
            if (areaInfo.getId() == 0 || "".equals(areaInfo.getName())) {
                areaInfo.setId(10);
                areaInfo.setName("杭州");
            }
            userInfo.setArea(areaInfo);
        }
    }

    @Override
    public void onDestroyView() {
        // Dismissed before the view is torn down, so the dialog does not stay open after its
        // fragment's view is gone.
        dismissProgress();
        super.onDestroyView();
    }

    public void startWelcomeActivity() {
        AppLogger.logInfo("toWelcomeActivity");
        Intent intent = new Intent(getActivity(), WelcomeActivity.class);
        startActivity(intent);
        // Finishes the host activity, so back navigation does not return to it.
        getActivity().finish();
    }

    protected void requestData(String url, String params, int requestCode) {
        // Silently does nothing when the fragment is detached or its activity is finishing;
        // otherwise the reply arrives in dataListener.onSuccess3.
        if (getActivity() != null && !getActivity().isFinishing()) {
            dataRequester.post(url, params, dataListener, requestCode);
        }
    }

    public boolean needsReload() {
        return false;
    }

    /**
     * Called only for replies whose ret is "0", with the whole parsed JSON and the original
     * request code.
     */
    protected abstract void onDataRecv(JSONObject jsonObject, int requestCode);

    public void lazyLoad() {

    }

    protected void requestDataWithDialog(String url, String params, int requestCode,
                                         String message) {
        // The dialog is shown only when the request is actually sent, so a skipped request never
        // leaves it open.
        if (getActivity() != null && !getActivity().isFinishing()) {
            showProgress(message);
            requestData(url, params, requestCode);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Handles status codes from BaseModule results. It returns true only for codes other than 1,
     * 1000 and 1001, so callers should use the data only when it returns true; for example, ret 0
     * falls to the default branch and returns true.
     */
    public boolean handleRetCode(BaseModule module) {
        boolean flag = false;
        switch (module.getRet()) {
            case 1:
                if (!TextUtils.isEmpty(module.getMsg())) {
                    if (getActivity() != null && !getActivity().isFinishing()) {

                        new CustomAlertDialog(getContext()).centerMessage()
                                .setMessage(module.getMsg())
                                .setNegButton("确定", new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {

                                    }
                                }).show();
                    }
                }
                break;
            case 1000:

                if (getActivity() != null && !getActivity().isFinishing()) {
                    // Code 1000 clears the token and shows a dialog that cannot be cancelled.
                    // Confirming it restarts at WelcomeActivity and finishes the host activity.
                    Prefs.putString("user_token", "");
                    new CustomAlertDialog(getContext()).centerMessage().setCancelable(false)
                            .setMessage(
                                    "请重新登录").setNegButton(getResources().getString(R.string.sure), new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent intent = new Intent(getContext(), WelcomeActivity.class);
                            startActivity(intent);
                            getActivity().finish();
                        }
                    }).show();
                }

                break;
            case 1001:
                break;
            default:
                flag = true;
                break;
        }
        return flag;
    }

    protected void onRefreshData() {
    }

    /**
     * Maps the whole response to VersionInfo. Its link is downloaded in the background, as in
     * BaseActivity.
     */
    private void showUpdateDialog(JSONObject obj) {
        // The whole reply object is mapped to VersionInfo, and only its link is passed to
        // DownloadService when the user confirms.
        final VersionInfo versionInfo = gson.fromJson(obj.toString(), VersionInfo.class);
        new CustomAlertDialog(getActivity()).centerMessage().setTitle("提示")
                .setMessage("检测到新版本，点击确定后台更新。")
                .setPosButton("点击更新", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        showCustomToast("已进入后台更新");
                        Intent intent = new Intent(getActivity(), DownloadService.class);
                        intent.putExtra("url", versionInfo.getLink());
                        getActivity().startService(intent);
                    }
                })
                .setNegButton("取消", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                    }
                }).show();
    }

    private LocationHelper locationHelper = new LocationHelper();

    protected void startLocation() {
        // Each call starts one fix, because locationListener stops the helper after its first
        // callback.
        locationHelper.start(getActivity(), locationListener);
    }

    private BDLocationListener locationListener = new BDLocationListener() {

        @Override
        public void onReceiveLocation(BDLocation location) {
            if (location != null) {
                AppLogger.logInfo(location.getProvince() + location.getCity());
            }
            dismissProgress();
            if (location != null) {
                // Location types 162 to 167 reset the coordinates to 0 and leave the stored
                // province and city unchanged; any other type overwrites all four values.
                if (location.getLocType() >= 162 && location.getLocType() <= 167) {
                    application.mLat = 0;
                    application.mLng = 0;
                    AppLogger.logInfo("mLat----->" + location.getLatitude());
                    AppLogger.logInfo("mLng------->" + location.getLongitude());
                } else {
                    application.mProvince = location.getProvince();
                    application.mCity = location.getCity();
                    application.mLat = location.getLatitude();
                    application.mLng = location.getLongitude();
                }
            }
            // The helper is stopped even when the location is null, so a failed fix is not
            // retried.
            locationHelper.stop(locationListener);
        }
    };

    protected void showSnackbarRes(int resId) {
        MessageUtils.showSnackbar(getActivity(), getString(resId));
    }

    /**
     * Although named as toasts, these four helpers show snackbars through MessageUtils; the long
     * variants pass true to showSnackbarWithFallback.
     */
    protected void showToast(String message) {
        MessageUtils.showSnackbar(getActivity(), message);
    }

    protected void showLongToastRes(int resId) {
        MessageUtils.showSnackbarWithFallback(getActivity(), getString(resId), true);
    }

    protected void showLongToast(String message) {
        MessageUtils.showSnackbarWithFallback(getActivity(), message, true);
    }

    /**
     * Shows the same centred custom toast as showCustomToast, but takes a string resource.
     */
    protected void showToastRes(int textId) {
        // Builds the same centered short Toast from the common_toast layout as showCustomToast,
        // with the text taken from a resource.
        View layout = LayoutInflater.from(getActivity())
                .inflate(R.layout.common_toast, null);
        HandyTextView toastTextView = (HandyTextView) layout.findViewById(R.id.toast_text);
        toastTextView.setText(getString(textId));
        Toast toast = new Toast(getActivity());
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.setDuration(Toast.LENGTH_SHORT);
        toast.setView(layout);
        toast.show();
    }

    /**
     * Each call inflates a fresh common_toast view and shows it centered for the short duration.
     */
    protected void showCustomToast(String msg) {

        View layout = LayoutInflater.from(getActivity())
                .inflate(R.layout.common_toast, null);
        HandyTextView toastTextView = (HandyTextView) layout.findViewById(R.id.toast_text);
        toastTextView.setText(msg);
        Toast toast = new Toast(getActivity());
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.setDuration(Toast.LENGTH_SHORT);
        toast.setView(layout);
        toast.show();
    }

    protected void showProgress(String message) {
        // A null message keeps the dialog's current text, which starts as the one set in onCreate.
        if (message != null) {
            loadingDialog.setMessage(message);
        }
        loadingDialog.show();
    }

    protected void dismissProgress() {
        // Checked first, so calling this when no dialog is open does nothing.
        if (loadingDialog.isShowing()) {
            loadingDialog.dismiss();

        }
    }

    /**
     * Launches from the host activity, so the result reaches the activity's onActivityResult
     * rather than this fragment's. It does nothing when the fragment is detached.
     */
    @Override
    public void startActivityForResult(Intent intent, int requestCode) {
        if (getActivity() != null) {
            getActivity().startActivityForResult(intent, requestCode);
        }
    }


    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Reads the hint back from the superclass, records it in visibleToUser and calls the
        // matching visibility hook.
        if (getUserVisibleHint()) {
            visibleToUser = true;
            onBecomeVisible();
        } else {
            visibleToUser = false;
            onBecomeInvisible();
        }
    }

    protected void onBecomeVisible() {
        tryLazyLoad();
    }

    protected void tryLazyLoad() {
        // Example: if the hint arrives before the view exists, visibleToUser is true but
        // viewCreated is false, so nothing loads. onViewCreated later makes both true and lazyLoad
        // runs. dataLoaded then blocks repeats unless a subclass clears it.
        if (!dataLoaded && viewCreated && visibleToUser) {
            lazyLoad();
            dataLoaded = true;
        }
    }

    /**
     * Hook for subclasses when the fragment is hidden; empty by default.
     */
    protected void onBecomeInvisible() {
    }


}
