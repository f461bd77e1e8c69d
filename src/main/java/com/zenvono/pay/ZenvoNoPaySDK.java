/*
 * Single entry point a game uses to initialise, log users in, create payment orders, report role
 * data and events, and open account screens. The constructor tries to load a dispatcher class by
 * reflection. When one loads, most public methods forward to it; otherwise the class runs its own
 * flow of activities, dialogs, server calls and a float ball. init must run first: it records the
 * game activity and listener, loads app id, key and channel into HttpUtil, and sets isInitOK,
 * which anfanLogin checks. The logged-in user in userInfo, set by the login callbacks, then
 * governs the float ball, order role data and the wallow query answer.
 */
package com.zenvono.pay;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.zenvono.lib.network.NetConfig;
import com.zenvono.lib.network.ParamsMap;
import com.zenvono.lib.network.RequestCallback;
import com.zenvono.lib.utils.LogUtil;
import com.zenvono.lib.utils.PhoneUtil;
import com.zenvono.pay.activity.BaseActivity;
import com.zenvono.pay.activity.CardActivity;
import com.zenvono.pay.activity.CheckPermissionActivity;
import com.zenvono.pay.activity.GameGiftBagActivity;
import com.zenvono.pay.activity.GamePay4TencentActivity;
import com.zenvono.pay.activity.LoginActivity;
import com.zenvono.pay.activity.LoginUseTokenActivity;
import com.zenvono.pay.activity.MessageActivity;
import com.zenvono.pay.activity.UCenterActivity;
import com.zenvono.pay.activity.WebActivity;
import com.zenvono.pay.api.AFParams;
import com.zenvono.pay.api.ActivityLifecycleDefault;
import com.zenvono.pay.api.IDispatcher;
import com.zenvono.pay.listener.GuideCancelListener;
import com.zenvono.pay.listener.GuideRealSuccessListener;
import com.zenvono.pay.dialog.BaseDialog;
import com.zenvono.pay.dialog.BindPhoneDialog;
import com.zenvono.pay.dialog.LogoutDialog;
import com.zenvono.pay.dialog.RealNameDialog;
import com.zenvono.pay.dialog.UpdateDialog;
import com.zenvono.pay.engine.UserDao;
import com.zenvono.pay.entity.CpInfo;
import com.zenvono.pay.entity.OrderInfo;
import com.zenvono.pay.entity.PayMethod;
import com.zenvono.pay.entity.RoleInfo;
import com.zenvono.pay.entity.UserInfo;
import com.zenvono.pay.inter.ZenvoNoSDKListener;
import com.zenvono.pay.net.ApiHelper;
import com.zenvono.pay.net.BaseRequestCallback;
import com.zenvono.pay.net.ServerApi;
import com.zenvono.pay.utils.DataEyeUtil;
import com.zenvono.pay.utils.HttpUtil;
import com.zenvono.pay.utils.CommonUtil;
import com.zenvono.pay.utils.PreferenceUtils;
import com.zenvono.pay.utils.ResUtil;
import com.zenvono.lib.utils.ToastUtil;
import com.zenvono.pay.view.LoadingDialog;
import com.dataeye.tracking.sdk.trackingAPI.DCTrackingAgent;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import net.wequick.small.Small;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ZenvoNoPaySDK {

    /**
     * Set only through setDebugMode; the static block below sets it from a marker file when the
     * class loads.
     */
    private static boolean debugMode = false;
    /**
     * Created eagerly. Static initialisers run in textual order, so the constructor runs before
     * the static block below sets the log and debug switches.
     */
    private static ZenvoNoPaySDK instance = new ZenvoNoPaySDK();
    /**
     * Becomes true either in init when no dispatcher loaded, or in ListenerDelegate.onInitSuccess
     * when the dispatcher reports success; anfanLogin does nothing while it is false.
     */
    public static boolean isInitOK;
    /**
     * Current user; isLogin treats it as logged in only while its status is 1, which setUserInfo
     * sets and changeAccount resets to 0 without clearing the reference.
     */
    private UserInfo userInfo;
    private CpInfo cpInfo;
    private static String rnd = "";
    /**
     * Reset to false at the start of each createOrder and set true by the loading dialog's dismiss
     * listener; the order callback reports onPayCancel instead of opening the payment screen when
     * it is true.
     */
    private boolean payCancelled = false;
    /**
     * Static, so it applies to the whole process; hideChangeAccount sets it and no method here
     * clears it.
     */
    private static boolean accountHidden;

    private ZenvoNoSDKListener sdkListener;
    private GuideRealSuccessListener guideSuccessListener;
    private GuideCancelListener guideCancelListener;
    /**
     * Null unless the reflective load in the constructor succeeded; hasDispatcher tests it, and
     * that choice decides the path of nearly every public method.
     */
    private IDispatcher dispatcher;
    /**
     * Replaced by a fresh list only when an order response carries pay_methods; otherwise it keeps
     * whatever the previous order or setter left.
     */
    public List<PayMethod> payMethodList;
    /**
     * Set by init and again by anfanLogin on the built-in path; the float ball, the bind and
     * real-name dialogs, the login screens and openSDKActivity all use it.
     */
    private Activity gameActivity;

    /**
     * Used as the key name both in the JSON config and in the manifest meta-data, so the same
     * entry works from either source.
     */
    public static final String DATA_EYE_APPID = "DATA_EYE_APPID";
    public static final String DATA_EYE_CHANNEL = "DEA_";

    // Log and debug switches come from marker files on external storage
    static {
        // Only whether the marker files exist matters; their content is never read.
        File dir = new File(Environment.getExternalStorageDirectory(), "/anfengdatabase/");
        boolean logEnabled = false;
        boolean debugEnabled = false;
        // When the folder is missing both switches stay false, so logging and debug mode are off
        // by default.
        if (dir.exists()) {
            logEnabled = new File(dir, "log.en").exists();
            debugEnabled = new File(dir, "debug.en").exists();
        }
        // Runs once per process at class load, before any init call.
        LogUtil.setLogEnabled(logEnabled);
        setDebugMode(debugEnabled);
    }

    public List<PayMethod> getPayMethodList() {
        return payMethodList;
    }

    public void setPayMethodList(List<PayMethod> payMethodList) {
        this.payMethodList = payMethodList;
    }

    public static void setDebugMode(boolean debugMode) {
        ZenvoNoPaySDK.debugMode = debugMode;
    }

    public static boolean isDebugMode() {
        return debugMode;
    }

    public ZenvoNoSDKListener getSdkListener() {
        return sdkListener;
    }

    public void setSdkListener(ZenvoNoSDKListener sdkListener) {
        this.sdkListener = sdkListener;
    }

    public GuideRealSuccessListener getOnGuideRealSuccessListener() {
        return guideSuccessListener;
    }

    public void setOnGuideRealSuccessListener(GuideRealSuccessListener guideSuccessListener) {
        this.guideSuccessListener = guideSuccessListener;
    }

    public GuideCancelListener getOnGuideRealCancelListener() {
        return guideCancelListener;
    }

    public void setOnGuideRealCancelListener(GuideCancelListener guideCancelListener) {
        this.guideCancelListener = guideCancelListener;
    }

    /**
     * Loads the dispatcher by its fixed class name through its no-argument constructor. Any
     * failure, such as a missing class, a class that is not an IDispatcher or a constructor that
     * throws, is swallowed and leaves dispatcher null, so the built-in flows are used.
     */
    private ZenvoNoPaySDK() {
        try {
            Class<?> clz = Class.forName("com.zenvono.sdk.Dispatcher");
            dispatcher = (IDispatcher) clz.newInstance();
        } catch (Exception ignored) {

        }
    }

    public static ZenvoNoPaySDK getInstance() {
        return instance;
    }

    public UserInfo getUserInfo() {
        return userInfo;
    }

    /**
     * Marks the given user as logged in (status 1) before storing it, so isLogin becomes true at
     * once. It then reports the login to DataEyeUtil. It writes through instance, which is the
     * same object as this because the class is a singleton.
     */
    public void setUserInfo(UserInfo userInfo) {
        userInfo.setStatus(1);
        instance.userInfo = userInfo;
        DataEyeUtil.statsicsLoginOrRegister(userInfo);
    }

    public static String getRnd() {
        return rnd;
    }

    public static void setRnd(String rnd) {
        ZenvoNoPaySDK.rnd = rnd;
    }

    public CpInfo getCPInfo() {
        return cpInfo;
    }

    public void setCPInfo(CpInfo cpInfo) {
        instance.cpInfo = cpInfo;
    }

    /**
     * Both checks are needed because changeAccount sets the status to 0 but keeps the object, so a
     * non-null user can still count as logged out.
     */
    public boolean isLogin() {
        return userInfo != null && userInfo.getStatus() == 1;
    }

    /**
     * Static flag read by the lifecycle callbacks before removing or showing the ball;
     * activityOnDestroy resets it to false.
     */
    public static boolean isAdd = false;

    /**
     * Built-in path only. It starts the float ball heartbeat, hooks the game activity's lifecycle,
     * shows the ball and a welcome toast, then decides from SdkConfig whether to show the
     * bind-phone and real-name dialogs. Those dialogs are chained so notices load only after the
     * last one closes. It reads userInfo and gameActivity, so it must run after a successful
     * login; loginWithToken calls it right after setUserInfo.
     */
    public void addFloatBall() {
        if (!hasDispatcher()) {

            FloatBallManager.getInstance().startHeartbeat();

            // Pause hides the ball and marks the game not playing, resume shows it again only for
            // a logged-in user, and destroy releases the manager and clears isAdd.
            Small.registerSetUpActivityLifecycleCallbacks(gameActivity, new ActivityLifecycleDefault() {

                @Override
                public void activityOnPause() {
                    super.activityOnPause();
                    LogUtil.e("ZenvoNoPaySDK", "activityOnPause");
                    try {
                        DCTrackingAgent.pause(gameActivity);
                    } catch (Exception ignored) {
                    }
                    if (isAdd) {
                        LogUtil.e("ZenvoNoPaySDK", "移除浮动球");
                        FloatBallManager.getInstance().removeFloatBall(gameActivity);
                    }
                    FloatBallManager.getInstance().setPlaying(false);
                }

                @Override
                public void activityOnStart() {
                    LogUtil.e("ZenvoNoPaySDK", "activityOnStart");
                }

                @Override
                public void activityOnResume() {
                    LogUtil.e("ZenvoNoPaySDK", "activityOnResume");
                    try {
                        DCTrackingAgent.resume(gameActivity);
                    } catch (Exception ignored) {

                    }
                    // Requiring isLogin keeps the ball hidden after changeAccount has set the
                    // user's status to 0, even though userInfo is still present.
                    if (!isAdd && isLogin()) {

                        LogUtil.e("ZenvoNoPaySDK", "增加浮动球");
                        FloatBallManager.getInstance().showFloatBall(gameActivity);
                    }
                    FloatBallManager.getInstance().setPlaying(true);
                }

                @Override
                public void activityOnStop() {
                    LogUtil.e("ZenvoNoPaySDK", "activityOnStop");
                }

                @Override
                public void activityOnDestroy() {
                    LogUtil.e("ZenvoNoPaySDK", "activityOnDestroy");
                    isAdd = false;
                    FloatBallManager.getInstance().release();
                }
            });

            // Shown straight away as well, because the resume callback only fires on the next
            // resume after registration.
            if (!isAdd) {
                FloatBallManager.getInstance().showFloatBall(gameActivity);
            }

            showWelcomeToast(gameActivity);
            FloatBallManager.getInstance().setPlaying(true);

            //判断是否需要弹出绑定手机框
            long lastBindTime = PreferenceUtils.getLong(gameActivity, "bindtime", 0L);
            LogUtil.e("ZenvoNoPaySDK", "上次弹框时间:" + lastBindTime);

            // Seconds, matching the unit stored under "bindtime" at the end of this check.
            long currentTime = System.currentTimeMillis() / 1000;
            LogUtil.e("ZenvoNoPaySDK", "当前弹框时间:" + currentTime);
            LogUtil.e("ZenvoNoPaySDK", "时间间隔:" + (currentTime - lastBindTime));
            // Each config key below is read with a throwing getter, so a single missing key in
            // either object skips all dialogs and also skips the notice load.
            try {
                JSONObject bindJson = SdkConfig.getBindPhoneConfig();
                LogUtil.e("ZenvoNoPaySDK", "bind_phone:" + bindJson.toString());
                boolean bindUse = bindJson.getBoolean("need");
                boolean bindEnforce = bindJson.getBoolean("enforce");
                long bindInterval = bindJson.getLong("interval");

                JSONObject verifyJson = SdkConfig.getRealNameConfig();
                LogUtil.e("ZenvoNoPaySDK", "real_name:" + verifyJson.toString());
                boolean verifyUse = verifyJson.getBoolean("need");
                boolean verifyEnforce = verifyJson.getBoolean("enforce");

                BindPhoneDialog dialog = null;
                // The bind dialog is a candidate only when the config asks for it and the user has
                // no mobile number yet.
                if (bindUse && TextUtils.isEmpty(userInfo.getMobile())) {
                    // The interval is in seconds, and abs also lets the dialog show if the clock
                    // has moved backwards. Example: last shown at 1000 and now 4600 with interval
                    // 3600 gives 3600 >= 3600, so it shows and stores 4600. The default of 0 means
                    // a first run shows it whenever the current time is at least the interval.
                    if (Math.abs(currentTime - lastBindTime) >= bindInterval) {
                        LogUtil.e("ZenvoNoPaySDK", "可以弹框");
                        if (gameActivity.isFinishing()) {
                            return;
                        }
                        // Receives the inverse of the enforce flag.
                        dialog = new BindPhoneDialog(gameActivity, !bindEnforce);
                        dialog.show();
                        // The time is stored when the dialog is shown, not when it is closed, so
                        // the interval counts from display.
                        PreferenceUtils.putLong(gameActivity, "bindtime", currentTime);
                    }
                }
                RealNameDialog realNameDialog = null;
                if (verifyUse) {
                    if (!userInfo.isRealName) {
                        if (gameActivity.isFinishing()) {
                            return;
                        }
                        // Built but not shown here; the branches below decide whether it opens now
                        // or after the bind dialog closes.
                        realNameDialog = new RealNameDialog(gameActivity, !verifyEnforce, true);
                    }
                }
                // Order is bind dialog, then real-name dialog, then notices, and each step waits
                // for the previous dismiss. With both dialogs, the real-name one opens from the
                // bind dialog's dismiss listener.
                if (dialog != null) {
                    final RealNameDialog finalRealNameDialog = realNameDialog;
                    dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                        @Override
                        public void onDismiss(DialogInterface dialog) {
                            if (finalRealNameDialog != null) {
                                if (gameActivity.isFinishing()) {
                                    return;
                                }
                                finalRealNameDialog.show();
                                finalRealNameDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                                    @Override
                                    public void onDismiss(DialogInterface dialog) {
                                        NoticeManager.getInstance().loadNotices(gameActivity);
                                    }
                                });
                            } else {
                                NoticeManager.getInstance().loadNotices(gameActivity);
                            }
                        }
                    });
                } else {
                    // No bind dialog: the real-name dialog, if built, opens now and notices load
                    // when it closes.
                    if (realNameDialog != null) {
                        if (gameActivity.isFinishing()) {
                            return;
                        }
                        realNameDialog.show();
                        realNameDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                            @Override
                            public void onDismiss(DialogInterface dialog) {
                                NoticeManager.getInstance().loadNotices(gameActivity);
                            }
                        });
                    } else {
                        // Neither dialog applies, so notices load immediately.
                        NoticeManager.getInstance().loadNotices(gameActivity);
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Inflates a custom layout, fills it with the welcome string formatted with the username, and
     * colours characters 0 to the username's length. For username "kai", the first three
     * characters are coloured. The toast is long and placed at top centre.
     */
    private void showWelcomeToast(Activity activity) {
        View toastView = activity.getLayoutInflater().inflate(ResUtil.getLayout(activity, "view_login_toast"), null);
        TextView tvMsg = (TextView) toastView.findViewById(ResUtil.getId(activity, "tv_msg"));
        String text = String.format(Locale.ENGLISH, activity.getString(ResUtil.getStringId(activity, "welcome_game")), userInfo.getUsername());
        String name = userInfo.getUsername();
        tvMsg.setText(CommonUtil.buildColorText(text, Color.parseColor("#06be77"), 0, name.length()));
        Toast toast = new Toast(activity);
        toast.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL, 0, 0);
        toast.setView(toastView);
        toast.setDuration(Toast.LENGTH_LONG);
        toast.show();

    }

    /**
     * AF_APPID must be an integer, AF_APPKEY a string, and AF_CHANNELID any value, read through
     * toString. A missing key among these three throws JSONException, and init then falls back to
     * loadMetaData. HttpUtil fields are assigned one at a time, so a throw partway leaves the
     * earlier ones set until the fallback overwrites them. DATA_EYE_APPID is optional.
     */
    private void parseSdkConfig(String json) throws JSONException {
        JSONObject object = new JSONObject(json);
        HttpUtil.appId = String.valueOf(object.getInt("AF_APPID"));
        String appKey = object.getString("AF_APPKEY");
        HttpUtil.appkey = appKey;
        HttpUtil.retailer = object.get("AF_CHANNELID").toString();
        if (object.has(DATA_EYE_APPID)) {
            HttpUtil.dataEyeAppId = object.getString(DATA_EYE_APPID);
        }
        CpInfo info = new CpInfo();
        info.setAppId(HttpUtil.appId);
        info.setAppKey(appKey);
        setCPInfo(info);
        LogUtil.e("ZenvoNoPaySDK", "Comment:productid:" + HttpUtil.appId);
        // The key itself is masked; the log only shows whether it is empty.
        LogUtil.e("ZenvoNoPaySDK", "Comment:appkey:" + (TextUtils.isEmpty(appKey) ? "" : "***"));
        LogUtil.e("ZenvoNoPaySDK", "Comment:retailer::" + HttpUtil.retailer);
        LogUtil.e("ZenvoNoPaySDK", "Comment:dataEyeAppId:" + HttpUtil.dataEyeAppId);
    }

    /**
     * Reads the same keys from the manifest's application meta-data. When the manifest has no
     * meta-data, nothing is set and no error is raised. Bundle.getInt returns 0 for a missing key,
     * giving an app id of "0".
     */
    private void loadMetaData(Activity activity) throws PackageManager.NameNotFoundException {
        Bundle metaData = activity.getPackageManager().getApplicationInfo(activity.getPackageName(),PackageManager.GET_META_DATA).metaData;
        if (metaData != null) {
            HttpUtil.appId = String.valueOf(metaData.getInt("AF_APPID"));
            String appKey = metaData.getString("AF_APPKEY");
            HttpUtil.appkey = appKey;
            if (metaData.containsKey(DATA_EYE_APPID)) {
                HttpUtil.dataEyeAppId = metaData.getString(DATA_EYE_APPID);
            }

            LogUtil.e("ZenvoNoPaySDK", "meta:id" + HttpUtil.appId);
            LogUtil.e("ZenvoNoPaySDK", "meta:appKey" + (TextUtils.isEmpty(appKey) ? "" : "***"));
            // Read through get().toString() so a channel declared as a number or as a string both
            // work.
            String channelId = metaData.get("AF_CHANNELID").toString();
            HttpUtil.retailer = channelId;
            LogUtil.e("ZenvoNoPaySDK", "meta:channelId::" + channelId);
            LogUtil.e("ZenvoNoPaySDK", "meta:dataEyeAppId:" + HttpUtil.dataEyeAppId);
            setCPInfo(new CpInfo(HttpUtil.appId, appKey));
        }
    }

    /**
     * Callers must only use this on API 23 or later; init guards it with an SDK_INT check. It
     * shows a toast for a denied permission only when the message is non-empty.
     */
    @TargetApi(Build.VERSION_CODES.M)
    private boolean checkPermission(Activity activity, String permission, String message) {
        int result = activity.checkSelfPermission(permission);
        LogUtil.e("ZenvoNoPaySDK", "Permission---" + result);
        if (result != PackageManager.PERMISSION_GRANTED) {
            if (!TextUtils.isEmpty(message)) {
                LogUtil.e("ZenvoNoPaySDK", message);
                Toast.makeText(activity, message, Toast.LENGTH_SHORT).show();
            }
            return false;
        } else {
            return true;
        }
    }

    /**
     * Resources come from Small's application context rather than the game activity, so these
     * helpers work before init.
     */
    public static Resources getResources() {
        return Small.getContext().getResources();
    }

    public static Application getApplication() {
        return Small.getContext();
    }

    /**
     * Looks up the resource id by name through ResUtil, then the text; the same pattern serves the
     * array and boolean helpers below.
     */
    public static String getString(String resName) {
        return getResources().getString(ResUtil.getStringId(getApplication(), resName));
    }

    public static String[] getStringArray(String resName) {
        return getResources().getStringArray(ResUtil.getArrayId(getApplication(), resName));
    }

    public static boolean getBool(String resName) {
        return getResources().getBoolean(ResUtil.getBoolId(getApplication(), resName));
    }

    /**
     * Steps run in a fixed order. It stores the activity and listener, then loads config from
     * CommonUtil.readComment, falling back to manifest meta-data when that string is empty or not
     * valid JSON. It then starts DataEye, and only with a listener checks permissions,
     * pre-initialises, and either starts the dispatcher or reports success.
     */
    public void init(Activity activity, ZenvoNoSDKListener sdkListener) {
        gameActivity = activity;
        setSdkListener(sdkListener);
        String comment = CommonUtil.readComment(activity);
        if (TextUtils.isEmpty(comment)) {
            try {
                loadMetaData(gameActivity);
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
                if (sdkListener != null) {
                    // Execution continues after this failure report, so with a listener present
                    // onInitSuccess can still follow.
                    sdkListener.onInitFailure("metaData" + getString("af_msg_exception"));
                }
            }
        } else {
            try {
                Log.e(getClass().getSimpleName(), "comment:" + comment.length());
                parseSdkConfig(comment);
            } catch (JSONException e) {
                // Invalid JSON falls back to meta-data, so a malformed config string does not stop
                // init by itself.
                try {
                    loadMetaData(gameActivity);
                } catch (PackageManager.NameNotFoundException e1) {
                    e1.printStackTrace();
                    if (sdkListener != null) {
                        sdkListener.onInitFailure("metaData" + getString("af_msg_exception"));
                    }
                }
                LogUtil.e(getClass().getSimpleName(), "json" + getString("af_parse_exception"));
                e.printStackTrace();
            }
        }
        DataEyeUtil.initDataEye(activity);
        // With a null listener nothing below runs: no permission check, no pre-init, and isInitOK
        // stays false, so anfanLogin will do nothing.
        if (sdkListener != null) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                // Storage denial toasts a message, while phone-state denial is silent because its
                // message is empty.
                boolean storageGranted = checkPermission(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE, activity.getString(ResUtil.getStringId(activity, "missing_sd_permssion")));
                boolean phoneStateGranted = checkPermission(activity, Manifest.permission.READ_PHONE_STATE, "");
                if (storageGranted && phoneStateGranted) {
                    PhoneUtil.init(activity);
                    SdkConfig.preInit(activity);
                } else {
                    // Each slot belongs to one permission, and a granted permission leaves its
                    // slot null. Example: storage granted and phone state denied gives [null,
                    // READ_PHONE_STATE].
                    String[] permissions = new String[2];
                    if (!storageGranted) {
                        permissions[0] = Manifest.permission.WRITE_EXTERNAL_STORAGE;
                    }
                    if (!phoneStateGranted) {
                        permissions[1] = Manifest.permission.READ_PHONE_STATE;
                    }
                    // On this branch PhoneUtil.init and SdkConfig.preInit are not called here; the
                    // permission activity receives the array instead.
                    Intent intent = new Intent(activity, CheckPermissionActivity.class);
                    intent.putExtra("permissions", permissions);
                    activity.startActivity(intent);
                }
            } else {
                PhoneUtil.init(activity);
                SdkConfig.preInit(activity);
            }
            // Success is reported whether or not the permission activity was started.
            if (hasDispatcher()) {
                // The wrapper sets isInitOK when the dispatcher later reports success, then
                // forwards to the game.
                dispatcher.init(activity, new ListenerDelegate(sdkListener));
            } else {
                sdkListener.onInitSuccess();
                isInitOK = true;
            }
        }
    }

    /**
     * Marks the user offline both in memory (status 0) and in UserDao first, on both paths. The
     * built-in path then removes the ball, closes every SDK activity and dialog, and tells the
     * game through onChangeUser.
     */
    public void changeAccount(Activity activity) {
        if (userInfo != null) {
            userInfo.setStatus(0);
            UserDao.getInstance(activity).userOffline(userInfo.getId());
        }
        if (hasDispatcher()) {
            dispatcher.changeAccount(activity);
        } else {
            removeFloatball();
            FloatBallManager.getInstance().release();
            BaseActivity.finishAll();
            BaseDialog.dismissAll();
            if (sdkListener != null) {
                sdkListener.onChangeUser();
            }
        }
    }

    /**
     * Returns silently when no CpInfo was loaded by init or no order is given. A logged-in user
     * without a role gets a toast and no order, so setRoleData must succeed first. With no user at
     * all, the order goes out with an empty role map.
     */
    public void anFanPay(final Activity activity, final OrderInfo orderInfo, final String notifyUrl) {
        if (cpInfo == null || orderInfo == null) {
            return;
        }
        HashMap<String, String> roleInfo = new HashMap<>();
        if (userInfo != null) {
            if (userInfo.getRole() == null) {
                ToastUtil.showToast(activity, getString("order_need_role"));
                return;
            }
            roleInfo.put("zone_id", userInfo.getRole().zoneId);
            roleInfo.put("zone_name", userInfo.getRole().zoneName);
            roleInfo.put("role_id", userInfo.getRole().roleId);
            roleInfo.put("role_name", userInfo.getRole().roleName);
            roleInfo.put("role_level", String.valueOf(userInfo.getRole().roleLevel));
        }
        LogUtil.e("ZenvoNoPaySDK", "直接创建订单");
        createOrder(activity, roleInfo, orderInfo, notifyUrl);
    }

    /**
     * Shows a loading dialog, waits one second, then requests an order. On success it either hands
     * payment to the dispatcher or opens GamePay4TencentActivity with the response, unless the
     * user cancelled meanwhile. Every failure ends in onPayFailure.
     */
    private void createOrder(final Activity activity, final HashMap<String, String> roleInfo, final OrderInfo orderInfo, final String notifyUrl) {
        payCancelled = false;
        // show() comes first because the dialog installs its own layout when created; setting the
        // window content afterwards replaces that layout with the custom one.
        final AlertDialog loadingDialog = new AlertDialog.Builder(activity).create();
        loadingDialog.show();
        FrameLayout contentView = (FrameLayout) activity.getLayoutInflater().inflate(ResUtil.getLayout(activity, "window_tencent_pay"), null);
        loadingDialog.getWindow().setContentView(contentView);
        ImageView imageViewLoading = (ImageView) contentView.findViewById(ResUtil.getId(activity, "iv_loading"));
        // The layout's image must hold an AnimationDrawable, or this cast throws.
        final AnimationDrawable loadingDialogAnim = (AnimationDrawable) imageViewLoading.getDrawable();
        loadingDialogAnim.start();
        // Closing the dialog for any reason stops the animation and marks the order as cancelled.
        loadingDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                loadingDialogAnim.stop();
                payCancelled = true;
            }
        });

        // Posted on the image view's handler, so the request starts on the main thread one second
        // after the dialog appears.
        imageViewLoading.postDelayed(new Runnable() {
            @Override
            public void run() {

                // The fee comes from the order's pay amount and product_type is fixed at 0; role
                // fields are appended from the map built in anFanPay.
                ParamsMap.Builder builder = ParamsMap.builder(ApiHelper.protocol);
                builder.put("notify_url", notifyUrl);
                builder.put("vorderid", orderInfo.getOrderId());
                builder.put("subject", orderInfo.getGoodsName());
                builder.put("body", orderInfo.getGoodsDesc());
                builder.put("fee", orderInfo.getPayAmount());
                builder.put("product_type", 0);

                if (roleInfo != null) {
                    builder.putAll(roleInfo);
                }
                ServerApi.getPayOrder(builder.create(), null, new BaseRequestCallback(activity) {
                    @Override
                    public void onBusinessResult(int code, String msg) {
                        // The dialog is closed before the result is parsed, on success and failure
                        // alike.
                        if (!activity.isFinishing() && loadingDialog.isShowing()) {
                            loadingDialog.dismiss();
                        }
                        try {
                            LogUtil.e(tag, "订单内容：" + msg.toString());
                            // Code 1 means the order was created; the body must then contain
                            // order_id, which is stored on the order as the generated id.
                            if (code == 1) {
                                JSONObject jsonObject = new JSONObject(msg);
                                String generateOrderId = jsonObject.getString("order_id");
                                orderInfo.setGenerateOrderId(generateOrderId);
                                // iap defaults to true when absent; an explicit false sends the
                                // order to the built-in payment screen even when a dispatcher
                                // exists.
                                boolean needIap = true;
                                if (jsonObject.has("iap")) {
                                    needIap = jsonObject.getBoolean("iap");
                                }
                                if (hasDispatcher() && needIap) {
                                    AFParams params = new AFParams();
                                    params.put("pay_amount", orderInfo.getPayAmount());
                                    params.put("goods_name", orderInfo.getGoodsName());
                                    params.put("goods_name", orderInfo.getGoodsName());
                                    params.put("cp_order_id", orderInfo.getOrderId());
                                    params.put("goods_desc", orderInfo.getGoodsDesc());
                                    params.put("order_id", orderInfo.getGenerateOrderId());
                                    dispatcher.pay(activity, params);
                                } else {
                                    // Each method entry needs api, pay_type and type; a missing
                                    // field throws JSONException and is reported as onPayFailure.
                                    if (jsonObject.has("pay_methods")) {
                                        payMethodList = new ArrayList<>();
                                        JSONArray array = jsonObject.getJSONArray("pay_methods");
                                        for (int i = 0; i < array.length(); i++) {
                                            JSONObject object = array.getJSONObject(i);
                                            PayMethod payMethod = new PayMethod();
                                            payMethod.setApi(object.getString("api"));
                                            payMethod.setPayType(object.getString("pay_type"));
                                            payMethod.setType(object.getString("type"));
                                            payMethodList.add(payMethod);
                                        }
                                    }

                                    LogUtil.i(tag, "创建订单成功");
                                    if (payCancelled) {
                                        sdkListener.onPayCancel();
                                    } else {
                                        // The payment screen gets the order, the notify URL and
                                        // the raw response text for its own parsing.
                                        Intent intent = new Intent(activity, GamePay4TencentActivity.class);
                                        intent.putExtra("orderInfo", orderInfo);
                                        intent.putExtra("notifyUrl", notifyUrl);
                                        intent.putExtra("orderResponse", msg);
                                        activity.startActivity(intent);
                                    }
                                }
                            } else {
                                // The server message is shown as a toast before failure is
                                // reported with the order's generated id.
                                ToastUtil.showToast(activity, msg);
                                sdkListener.onPayFailure(orderInfo.getGenerateOrderId());
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            sdkListener.onPayFailure(orderInfo.getGenerateOrderId());
                        }
                    }

                    @Override
                    public void beginOnNetWork() {
                        LogUtil.i(tag, "创建订单....");
                    }

                    @Override
                    public void failedOnError(int code, String msg) {
                        if (!activity.isFinishing() && loadingDialog.isShowing()) {
                            loadingDialog.dismiss();
                        }
                        sdkListener.onPayFailure(orderInfo.getGenerateOrderId());
                    }
                });
            }
        }, 1000);

    }

    /**
     * Only acts after init succeeded. Without a dispatcher it picks the login route in this order:
     * a pending sub-account switch on the logged-in user, then the first saved user in UserDao. A
     * saved user with a username and token logs in silently or through the token screen; other
     * saved users go to the login screen, and an empty store opens the plain login screen.
     */
    public void anfanLogin(Activity activity) {
        LogUtil.e("ZenvoNoPaySDK", "isInitOK:" + isInitOK);
        if (isInitOK) {
            if (hasDispatcher()) {
                dispatcher.login(activity);
            } else {
                gameActivity = activity;
                LogUtil.e("ZenvoNoPaySDK", "user from memory:" + userInfo);
                // A switch sub id on the current logged-in user takes priority over every
                // saved-account route.
                if (isLogin() && !TextUtils.isEmpty(userInfo.getSwitchSubId())) {
                    loginSubAccount(activity, userInfo.getSwitchSubId());
                } else {
                    List<UserInfo> allUserInfo = UserDao.getInstance(gameActivity).getAllUserInfo();
                    if (!allUserInfo.isEmpty()) {
                        // Only the first stored record is used; if it is null, nothing happens.
                        UserInfo savedUser = allUserInfo.get(0);
                        if (savedUser != null) {
                            LogUtil.e("ZenvoNoPaySDK", "user--from database:" + savedUser.toString());
                            if (!TextUtils.isEmpty(savedUser.username)) {
                                if (!TextUtils.isEmpty(savedUser.token)) {
                                    // Defaults to true when the preference was never written.
                                    Boolean isMemory = PreferenceUtils.getBoolean(gameActivity, "isMemory", true);
                                    // Example: isMemory true but status 0 after changeAccount
                                    // opens the token confirmation screen instead of logging in
                                    // silently; status 1 with isMemory true goes straight to
                                    // loginWithToken.
                                    if (!isMemory || savedUser.getStatus() != 1) {
                                        startLoginUseToken(activity, savedUser);
                                    } else {
                                        loginWithToken(activity, savedUser);
                                    }
                                } else {
                                    startLoginActivity(savedUser);
                                }
                            } else {
                                LogUtil.e("ZenvoNoPaySDK", "找到在线用户但username为空");
                                Intent intent = new Intent(gameActivity, LoginActivity.class);
                                gameActivity.startActivity(intent);
                                gameActivity.overridePendingTransition(0, 0);
                            }
                        }
                    } else {
                        LogUtil.e("ZenvoNoPaySDK", "没找到在线用户2");
                        Intent intent = new Intent(gameActivity, LoginActivity.class);
                        gameActivity.startActivity(intent);
                    }
                }
            }
        }
    }

    /**
     * Sends user_sub_id and shows a loading dialog when the request starts. On code 1 it makes the
     * returned user current, stores it, and reports success. A parse failure goes through
     * failedOnError; a business failure only toasts, and the listener hears nothing.
     */
    private void loginSubAccount(final Activity activity, final String subId) {
        final LoadingDialog loading = new LoadingDialog(activity);
        loading.setMessage(getString("af_sub_id_switching"));
        ParamsMap params = ParamsMap.builder(ApiHelper.protocol).put("user_sub_id", subId).create();
        ServerApi.loginSub(params, null, new BaseRequestCallback(activity) {
            @Override
            public void beginOnNetWork() {
                if (!activity.isFinishing()) {
                    loading.show();
                }
            }

            @Override
            public void onBusinessResult(int code, String msg) {
                if (!activity.isFinishing() && loading.isShowing()) {
                    loading.dismiss();
                }
                if (code == 1) {
                    UserInfo info = UserInfo.newUserInfoWithData(msg);
                    if (info != null) {
                        ZenvoNoPaySDK.getInstance().setUserInfo(info);
                        UserDao.getInstance(activity).insertUser(info);
                        // Clearing the flag on the now-current user stops the next anfanLogin from
                        // switching again.
                        info.setSwitchSubId(null);  // 清空标志位
                        Toast.makeText(activity, ZenvoNoPaySDK.getString("af_switch_succ"), Toast.LENGTH_SHORT).show();
                        if (sdkListener != null) {
                            sdkListener.onLoginSuccess(info.getOpenId(), info.getToken());
                        }
                    } else {
                        // Calls the callback's own error handler, so the dialog closes and the
                        // message is toasted.
                        failedOnError(code, "json" + ZenvoNoPaySDK.getString("af_parse_exception"));
                    }
                } else {
                    Toast.makeText(activity, msg, Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void failedOnError(int code, String msg) {
                if (!activity.isFinishing() && loading.isShowing()) {
                    loading.dismiss();
                }
                Toast.makeText(activity, msg, Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Sends the stored token. On code 1 it makes the returned user current and stores it; the
     * float ball and onLoginSuccess follow only when a listener is set. Any failure, whether
     * network, non-1 code or unparsable data, reports onLoginFailure, shows a toast and opens the
     * manual login screen prefilled from the saved user.
     */
    private void loginWithToken(final Activity activity, final UserInfo userInfo) {
        final LoadingDialog loadingDialog = new LoadingDialog(activity);
        loadingDialog.setMessage(activity.getString(ResUtil.getStringId(activity, "af_loading")));
        loadingDialog.setCanceledOnTouchOutside(false);
        ParamsMap params = ParamsMap.builder(ApiHelper.protocol).put("_token", userInfo.getToken()).create();
        ServerApi.loginToken(params, null, new BaseRequestCallback(activity) {
            @Override
            public void beginOnNetWork() {
                if (!activity.isFinishing()) {
                    loadingDialog.show();
                }
            }

            @Override
            public void onBusinessResult(int code, String msg) {
                if (!activity.isFinishing() && loadingDialog.isShowing()) {
                    loadingDialog.dismiss();
                }
                if (code == 1) {
                    UserInfo info = UserInfo.newUserInfoWithData(msg);
                    if (info != null) {
                        ZenvoNoPaySDK.getInstance().setUserInfo(info);
                        UserDao.getInstance(activity).insertUser(info);
                        if (sdkListener != null) {
                            // The float ball is added before the game is told; addFloatBall reads
                            // the userInfo that setUserInfo has just set.
                            ZenvoNoPaySDK.getInstance().addFloatBall();
                            sdkListener.onLoginSuccess(info.getOpenId(), info.getToken());
                        }
                    } else {
                        failedOnError(code, "json" + ZenvoNoPaySDK.getString("af_parse_exception"));
                    }
                } else {
                    // Non-1 codes share the network failure path, so they also fall back to the
                    // login screen.
                    failedOnError(code, msg);
                }
            }

            @Override
            public void failedOnError(int code, String msg) {
                LogUtil.e(tag, "登录失败");
                if (!activity.isFinishing() && loadingDialog.isShowing()) {
                    loadingDialog.dismiss();
                }
                if (sdkListener != null) {
                    sdkListener.onLoginFailure(msg);
                }
                Toast.makeText(activity, msg, Toast.LENGTH_SHORT).show();
                // Falls back to manual login with the saved user's mobile or name and password.
                startLoginActivity(userInfo);
            }
        });

    }

    /**
     * Shows the mobile number when one is stored, otherwise the username; the token is passed on
     * for the screen to use.
     */
    private void startLoginUseToken(Activity activity, UserInfo userInfo) {
        Intent intent = new Intent(activity, LoginUseTokenActivity.class);
        if (TextUtils.isEmpty(userInfo.mobile)) {
            intent.putExtra("username", userInfo.getUsername());
        } else {
            intent.putExtra("username", userInfo.getMobile());
        }
        intent.putExtra("token", userInfo.getToken());
        activity.startActivity(intent);
    }

    /**
     * Started from gameActivity rather than the caller. The mobile number is preferred over the
     * username, and the password is added only when non-empty.
     */
    private void startLoginActivity(UserInfo userInfo) {
        Intent intent = new Intent(gameActivity, LoginActivity.class);
        if (!TextUtils.isEmpty(userInfo.mobile)) {
            intent.putExtra("username", userInfo.getMobile());
        } else {
            intent.putExtra("username", userInfo.getUsername());
        }
        if (!TextUtils.isEmpty(userInfo.password)) {
            intent.putExtra("password", userInfo.password);
        }
        gameActivity.startActivity(intent);
    }


    public void anfanViewUserInfo(Activity activity) {
        activity.startActivity(new Intent(activity, UCenterActivity.class));
    }

    /**
     * Built-in path only. It removes the ball and closes SDK activities, then reports onLogout.
     * Unlike changeAccount, it leaves userInfo and the stored user unchanged.
     */
    public void gameLogout() {
        if (!hasDispatcher()) {
            removeFloatball();
            FloatBallManager.getInstance().release();
            BaseActivity.finishAll();
            if (sdkListener != null) {
                sdkListener.onLogout();
            }
        }
    }

    public void removeFloatball() {
        if (!hasDispatcher()) {
            FloatBallManager.getInstance().removeFloatBall(gameActivity);
        }
    }

    /**
     * Needs a live activity. With a dispatcher the logout goes there; otherwise a LogoutDialog is
     * shown.
     */
    public void anfanLogout(Activity activity) {
        if (activity != null && !activity.isFinishing()) {
            if (hasDispatcher()) {
                dispatcher.logout(activity);
            } else {
                if (!activity.isFinishing()) {
                    new LogoutDialog(activity).show();
                }
            }
        }
    }

    /**
     * Validates roleId, then zoneId, showing a toast for the first empty one. With a dispatcher
     * the role is passed to it, and the server report is sent on both paths. The role is stored on
     * the current user only after the server returns code 1, using the values captured here.
     */
    public void setRoleData(Activity activity, final String roleId, final String roleName, final int roleLevel, final String zoneId, final String zoneName) {

        if (CommonUtil.isEmpty(roleId)) {
            ToastUtil.showToast(getApplication(), getString("role_id_illegal"));
        } else {
            if (CommonUtil.isEmpty(zoneId)) {
                ToastUtil.showToast(getApplication(), getString("zone_id_illegal"));
            } else {
                if (hasDispatcher()) {
                    dispatcher.setRoleData(activity, roleId, roleName, roleLevel, zoneId, zoneName);
                }
                ParamsMap.Builder builder = ParamsMap.builder(ApiHelper.protocol);
                builder.put("zone_id", zoneId);
                builder.put("zone_name", zoneName);
                builder.put("role_id", roleId);
                builder.put("role_level", String.valueOf(roleLevel));
                builder.put("role_name", roleName);
                // The callback is bound to gameActivity, not the activity passed in.
                ServerApi.reportRole(builder.create(), null, new BaseRequestCallback(gameActivity) {
                    @Override
                    public void beginOnNetWork() {
                    }

                    // Network errors are dropped silently, and the role is then not stored on the
                    // user.
                    @Override
                    public void failedOnError(int code, String msg) {
                    }

                    @Override
                    public void onBusinessResult(int code, String msg) {
                        if (code == 1) {
                            RoleInfo roleInfo = new RoleInfo();
                            roleInfo.zoneId = zoneId;
                            roleInfo.zoneName = zoneName;
                            roleInfo.roleId = roleId;
                            roleInfo.roleName = roleName;
                            roleInfo.roleLevel = roleLevel;
                            if (userInfo != null) {
                                userInfo.setRole(roleInfo);
                            }
                            LogUtil.e(tag, "角色上传成功");
                        } else {
                            ToastUtil.showToast(getApplication(), msg);
                        }
                    }
                });
            }
        }
    }

    /**
     * Needs a live game activity. down_url, version and force_update must all be present;
     * otherwise the JSONException is printed and no dialog appears.
     */
    void showUpdateDialog(final JSONObject jsonObject) {
        try {
            LogUtil.e("ZenvoNoPaySDK", "UPDATE");
            if (gameActivity == null || gameActivity.isFinishing()) {
                return;
            }
            LogUtil.e("ZenvoNoPaySDK", "UPDATE:" + jsonObject);
            new UpdateDialog(gameActivity,
                    jsonObject.getString("down_url"),
                    jsonObject.getString("version"),
                    jsonObject.getBoolean("force_update")).show();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public void hideChangeAccount() {
        accountHidden = true;
    }

    public static boolean isHideAccount() {
        return accountHidden;
    }


    /**
     * Built-in path only. It answers through onPreventWallowQuery with a JSON string whose result
     * is 2 for a logged-in adult, 1 for a logged-in minor and 0 when no one is logged in, with the
     * message taken from string resources.
     */
    public void preventWallowQuery(Activity activity) {
        if (!hasDispatcher()) {
            LogUtil.e("ZenvoNoPaySDK", "preventWallowQuery");
            String ret;
            if (isLogin()) {
                if (userInfo.isAdult) {
                    ret = "{\"status\":\"success\",\"msg\":\"" + getString("af_age_tip") + "\",\"result\":2}";
                } else {
                    ret = "{\"status\":\"success\",\"msg\":\"" + getString("af_age_tip1") + "\",\"result\":1}";
                }
            } else {
                ret = "{\"status\":\"fail\",\"msg\":\"" + getString("af_age_tip2") + "\",\"result\":0}";
            }
            sdkListener.onPreventWallowQuery(ret);
        }
    }

    /**
     * Built-in path only; it opens the real-name dialog with arguments (true, false), unlike the
     * (not enforce, true) form used after login.
     */
    public void realNameRegister(Activity activity) {
        if (!hasDispatcher()) {
            LogUtil.e("ZenvoNoPaySDK", "realNameRegister");
            if (!activity.isFinishing()) {
                new RealNameDialog(activity, true, false).show();
            }
        }
    }

    /**
     * Requires a level name. It returns early when the name equals the stored level name or the
     * level equals the stored level. Otherwise the built-in path re-reports the current role
     * through setRoleData with the new level. Example: stored level 10; (11, "Lv11") re-reports
     * level 11, while (10, "Lv11") returns.
     */
    public void roleUpgrade(Activity activity, int newestLevel, String levelName) {
        LogUtil.e("ZenvoNoPaySDK", "newest_level:" + newestLevel + ",level_name:" + levelName);
        if (TextUtils.isEmpty(levelName)) {
            ToastUtil.showToast(getApplication(), getString("role_level_is_not_empty"));
        } else {
            if (userInfo != null && userInfo.getRole() != null) {
                RoleInfo role = userInfo.getRole();
                if (levelName.equals(role.levelName)) {
                    return;
                }
                if (newestLevel == role.roleLevel) {
                    return;
                }
            }
            if (!hasDispatcher()) {
                if (userInfo != null && userInfo.getRole() != null) {
                    RoleInfo role = userInfo.getRole();
                    setRoleData(activity, role.roleId, role.roleName, newestLevel, role.zoneId, role.zoneName);
                }
            }
        }
    }

    /**
     * Returns an empty string, not null, when no user is logged in.
     */
    public String getOpenId() {
        return isLogin() ? userInfo.getOpenId() : "";
    }

    /**
     * Only logs; it changes no pay state.
     */
    public void resetPayStatus(Activity activity) {
        LogUtil.e("ZenvoNoPaySDK", "resetPayStatus");
    }

    /**
     * Sends the event name and optional data to the server with a new NetConfig. The outcome is
     * only logged and never reaches the game.
     */
    public void onEvent(Activity activity, String event, Map<String, String> map) {
        LogUtil.e("ZenvoNoPaySDK", "onEvent,action:" + event);
        ParamsMap paramsMap = ParamsMap.builder(ApiHelper.protocol).putAll(buildEventParams(event, map)).create();
        ServerApi.getOnEvent(paramsMap, new NetConfig(), new RequestCallback<String>() {
            @Override
            public void beginOnNetWork() {
                LogUtil.e("ZenvoNoPaySDK", "-----统计行为begin----");
            }

            @Override
            public void succeedOnResult(String result) {
                handleResult(result);
            }

            @Override
            public void failedOnError(int code, String msg) {
                LogUtil.e("ZenvoNoPaySDK", "-----统计行为fail----");
            }

            // Code 1 logs that the event took effect; parse errors are ignored.
            public void handleResult(String result) {
                LogUtil.e("ZenvoNoPaySDK", "-----统计行为end----");
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    int code = jsonObject.getInt("code");
                    if (code == 1) {
                        LogUtil.e("ZenvoNoPaySDK", event + ":统计行为生效");
                    }
                } catch (JSONException ignored) {
                }
            }
        });
    }

    /**
     * Builds the request fields. Example: event "login" with map {lvl: "3"} gives {event: "login",
     * data: "{\"lvl\":\"3\"}"}. A null or empty map gives only the event. A null map key makes
     * JSONObject.put throw, which drops the data field.
     */
    private Map<String, String> buildEventParams(String event, Map<String, String> map) {
        Map<String, String> params = new HashMap<>();
        params.put("event", event);
        if (map != null && !map.isEmpty()) {
            try {
                JSONObject object = new JSONObject();
                List<String> keys = new ArrayList<>(map.keySet());
                for (int i = 0; i < keys.size(); i++) {
                    String key = keys.get(i);
                    object.put(key, map.get(key));
                }
                params.put("data", object.toString());
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return params;
    }

    /**
     * Each of these three sends the same request with a fixed event name.
     */
    public void firstSpecialAction(Activity activity, Map<String, String> map) {
        onEvent(activity, "firstSpecialAction", map);
    }

    public void secondSpecialAction(Activity activity, Map<String, String> map) {
        onEvent(activity, "secondSpecialAction", map);
    }

    public void thirdSpecialAction(Activity activity, Map<String, String> map) {
        onEvent(activity, "thirdSpecialAction", map);
    }

    /**
     * Returns the channel read during init from the config string or meta-data.
     */
    public String getChannelID() {
        LogUtil.e("ZenvoNoPaySDK", "getChannelID");
        return HttpUtil.retailer;
    }

    /**
     * Built-in path only. Type 0 opens the user centre, 1 messages, 2 a web page with the service
     * URL, 4 cards and 5 the gift bag. Any other value, 3 included, leaves the intent without a
     * target, so nothing starts. The target is built against gameActivity but started from the
     * caller.
     */
    public void openSDKActivity(Activity activity, int type) {
        LogUtil.e("ZenvoNoPaySDK", "openSDKActivity");
        if (!hasDispatcher()) {
            Intent intent = new Intent();
            if (type == 1) {
                intent.setClass(gameActivity, MessageActivity.class);
            } else if (type == 5) {
                intent.setClass(gameActivity, GameGiftBagActivity.class);
            } else if (type == 3) {
                // type 3 sets no target screen, so nothing opens
            } else if (type == 2) {
                intent.setClass(gameActivity, WebActivity.class);
                intent.putExtra("url", SdkConfig.getServicePage());
                intent.putExtra("title", getString("anfan_float_menu_gift"));
            } else if (type == 4) {
                intent.setClass(gameActivity, CardActivity.class);
            } else if (type == 0) {
                intent.setClass(gameActivity, UCenterActivity.class);
            }
            // getComponent stays null when setClass was never called, which is what skips unknown
            // types.
            if (intent.getComponent() != null) {
                activity.startActivity(intent);
            }
        }
    }

    private boolean hasDispatcher() {
        return dispatcher != null;
    }

    public Activity getGameActivity() {
        return gameActivity;
    }

    /**
     * Wraps the game's listener for the dispatcher. Its only added behaviour is setting isInitOK
     * on init success; every other callback passes straight through.
     */
    private class ListenerDelegate implements ZenvoNoSDKListener {
        ZenvoNoSDKListener delegate;

        ListenerDelegate(ZenvoNoSDKListener listener) {
            delegate = listener;
        }

        @Override
        public void onInitSuccess() {
            // Set before forwarding so that a login started from the game's own onInitSuccess
            // already passes the isInitOK check.
            isInitOK = true;
            delegate.onInitSuccess();
        }

        @Override
        public void onInitFailure(String msg) {
            delegate.onInitFailure(msg);
        }

        @Override
        public void onLoginSuccess(String openID, String authToken) {
            delegate.onLoginSuccess(openID, authToken);
        }

        @Override
        public void onLoginFailure(String msg) {
            delegate.onLoginFailure(msg);
        }

        @Override
        public void onLoginCancel() {
            delegate.onLoginCancel();
        }

        @Override
        public void onChangeUser() {
            delegate.onChangeUser();
        }

        @Override
        public void onLogout() {
            delegate.onLogout();
        }

        @Override
        public void onPreventWallowQuery(String json) {
            delegate.onPreventWallowQuery(json);
        }

        @Override
        public void onRealNameRegister(String json) {
            delegate.onRealNameRegister(json);
        }

        @Override
        public void onPaySuccess(String orderID) {
            delegate.onPaySuccess(orderID);
        }

        @Override
        public void onPayFailure(String orderID) {
            delegate.onPayFailure(orderID);
        }

        @Override
        public void onPayCancel() {
            delegate.onPayCancel();
        }

        @Override
        public void onPayUnderway(String orderID) {
            delegate.onPayUnderway(orderID);
        }
    }
}
