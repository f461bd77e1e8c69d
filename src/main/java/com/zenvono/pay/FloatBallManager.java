/*
 * Shows a draggable floating ball inside an activity's window, with a reminder popup beside it and
 * a timed broadcast banner near the top. A lazily created singleton holds the screen metrics,
 * window layout params and view state; showFloatBall builds the views that most other methods use.
 * Touches drag the ball, a release snaps it to the nearer side, and Handler message 0, queued
 * remindDelayMs after most interactions, slides it half off-screen. A daemon Timer sends
 * heartbeats, adds play time to loginSeconds and, once per minute of play, checks BallConfig to
 * decide whether to post an icon-swap animation to the handler. Heartbeat replies set the
 * red-point flags, show broadcasts and other-login toasts, and can change the interval, which
 * restarts the timer.
 */
package com.zenvono.pay;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.PixelFormat;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.OvershootInterpolator;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zenvono.lib.network.ParamsMap;
import com.zenvono.lib.utils.LogUtil;
import com.zenvono.pay.activity.UCenterActivity;
import com.zenvono.pay.entity.BallConfig;
import com.zenvono.pay.entity.UserInfo;
import com.zenvono.pay.listener.AnimatorEndListener;
import com.zenvono.pay.net.ApiHelper;
import com.zenvono.pay.net.BaseRequestCallback;
import com.zenvono.pay.net.ServerApi;
import com.zenvono.pay.utils.DensityUtils;
import com.zenvono.pay.utils.ImageLoader;
import com.zenvono.pay.utils.CommonUtil;
import com.zenvono.pay.utils.PreferenceUtils;
import com.zenvono.pay.utils.ResUtil;
import com.zenvono.pay.utils.TimeUtils;
import com.zenvono.lib.utils.ToastUtil;
import com.zenvono.pay.view.AlwaysMarqueeTextView;
import com.zenvono.pay.view.RedPointView;

import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 悬浮窗管理类
 */
public class FloatBallManager implements Handler.Callback, View.OnClickListener, View.OnTouchListener, PopupWindow
        .OnDismissListener {

    /**
     * Activity whose window hosts the ball, stored whenever showFloatBall builds the views; it
     * supplies resources, preferences and the window manager.
     */
    Activity             activity;
    /**
     * Window manager of that activity, used to add, move and remove both the ball window and the
     * broadcast window.
     */
    WindowManager        windowManager;
    /**
     * Root view of the broadcast banner; it is non-null while broadcastShowing is true, because
     * every path that adds or removes the banner sets the two together.
     */
    View                 broadcastView;
    /**
     * Layout params of the ball window, shared by dragging and all three animators; with LEFT|TOP
     * gravity, x and y are pixel offsets from the top-left corner, and each change is pushed
     * through updateViewLayout.
     */
    WindowManager.LayoutParams layoutParams;
    /**
     * 拖动悬浮窗-ACTION_MOVE时的悬浮窗x坐标
     */
    float                curX;
    /**
     * 拖动悬浮窗-ACTION_MOVE时的悬浮窗y坐标
     */
    float                curY;
    /**
     * Pixel size captured when the views are built; half of screenWidth is the line every
     * left-or-right decision uses.
     */
    float screenWidth;
    float                screenHeight;
    /**
     * Created on first use by getInstance without locking, so callers are expected to stay on one
     * thread.
     */
    static FloatBallManager instance;
    /**
     * Built once and reused; its content view is inflated again on each fresh show.
     */
    PopupWindow remindPopup;
    /**
     * May be null, which means the default icon is shown and the timer skips the show check.
     */
    BallConfig ballConfig;
    /**
     * Read from the SDK once, when the singleton is constructed.
     */
    private UserInfo userInfo        = ZenvoNoPaySDK.getInstance().getUserInfo();
    /**
     * Delay in milliseconds before message 0 slides the ball half off-screen; it is queued again
     * after a show, a snap, a popup dismissal or a reminder.
     */
    private final int remindDelayMs                 = 4000;
    /**
     * Value that release writes into loginSeconds.
     */
    private final int defaultHeartbeatSeconds       = 2;
    /**
     * Snap duration in milliseconds: 2000 by default, set to 1000 when the views are built in
     * portrait.
     */
    private       int animationDuration             = 2000;
    /**
     * Overshoot for the snap animation: 1.5 by default, set to 3.0 in portrait.
     */
    private       float overshootTension = 1.5f;
    /**
     * Play time is saved and the show check runs each time loginSeconds reaches or passes a
     * multiple of this many seconds.
     */
    private static int saveIntervalSeconds          = 60;
    /**
     * Ticks since the last release; 0 marks the first tick, which adds no time and skips saving.
     */
    private       int heartbeatCount    = 0;
    /**
     * Lets showBroadcast ignore new banners while one is on screen.
     */
    private boolean broadcastShowing;
    /**
     * Set by outside callers; play time accrues only while it is true.
     */
    private boolean isPlaying;
    /**
     * True from ACTION_DOWN to ACTION_UP; while it is set, the timer will not start the icon
     * animation.
     */
    private boolean isDragging;

    /**
     * hideAnimator slides the ball half off-screen, edgeAnimator pulls a hidden ball back, and
     * snapAnimator moves it to an edge after a drag.
     */
    private ValueAnimator hideAnimator;
    private ValueAnimator edgeAnimator;
    private ValueAnimator snapAnimator;

    /**
     * Created in showFloatBall with this class as callback, so it runs on that thread's looper;
     * message 0 is the half-hide request.
     */
    private Handler handler;

    /**
     * Root view of the ball; null means the views are not built, so the next showFloatBall builds
     * them.
     */
    private RelativeLayout floatLayout;
    /**
     * Set when the half-hide slide ends and cleared when the ball is pulled back or snapped.
     */
    private boolean       isHidden;
    private ImageView     ballImage;
    /**
     * 45dp in pixels, the full ball width used as the flush right-edge offset.
     */
    private int           ballSize;
    /**
     * Orientation when the views were built; it decides whether the position is saved and how the
     * banner is sized.
     */
    private int orientation;

    /**
     * 本次总登录秒数
     */
    private int loginSeconds;
    /**
     * 未满一秒的登录毫秒数
     */
    private int loginMillis;
    /**
     * 当日展示次数
     */
    private int dailyShowCount;

    /**
     * Daemon timer that runs the heartbeat task; it is replaced on each start and set to null by
     * release.
     */
    private Timer heartbeatTimer = new Timer(true);
    /**
     * Badge drawn on the ball; it is shown while a new gift or a new message is flagged.
     */
    private RedPointView redPoint;

    /**
     * 有未读消息
     */
    private boolean hasNewMessage;

    /**
     * 有未领取的礼包
     */
    private boolean hasNewGift;

    /**
     * 消息数量
     */
    private int messageCount;

    /**
     * 新礼包的数量
     */
    private int giftCount;
    /**
     * Work to run when edgeAnimator ends: 10 opens the menu, 20 plays the icon animation, and 0
     * means none.
     */
    private int     pendingAction;
    /**
     * 提醒文案
     */
    private String  remindText;
    /**
     * True once the reminder has been shown and not dismissed by the user, so showFloatBall shows
     * it again after a re-add.
     */
    private boolean remindVisible;
    /**
     * Shown only during the icon-swap step of playBallAnimation.
     */
    private      ImageView followImage;
    /**
     * 前一状态
     */
    private float lastRawX;

    /**
     * 前一状态
     */
    private float lastRawY;

    /**
     * 拖动-ACTION_DOWN时的控件x坐标
     */
    private float touchDownX;

    /**
     * 拖动-ACTION_DOWN时的控件y坐标
     */
    private float touchDownY;
    /**
     * 拖动-ACTION_DOWN时的屏幕x坐标
     */
    private float touchDownRawX;

    /**
     * 拖动-ACTION_DOWN时的屏幕y坐标
     */
    private float touchDownRawY;
    /**
     * 服务器返回的心跳间隔
     */
    private int   serverInterval;

    /**
     * Starts loading the icon only for a valid URL; a null config is accepted and clears the
     * current one.
     */
    public void setBallConfig(BallConfig ballConfig) {
        if (ballConfig != null && CommonUtil.isValidUrl(ballConfig.getIconUrl())) {
            ImageLoader.getInstance(ZenvoNoPaySDK.getApplication()).preload(ballConfig.getIconUrl());
        }
        this.ballConfig = ballConfig;
    }

    /**
     * Private, so the single instance comes from getInstance.
     */
    private FloatBallManager() {
    }


    /**
     * 获取单例对象
     */
    public static FloatBallManager getInstance() {
        // Lazy creation with no synchronization.
        if (instance == null) {
            instance = new FloatBallManager();
        }
        return instance;
    }

    /**
     * 显示悬浮球
     */
    public void showFloatBall(Activity activity) {
        // Views are built only when floatLayout is null, that is, on first use and after release;
        // later calls re-add the same view with the current layoutParams, which is how
        // setBallEnlarged applies a size change.
        if (floatLayout == null) {
            this.activity = activity;
            DisplayMetrics displayMetrics = this.activity.getResources().getDisplayMetrics();
            screenWidth = displayMetrics.widthPixels;
            screenHeight = displayMetrics.heightPixels;
            orientation = this.activity.getResources().getConfiguration().orientation;
            // Portrait gives a faster snap with a stronger overshoot; these values are not
            // restored if the views are later rebuilt in landscape.
            if (orientation == Configuration.ORIENTATION_PORTRAIT) {
                animationDuration = 1000;
                overshootTension = 3.0f;
            }
            handler = new Handler(this);
            floatLayout = (RelativeLayout) ResUtil.inflateView(this.activity, "window_float_ball");
            ballImage = (ImageView) ResUtil.findView(this.activity, this.floatLayout, "iv_float_ball");
            followImage = (ImageView) ResUtil.findView(this.activity, this.floatLayout, "iv_float_follow");
            followImage.setVisibility(View.GONE);
            updateBallIcon();
            // The badge is created before initLayoutParams so that method can set its tip side.
            redPoint = new RedPointView(this.activity, ballImage);
            ballImage.setOnClickListener(this);
            ballImage.setOnTouchListener(this);
            windowManager = this.activity.getWindowManager();
            initLayoutParams();
        }
        try {
            LogUtil.e("FloatBallMgr", "添加悬浮球");
            // If addView throws, the rest of the block is skipped, so ballSize and the half-hide
            // message are not set up on that call and ZenvoNoPaySDK.isAdd keeps its old value.
            windowManager.addView(floatLayout, layoutParams);
            // Shared flag that removeFloatBall and slideToEdge check before acting on the window.
            ZenvoNoPaySDK.isAdd = true;
            // Shows the reminder again after a re-add, as in setBallEnlarged, when the user had
            // not closed it.
            handler.postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        if (remindVisible) {
                                            showRemindPopup();
                                        }
                                    }
                                }
                    , 400);
            // Same 45dp width that initLayoutParams gives the window, used as the full ball width
            // for flush right-edge positions.
            ballSize = DensityUtils.dp2px(this.activity, 45);
            LogUtil.e("changeBallViewLocation", "球的大小：" + ballSize);
            // Queues the half-hide 4 seconds after the ball appears.
            handler.sendEmptyMessageDelayed(0, remindDelayMs);
        } catch (Exception e) {
            LogUtil.e("FloatBallMgr", e);
        }
    }

    /**
     * Does nothing without views or text; when the popup is already open it only swaps its text,
     * otherwise it positions and opens a new content view.
     */
    private void showRemindPopup() {
        LogUtil.e("FloatBallMgr", "展示文案:" + remindText);
        // Guards against showing before the views exist or with empty text.
        if (floatLayout != null && !TextUtils.isEmpty(remindText)) {
            if (remindPopup != null && remindPopup.isShowing()) {
                LogUtil.e("FloatBallMgr", "showRemindPPW:1)");
                ((TextView) remindPopup.getContentView()).setText(remindText);
            } else {
                if (remindPopup == null) {
                    LogUtil.e("FloatBallMgr", "showRemindPPW:2)");
                    // Popup settings are applied once, on first creation, and kept for later
                    // shows.
                    remindPopup = new PopupWindow(activity);
                    remindPopup.setWidth(WindowManager.LayoutParams.WRAP_CONTENT);
                    remindPopup.setHeight(WindowManager.LayoutParams.WRAP_CONTENT);
                    remindPopup.setBackgroundDrawable(new BitmapDrawable());
                    // Not focusable, so the activity keeps key input while the popup is open.
                    remindPopup.setOutsideTouchable(false);
                    remindPopup.setClippingEnabled(false);
                    remindPopup.setTouchable(true);
                    remindPopup.setFocusable(false);
                }
                LogUtil.e("1111", "球的宽高：" + ballImage.getWidth() + "," + ballImage.getHeight());
                TextView contentView = (TextView) activity.getLayoutInflater().inflate(ResUtil.getLayoutId(activity,
                        "ppw_remind"), null);
                contentView.setText(remindText);
                remindPopup.setContentView(contentView);
                // Tapping the text closes the popup and clears remindVisible, so a later re-add
                // does not show it again.
                contentView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        remindPopup.dismiss();
                        remindVisible = false;
                    }
                });
                int gravity;
                int backgroundRes;
                int destX;
                // Side follows the ball's x: the left half opens the popup from the left edge with
                // destX 0; the right half uses destX = screenWidth - 44dp, e.g. 1080 - 132 = 948
                // at density 3.
                if (layoutParams.x < (screenWidth / 2)) {
                    backgroundRes = ResUtil.getDrawableId(activity, "bg_float_menu_right");
                    remindPopup.setAnimationStyle(ResUtil.getStyleId(activity, "ppw_left_animation"));
                    gravity = Gravity.LEFT | Gravity.CENTER_VERTICAL;
                    destX = 0;
                } else {
                    backgroundRes = ResUtil.getDrawableId(activity, "bg_float_menu_left");
                    gravity = Gravity.RIGHT | Gravity.CENTER_VERTICAL;
                    destX = (int) screenWidth - DensityUtils.dp2px(activity, 44);
                    LogUtil.e("1111", "mWidthPixels:" + screenWidth);
                    LogUtil.e("1111", "destX:" + destX);
                    LogUtil.e("1111", "ppwwith:" + remindPopup.getWidth());
                    remindPopup.setAnimationStyle(ResUtil.getStyleId(activity, "ppw_right_animation"));
                }
                contentView.setBackgroundResource(backgroundRes);
                LogUtil.e("FloatBallMgr", "isHide##" + isHidden);
                // A half-hidden ball is first moved to destX without animation and given its full
                // icon, so the popup appears next to a whole ball.
                if (isHidden) {
                    layoutParams.x = destX;
                    if (isActivityAlive()) {
                        try {
                            windowManager.updateViewLayout(floatLayout, layoutParams);
                        } catch (Exception ignore) {
                        }
                    }
                    isHidden = false;
                    updateBallIcon();
                }

                remindVisible = true;

                LogUtil.e("FloatBallMgr", "showRemindPPW:3)");
                // Offset from the chosen screen edge equal to the ball width plus 1dp, e.g. 135 +
                // 3 = 138 px at density 3, so the popup starts just past the ball.
                int offsetX = ballImage.getMeasuredWidth() + DensityUtils.dp2px(activity, 1);

                LogUtil.e("1111", "mWMParams.x:" + layoutParams.x);
                LogUtil.e("1111", "mWMParams.y:" + layoutParams.y);
                LogUtil.e("1111", "offsetX:" + offsetX);

                // The ball view is passed to showAtLocation; the position comes from gravity and
                // offsets, not from the view's place.
                remindPopup.showAtLocation(ballImage, gravity, offsetX, 0);
                // The listener is set after showing; every dismissal then queues a new half-hide.
                remindPopup.setOnDismissListener(this);
                // Half-hide is queued 4 seconds after the popup opens.
                handler.sendEmptyMessageDelayed(0, remindDelayMs);
            }
        }
    }

    /**
     * Runs on every dismissal, including those started by a drag, a click or removeFloatBall, and
     * queues message 0 again.
     */
    @Override
    public void onDismiss() {
        handler.sendEmptyMessageDelayed(0, remindDelayMs);
    }

    /**
     * The window is an application-level child of the activity; FLAG_LAYOUT_NO_LIMITS lets x go
     * negative for the half-hidden state, and FLAG_NOT_FOCUSABLE leaves input focus with the
     * activity.
     */
    private void initLayoutParams() {
        layoutParams = new WindowManager.LayoutParams();
        layoutParams.type = WindowManager.LayoutParams.LAST_APPLICATION_WINDOW;
        layoutParams.format = PixelFormat.RGBA_8888;
        layoutParams.flags = WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS | WindowManager.LayoutParams
                .FLAG_NOT_FOCUSABLE;
        layoutParams.gravity = Gravity.LEFT | Gravity.TOP;
        layoutParams.width = DensityUtils.dp2px(activity, 45);
        layoutParams.height = layoutParams.width;
        // The saved x only chooses the side, and the ball starts flush with it; e.g. with width
        // 1080, saved 700 ≥ 540 gives x = 1080 - 135 = 945.
        layoutParams.x = PreferenceUtils.getInt(activity, "lastX", 0);

        if (layoutParams.x < screenWidth / 2) {
            layoutParams.x = 0;
            if (redPoint != null) {
                redPoint.setTipLayoutParams(TipPosition.left);
            }
        } else {
            layoutParams.x = (int) (screenWidth - layoutParams.width);
            if (redPoint != null) {
                redPoint.setTipLayoutParams(TipPosition.right);
            }
        }
        // Applies any badge state from before a rebuild.
        refreshRedPoint();
        // Saved y defaults to the vertical centre, and a value outside 0..screenHeight falls back
        // to the centre too.
        layoutParams.y = PreferenceUtils.getInt(activity, "lastY", (int) (screenHeight -
                layoutParams.height) / 2);
        if (layoutParams.y < 0 || layoutParams.y > screenHeight) {
            layoutParams.y = (int) (screenHeight - layoutParams.height) / 2;
        }
        LogUtil.e("FloatBallMgr", "initParams--x: " + layoutParams.x);
        LogUtil.e("FloatBallMgr", "initParams--y: " + layoutParams.y);
        // Restores play time and the day's show count from preferences; this overwrites the value
        // release wrote into loginSeconds.
        loginSeconds = PreferenceUtils.getInt(activity, BallConfig.KEY_LOGIN_SECONDS, 0);
        dailyShowCount = PreferenceUtils.getInt(activity, BallConfig.KEY_DAILY_SHOW_COUNT, 0);//当日展示次数
    }

    /**
     * Read by the timer thread on each tick as well as by callers.
     */
    public boolean isPlaying() {
        LogUtil.e("FloatBallMgr", "Playging:" + isPlaying);
        return isPlaying;
    }

    /**
     * Play time only accrues while this is true.
     */
    public void setPlaying(boolean isPlay) {
        isPlaying = isPlay;
    }

    /**
     * 启动定时发送心跳
     */
    public void startHeartbeat() {
        LogUtil.e("FloatBallMgr", "开始timer");
        // A running timer is cancelled first, so each login leaves one heartbeat task.
        if (heartbeatTimer != null) {
            heartbeatTimer.cancel();
        }
        // Daemon thread, so the timer does not keep the process running; the first tick comes
        // after getScheduleDelay and later ones every getHeartbeatInterval.
        heartbeatTimer = new Timer(true);
        // Runs on the timer's own thread; work that touches views is posted to handler.
        heartbeatTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                LogUtil.e("FloatBallMgr", "心跳次数:" + heartbeatCount);
                LogUtil.e("FloatBallMgr", "心跳的间隔时间为:" + getHeartbeatInterval() + "(单位为毫秒)");
                // The first tick does not add time. Time accrues only while isPlaying is true; the
                // part of a second an interval leaves over is kept for the next tick.
                int lastMinute = loginSeconds / saveIntervalSeconds;
                if (heartbeatCount > 0 && isPlaying()) {
                    // Milliseconds are carried between ticks; e.g. with 2500 ms, one tick gives +2
                    // s with 500 ms left, and the next gives 500 + 2500 = 3000, or +3 s with 0
                    // left.
                    loginMillis += getHeartbeatInterval();
                    loginSeconds += loginMillis / 1000;
                    loginMillis %= 1000;
                }
                LogUtil.e("FloatBallMgr", "在线时长" + loginSeconds + "秒");
                if (ballConfig != null) {
                    // Saving and the show check run when loginSeconds is a multiple of
                    // saveIntervalSeconds (60), as on a first tick, or on the tick that takes it
                    // past one, so once a minute of play for any interval.
                    if (isPlaying() && (loginSeconds % saveIntervalSeconds == 0
                            || loginSeconds / saveIntervalSeconds != lastMinute)) {
                        // The first tick adds no time, so nothing is saved then.
                        if (heartbeatCount > 0) {
                            LogUtil.e("FloatBallMgr", "每到一分钟保持登录时间:" + loginSeconds);
                            PreferenceUtils.putInt(activity, BallConfig.KEY_LOGIN_SECONDS, loginSeconds);
                        }
                        // On success shouldPlayBallAnimation increments and persists
                        // dailyShowCount, so it is called at most once per minute crossing.
                        if (shouldPlayBallAnimation()) {
                            LogUtil.e("FloatBallMgr", "更新悬浮球");
                            // Runs on the handler's thread and removes any pending half-hide
                            // first, because updateBall may move the ball.
                            handler.post(new Runnable() {
                                             @Override
                                             public void run() {
                                                 if (handler.hasMessages(0)) {
                                                     handler.removeMessages(0);
                                                 }
                                                 LogUtil.e("FloatBallMgr", "启动动画");
                                                 updateBall();
                                             }
                                         }
                            );
                        }
                    }
                } else {
                    LogUtil.e("FloatBallMgr", "ballconfig=null了");
                }
                // Sent on every tick, including the first and when ballConfig is null; the request
                // carries heartbeatCount before the increment.
                sendHeartbeat();
                heartbeatCount++;
            }
        }, getScheduleDelay(), getHeartbeatInterval());
    }

    /**
     * Checks in order: no drag, no running snap, current time within the config period, daily
     * limit not reached, play time past the show delay, and time since the last slot at least
     * showInterval; it records the show only when all pass.
     */
    private boolean shouldPlayBallAnimation() {
        LogUtil.e("changeBallViewLocation", "正在操作悬浮窗：" + isDragging);
        if (isDragging) {
            return false;
        }
        if (snapAnimator != null && snapAnimator.isRunning()) {
            LogUtil.e("changeBallViewLocation", "回弹动画还在进行");
            return false;
        }
        // Epoch seconds, compared directly with the config start and end times.
        long now = System.currentTimeMillis() / 1000;
        if (now < ballConfig.getStartTime() || now > ballConfig.getEndTime()) {
            return false;
        }
        LogUtil.e("FloatBallMgr", "在展示周期内");
        LogUtil.e("FloatBallMgr", "当前登录时间:" + loginSeconds);
        LogUtil.e("FloatBallMgr", "登录多久后展示:" + ballConfig.getShowDelaySeconds());
        if (dailyShowCount >= ballConfig.getMaxDailyShowCount()) {
            LogUtil.e("FloatBallMgr", "达到当日展示上限");
            return false;
        }
        if (loginSeconds >= ballConfig.getShowDelaySeconds()) {
            LogUtil.e("FloatBallMgr", "最大上限:" + ballConfig.getMaxDailyShowCount());
            LogUtil.e("FloatBallMgr", "当前次数:" + dailyShowCount);
            if (dailyShowCount < ballConfig.getMaxDailyShowCount()) {
                int interval;
                if (dailyShowCount == 0) {
                    // For the first show, the current epoch seconds stand in for the interval, so
                    // only the show delay gates it.
                    interval = (int) now;
                } else {
                    // Counts seconds past the slot of the previous show; e.g. delay 300, interval
                    // 600, count 1 gives loginSeconds - 300, which passes at 900, and with count 2
                    // it needs loginSeconds ≥ 1500.
                    interval = loginSeconds - ballConfig.getShowDelaySeconds() - (ballConfig.getShowInterval() * (dailyShowCount - 1));
                }
                LogUtil.e("FloatBallMgr", "当前间隔:" + interval);
                LogUtil.e("FloatBallMgr", "指定间隔:" + ballConfig.getShowInterval());
                if (interval >= ballConfig.getShowInterval()) {
                    // Side effect of a passing check: the count and the show time are written to
                    // preferences before returning true.
                    LogUtil.e("FloatBallMgr", "增加展示次数:" + (++dailyShowCount));
                    PreferenceUtils.putInt(activity, BallConfig.KEY_DAILY_SHOW_COUNT, dailyShowCount);
                    PreferenceUtils.putLong(activity, BallConfig.KEY_LAST_SHOW_TIME, now);
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * 移除悬浮球
     */
    public void removeFloatBall(Activity activity) {
        // Acts only while the SDK flag says the ball is added.
        if (ZenvoNoPaySDK.isAdd) {
            LogUtil.e("FloatBallMgr", "悬浮被移除");
            isDragging = false;
            // The reminder's onDismiss asks for the auto-hide again, so it is cleared after the dismiss.
            if (remindPopup != null && remindPopup.isShowing()) {
                remindPopup.dismiss();
            }
            if (handler != null && handler.hasMessages(0)) {
                handler.removeMessages(0);
            }
            if (floatLayout != null) {
                int currentOrientation = activity.getResources().getConfiguration().orientation;
                // Position is saved only if orientation is unchanged, because layoutParams are in
                // the coordinates of the build orientation.
                if (currentOrientation == orientation) {
                    PreferenceUtils.putInt(activity, "lastX", layoutParams.x);
                    PreferenceUtils.putInt(activity, "lastY", layoutParams.y);
                }
                try {
                    // Animators are cancelled after removal so their update listeners stop writing
                    // layoutParams; isAdd becomes false only if removal succeeds.
                    windowManager.removeViewImmediate(floatLayout);
                    if (hideAnimator != null && hideAnimator.isStarted()) {
                        hideAnimator.cancel();
                    }
                    if (snapAnimator != null && snapAnimator.isStarted()) {
                        snapAnimator.cancel();
                    }
                    ZenvoNoPaySDK.isAdd = false;
                } catch (Exception e) {
                    LogUtil.e("FloatBallMgr", e);
                }
            }
        }
    }

    /**
     * Removes the banner at once and clears both banner fields together.
     */
    private void removeBroadcastView() {
        if (broadcastView != null) {
            windowManager.removeViewImmediate(broadcastView);
            broadcastView = null;
            broadcastShowing = false;
        }
    }

    /**
     * 关闭定时发送心跳
     */

    public void release() {
        // Clears every message and posted runnable, including pending half-hides and reminders.
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
        }
        removeBroadcastView();
        // Dropping the views makes the next showFloatBall build new ones; it does not remove the
        // ball window itself, which removeFloatBall does.
        floatLayout = null;
        remindPopup = null;
        LogUtil.e("FloatBallMgr", "停止timer");
        // Stops the heartbeat; startHeartbeat creates a new timer.
        if (heartbeatTimer != null) {
            heartbeatTimer.cancel();
            heartbeatTimer.purge();
            heartbeatTimer = null;
        }
        // heartbeatCount 0 makes the next run's first tick add no time again.
        loginSeconds = defaultHeartbeatSeconds;
        heartbeatCount = 0;
    }

    /**
     * 调整悬浮球的x轴位置
     */

    private void adjustBallPosition() {
        // Side is chosen by the ball's centre; e.g. width 1080, ball 135, x 480 gives 480 + 67 =
        // 547 ≥ 540, so the ball goes right to 945.
        LogUtil.e("FloatBallMgr", "adjustFloatballPos");
        int endX;
        if (layoutParams.x + ballImage.getWidth() / 2 < screenWidth / 2) {
            endX = 0;
            if (redPoint != null) {
                redPoint.setTipLayoutParams(TipPosition.left);
            }
        } else {
            endX = (int) screenWidth - ballImage.getWidth();
            if (redPoint != null) {
                redPoint.setTipLayoutParams(TipPosition.right);
            }
        }
        // Animates from the drop point to the edge with an overshoot, using the
        // orientation-dependent duration and tension.
        snapAnimator = ValueAnimator.ofFloat(layoutParams.x, endX);
        snapAnimator.setDuration(animationDuration);
        snapAnimator.setInterpolator(new OvershootInterpolator(overshootTension));
        snapAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            public void onAnimationUpdate(ValueAnimator animation) {
                float currentX = (float) animation.getAnimatedValue();
                layoutParams.x = (int) currentX;
                if (floatLayout != null && isActivityAlive()) {
                    try {
                        windowManager.updateViewLayout(floatLayout, layoutParams);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        });
        snapAnimator.start();
        // Snapping always leaves the ball whole; the half-hide follows 4 seconds later.
        isHidden = false;
        handler.sendEmptyMessageDelayed(0, remindDelayMs);
    }

    /**
     * 触屏Touch事件
     */
    @SuppressLint("ClickableViewAccessibility")
    public boolean onTouch(View v, MotionEvent event) {
        // Any touch stops the snap and removes the pending half-hide, so the ball stays put while
        // touched.
        if (snapAnimator != null) {
            snapAnimator.cancel();
        }
        if (handler.hasMessages(0)) {
            handler.removeMessages(0);
        }
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                LogUtil.e("FloatBallMgr", "----down---");
                isDragging = true;
                //记住ACTION_DOWN时的坐标
                touchDownX = event.getX();
                // Offset of the finger inside the ball, kept so the same point stays under the
                // finger while dragging.
                touchDownY = event.getY();
                touchDownRawX = event.getRawX();
                touchDownRawY = event.getRawY();

                // Last position starts at the down point, so a tap with no move passes the tap
                // test.
                lastRawX = event.getRawX();
                lastRawY = event.getRawY();

                break;

            case MotionEvent.ACTION_MOVE:
                LogUtil.e("FloatBallMgr", "---move--");
                isDragging = true;
                // Restores the configured or default icon while dragging.
                updateBallIcon();
                if (remindPopup != null && remindPopup.isShowing()) {
                    remindPopup.dismiss();
                }
                remindVisible = false;

                lastRawX = event.getRawX();
                lastRawY = event.getRawY();

                // New window position = finger screen position minus the in-ball offset; e.g. rawX
                // 500 with touchDownX 40 gives x 460.
                curX = lastRawX - touchDownX;
                curY = lastRawY - touchDownY;
                // A move that would put the ball above the top or past the bottom is dropped
                // whole, x included; e.g. height 1920 and ball 135 allow y from 0 to 1784.
                if (curY < 0 || curY >= screenHeight - layoutParams.height) {
                    break;
                }
                LogUtil.e("FloatBallMgr", "curX--->" + curX);
                LogUtil.e("FloatBallMgr", "curY--->" + curY);
                // x is not bounded here; the snap on release brings the ball back to an edge.
                layoutParams.x = (int) curX;
                layoutParams.y = (int) curY;
                if (isActivityAlive() && floatLayout != null) {
                    try {
                        windowManager.updateViewLayout(floatLayout, layoutParams);
                    } catch (Exception ignore) {
                    }
                }
                break;
            case MotionEvent.ACTION_UP:
                updateBallIcon();
                LogUtil.e("FloatBallMgr", "触发事件---up");
                isDragging = false;

                // Counts as a tap when the down point lies within 5dp of the last point on both
                // axes, e.g. ±15 px at density 3.
                float offset = DensityUtils.dp2px(activity, 5);
                float xFrom = lastRawX - offset;
                float xTo = lastRawX + offset;
                float yFrom = lastRawY - offset;
                float yTo = lastRawY + offset;

                if (touchDownRawX >= xFrom && touchDownRawX <= xTo
                        && touchDownRawY >= yFrom && touchDownRawY <= yTo) {
                    // A tap on a hidden ball first pulls it out; pendingAction 10 makes the end of
                    // edgeAnimator call onClick.
                    if (isHidden) {
                        snapToEdge();
                        pendingAction = 10;
                    } else {
                        onClick(ballImage);
                    }
                } else {
                    // A drag ends with a snap to the nearer edge.
                    adjustBallPosition();
                }
            default:
                break;
        }
        // Returning true consumes the events, so the view's own click handling does not run; taps
        // reach onClick through ACTION_UP.
        return true;
    }

    public void onClick(View v) {

        // Reacts only to the ball; cancels the half-hide, closes the reminder and opens the menu
        // at the flush position for the ball's side.
        if (v == ballImage) {
            if (handler.hasMessages(0)) {
                handler.removeMessages(0);
            }
            if (remindPopup != null && remindPopup.isShowing()) {
                remindPopup.dismiss();
            }
            remindVisible = false;
            LogUtil.i("FloatBallMgr", "弹菜单");
            // Left half uses x 0; right half uses screenWidth - ballSize, e.g. 1080 - 135 = 945.
            int destX = 0;
            if (layoutParams.x < screenWidth / 2) {
            } else {
                destX = (int) screenWidth - ballSize;
                LogUtil.e("FloatBallMgr", "mWidthPixels:" + screenWidth);
                LogUtil.e("FloatBallMgr", "destX:" + destX);
            }
            openMenu(destX);
        }
    }

    private void updateBall() {
        // Without a valid icon URL, or while a snap runs, there is nothing to animate.
        if (ballConfig == null || !CommonUtil.isValidUrl(ballConfig.getIconUrl())) {
            return;
        }
        if (snapAnimator != null && snapAnimator.isRunning()) {
            LogUtil.e("changeBallViewLocation", "回弹动画还在进行");
            return;
        }
        /**
         * 提醒文字
         */
        remindText = ballConfig.getRemindText();
        // A hidden ball is pulled out first, and pendingAction 20 starts the animation when that
        // slide ends.
        if (isHidden) {
            snapToEdge();
            pendingAction = 20;
        } else if (handler.hasMessages(0)) {
            handler.removeMessages(0);
        }
        // When the reminder is open it is dismissed and no animation plays on this call, even
        // though the show was already counted.
        if (remindPopup != null && remindPopup.isShowing()) {
            remindPopup.dismiss();
            remindVisible = false;
            LogUtil.e("changeBallViewLocation", "要启动动画了，但是");
        } else {
            // A pull-out is under way, so edgeAnimator will start the animation.
            if (pendingAction == 20) {
                LogUtil.e("changeBallViewLocation", "不在此处启动动画");
                return;
            }
            playBallAnimation();
        }
    }

    /**
     * Enlarges the window, then chains scale steps: grow to 1.2, hold, shrink to 0.1, swap to the
     * configured icon, grow to 1.2, return to 1, and finally restore the window and touch
     * handling.
     */
    private void playBallAnimation() {
        // The window grows from 45dp to 130dp and shifts by -42.5dp so the ball's centre stays put
        // while scaling.
        setBallEnlarged(true);
        ballImage.animate().scaleX(1.2f).scaleY(1.2f).setDuration(300).setListener(new AnimatorEndListener() {
            @Override
            public void onAnimationStart(Animator animation) {
                // Touch and click are detached so the ball cannot be dragged or opened
                // mid-animation.
                ballImage.setOnTouchListener(null);
                ballImage.setOnClickListener(null);
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // Scaling from 1.2 to 1.2 changes nothing visible, so this step acts as a 200 ms
                // hold.
                ballImage.animate().scaleX(1.2f).scaleY(1.2f).setDuration(200).setListener(new AnimatorEndListener
                        () {
                    @Override
                    public void onAnimationStart(Animator animation) {

                    }

                    @Override
                    public void onAnimationEnd(Animator animation) {
                        // Shrinks almost to nothing so the icon swap happens while the ball is
                        // barely visible.
                        ballImage.animate().scaleX(0.1f).scaleY(0.1f).setDuration(200).setListener(new
                                                                                                            AnimatorEndListener() {
                                        @Override
                                        public void onAnimationStart(Animator animation) {

                                        }

                                        @Override
                                        public void onAnimationEnd(Animator animation) {
                                            if (ballImage == null) {
                                                return;
                                            }
                                            // The view animator keeps its listener across later
                                            // animate() calls, so it is cleared before the next
                                            // step sets its own.
                                            ballImage.animate().setListener(null);
                                            long now = System.currentTimeMillis() / 1000;
                                            // Within the config period, the first-show time is
                                            // stored when none exists or it is older than the
                                            // current start; updateBallIcon uses it to choose the
                                            // configured icon.
                                            if (now >= ballConfig.getStartTime() && now <= ballConfig.getEndTime())//在
                                            // 展示
                                            // 周期内显示
                                            {
                                                long firstShowTime = PreferenceUtils.getLong(activity, "load_ball_icon_time",
                                                        0L);
                                                //是否是当前活动的首次展示
                                                if (firstShowTime == 0 || firstShowTime < ballConfig.getStartTime()) {
                                                    PreferenceUtils.putLong(activity, "load_ball_icon_time", now);
                                                }
                                            }
                                            //加载本次的图标
                                            ImageLoader.getInstance(activity).display(ballConfig.getIconUrl(), ballImage);
                                            // Visible from the swap until the animation ends.
                                            followImage.setVisibility(View.VISIBLE);
                                            ballImage.animate().scaleY(1.2f).scaleX(1.2f).setDuration(150)
                                                    .setListener(new AnimatorEndListener() {
                                                        @Override
                                                        public void onAnimationStart(Animator animation) {

                                                        }

                                                        @Override
                                                        public void onAnimationEnd(Animator animation) {
                                                            ballImage.animate().scaleY(1f).scaleX(1f)
                                                                    .setDuration(150).setListener(new AnimatorEndListener() {
                                                                @Override
                                                                public void onAnimationStart(Animator animation) {

                                                                }

                                                                @Override
                                                                public void onAnimationEnd(Animator animation) {
                                                                    // Handlers are restored only at the end of the final
                                                                    // step.
                                                                    ballImage.setOnTouchListener(FloatBallManager.this);
                                                                    ballImage.setOnClickListener(FloatBallManager.this);
                                                                    // Shrinks the window back to 45dp and shifts it
                                                                    // +42.5dp, undoing the earlier offset.
                                                                    setBallEnlarged(false);
                                                                    ballImage.animate().setListener(null);
                                                                    // The reminder uses the text updateBall stored and
                                                                    // appears 400 ms after the animation.
                                                                    handler.postDelayed(new Runnable() {
                                                                        @Override
                                                                        public void run() {
                                                                            showRemindPopup();
                                                                        }
                                                                    }, 400);
                                                                    followImage.setVisibility(View.GONE);
                                                                }
                                                            }).start();
                                                        }
                                                    }).start();
                                        }
                                    }
                        ).start();
                    }
                }).start();
            }
        }).start();
    }

    /**
     * Any message starts the half-hide; e.g. width 1080 and ball 135 give destX -67 on the left,
     * or 1080 - 67 = 1013 on the right.
     */
    public boolean handleMessage(Message msg) {
        // 将悬浮球滑到屏幕边缘，只露出一半
        int destX;
        if (layoutParams.x < screenWidth / 2) {
            destX = -ballImage.getWidth() / 2;
        } else {
            destX = (int) screenWidth - ballImage.getWidth() / 2;
        }
        slideToEdge(destX);
        return true;
    }

    /**
     * A hidden ball is moved to destX without animation before the menu activity starts, then its
     * icon is refreshed.
     */
    private void openMenu(int destX) {

        if (isHidden) {
            layoutParams.x = destX;
            if (isActivityAlive()) {
                try {
                    windowManager.updateViewLayout(floatLayout, layoutParams);
                } catch (Exception ignore) {
                }
            }
            isHidden = false;
        }

        activity.startActivity(new Intent(activity, UCenterActivity.class));
        updateBallIcon();
    }

    /**
     * Ignored when the ball is already hidden or not added; slides over 200 ms and sets isHidden
     * and the half-ball icon when the slide ends.
     */
    private void slideToEdge(final int destX) {
        LogUtil.e("FloatBallMgr", "rl_float:" + floatLayout.getWidth());
        LogUtil.e("FloatBallMgr", "移动距离:" + destX);
        LogUtil.e("FloatBallMgr", "isHide:" + isHidden);
        // isHidden stays false if the slide is cancelled, because only onAnimationEnd sets it.
        if (isHidden || !ZenvoNoPaySDK.isAdd) {
            return;
        }
        LogUtil.e("FloatBallMgr", "destX:" + destX);
        LogUtil.e("FloatBallMgr", "mWMParams.x前:" + layoutParams.x);
        hideAnimator = ValueAnimator.ofFloat(layoutParams.x, destX);
        hideAnimator.setDuration(200);
        hideAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            public void onAnimationUpdate(ValueAnimator animation) {
                float currentX = (float) animation.getAnimatedValue();
                layoutParams.x = (int) currentX;
                if (floatLayout != null && isActivityAlive()) {
                    try {
                        windowManager.updateViewLayout(floatLayout, layoutParams);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        });
        LogUtil.e("FloatBallMgr", "mWMParams.x后:" + layoutParams.x);

        hideAnimator.addListener(new Animator.AnimatorListener() {
            public void onAnimationStart(Animator animation) {
            }

            public void onAnimationEnd(Animator animation) {
                // A destX ≤ 0 is only reached from the left edge, so it picks the left
                // half-hidden icon.
                if (destX <= 0) {
                    ballImage.setImageResource(ResUtil.getDrawableId(activity, "ic_float_inner_off_left"));
                    isHidden = true;
                } else {
                    ballImage.setImageResource(ResUtil.getDrawableId(activity, "ic_float_inner_off_right"));
                    isHidden = true;
                }
            }

            public void onAnimationCancel(Animator animation) {
            }

            public void onAnimationRepeat(Animator animation) {
            }
        });
        hideAnimator.start();
    }

    /**
     * Clears isHidden at the start and slides over 300 ms; when the slide ends it runs the pending
     * action and resets it to 0.
     */
    private void animateToX(float endX) {
        isHidden = false;
        edgeAnimator = ValueAnimator.ofFloat(layoutParams.x, endX);
        edgeAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            public void onAnimationUpdate(ValueAnimator animation) {
                float currentX = (float) animation.getAnimatedValue();
                layoutParams.x = (int) currentX;
                if (floatLayout != null && isActivityAlive()) {
                    try {
                        windowManager.updateViewLayout(floatLayout, layoutParams);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

            }
        });
        edgeAnimator.setDuration(300L);
        edgeAnimator.addListener(new AnimatorEndListener() {
            @Override
            public void onAnimationStart(Animator animation) {
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                switch (pendingAction) {
                    case 10:
                        onClick(ballImage);
                        break;
                    case 20:
                        playBallAnimation();
                        break;

                }
                pendingAction = 0;
            }
        });
        edgeAnimator.start();
    }

    /**
     * Guards updateViewLayout calls against an activity that is finishing or not set.
     */
    public boolean isActivityAlive() {
        return activity != null && !activity.isFinishing();
    }

    /**
     * 心跳包
     */

    private void sendHeartbeat() {
        requestHeartbeat();
    }

    /**
     * Sends the interval in milliseconds and the tick number, with empty header values and error
     * toasts off, so failures only log.
     */
    private void requestHeartbeat() {
        ParamsMap params = ParamsMap.builder(ApiHelper.protocol)
                .put("interval", getHeartbeatInterval())
                .put("num", String.valueOf(heartbeatCount))
                .create();
        ApiHelper.ErrorToastConfig errorToastConfig = new ApiHelper.ErrorToastConfig();
        errorToastConfig.putHttpHead("User-Agent", "");
        errorToastConfig.putHttpHead("Accept-Language", "");
        errorToastConfig.putHttpHead("Cookie", "");
        errorToastConfig.setToastEnabled(false);
        ServerApi.heartbeat(params, errorToastConfig, new BaseRequestCallback(activity) {
            @Override
            public void onBusinessResult(int businessCode, String result) {
                try {
                    // Only business code 1 is handled; other codes leave every flag unchanged.
                    switch (businessCode) {
                        case 1:
                            JSONObject jsonObject = new JSONObject(result);
                            // Both counts are required: a missing key throws, and the catch then
                            // skips the broadcast, login and interval steps too.
                            int msgNum = jsonObject.getInt("message");// 0时表示没有新数据
                            int giftNum = jsonObject.getInt("gift_num");// 0时表示没有新数据
                            if (msgNum > 0) {
                                LogUtil.e(tag, "有新消息");
                                hasNewMessage = true;
                                messageCount = msgNum;
                            } else {
                                hasNewMessage = false;
                                messageCount = 0;
                            }
                            if (giftNum > 0) {
                                LogUtil.e(tag, "有新礼包");
                                hasNewGift = true;
                                giftCount = giftNum;
                            } else {
                                hasNewGift = false;
                                giftCount = 0;
                            }
                            refreshRedPoint();
                            // parseBroadcast also needs a broadcast array; if it throws, the
                            // other-login toast and interval update do not run for that reply.
                            parseBroadcast(jsonObject);
                            handleOtherLogin(jsonObject);
                            handleIntervalChange(jsonObject);
                            break;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void beginOnNetWork() {
            }

            @Override
            public void failedOnError(int errorType, String msg) {
                LogUtil.e(tag, "心跳请求失败");
            }

        });
    }

    /**
     * Badge is shown while either flag is set and hidden when both are clear.
     */
    public void refreshRedPoint() {
        if (redPoint != null) {
            if (hasNewGift || hasNewMessage) {
                redPoint.show();
            } else {
                redPoint.hide();
            }
        }
    }

    public boolean hasNewMessage() {
        return hasNewMessage;
    }

    public boolean hasNewGift() {
        return hasNewGift;
    }

    public void setHasNewGift(boolean hasNewGift) {
        this.hasNewGift = hasNewGift;
    }

    public void setHasNewMessage(boolean hasNewMessage) {
        this.hasNewMessage = hasNewMessage;
    }

    public int getMessageCount() {
        return messageCount;
    }

    public void setMessageCount(int messageCount) {
        this.messageCount = messageCount;
    }

    public int getGiftCount() {
        return giftCount;
    }

    public void setGiftCount(int giftCount) {
        this.giftCount = giftCount;
    }

    /**
     * Rebuilds both flags from the counts, where zero or negative means none, then updates the
     * badge.
     */
    public void refreshNewCounts() {
        if (getMessageCount() <= 0) {
            setHasNewMessage(false);
        } else if (getMessageCount() > 0) {
            setHasNewMessage(true);
        }
        if (getGiftCount() <= 0) {
            setHasNewGift(false);
        } else if (getGiftCount() > 0) {
            setHasNewGift(true);
        }
        LogUtil.e("FloatBallMgr", "新礼包的数量：" + getGiftCount());
        LogUtil.e("FloatBallMgr", "新消息的数量：" + getMessageCount());
        refreshRedPoint();
    }

    /**
     * Only one banner at a time: calls made while one shows are ignored. The banner closes itself
     * after closeTime seconds or when its close button is tapped.
     */
    public void showBroadcast(String broadcast, int closeTime) {
        if (!broadcastShowing) {
            broadcastView = activity.getLayoutInflater().inflate(ResUtil.getLayoutId(activity, "window_broadcast"), null);
            ((AlwaysMarqueeTextView) broadcastView.findViewById(ResUtil.getViewId(activity, "tv_content")))
                    .setText(broadcast);
            ((ImageView) broadcastView.findViewById(ResUtil.getViewId(activity, "iv_close"))).setOnClickListener(new
                                                                                                                 View.OnClickListener() {
                                                                                                                     @Override
                                                                                                                     public void onClick(View v) {
                                                                                                                         if
                                                                                                                                 (broadcastView != null) {
                                                                                                                             windowManager
                                                                                                                                     .removeViewImmediate
                                                                                                                                     (broadcastView);
                                                                                                                             broadcastView =
                                                                                                                                     null;
                                                                                                                             broadcastShowing =
                                                                                                                                     false;
                                                                                                                         }
                                                                                                                     }
                                                                                                                 });
            WindowManager.LayoutParams params = new WindowManager.LayoutParams();
            params.type = WindowManager.LayoutParams.LAST_APPLICATION_WINDOW;
            params.format = PixelFormat.RGBA_8888;
            params.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
            params.gravity = Gravity.TOP | Gravity.CENTER_HORIZONTAL;
            // Portrait places the banner 80dp from the top at wrap width; landscape uses 40dp and
            // a fixed 360dp width.
            if (orientation == Configuration.ORIENTATION_PORTRAIT) {
                params.y = DensityUtils.dp2px(activity, 80);
                params.width = WindowManager.LayoutParams.WRAP_CONTENT;
            } else {
                params.y = DensityUtils.dp2px(activity, 40);
                params.width = DensityUtils.dp2px(activity, 360);
            }

            params.height = WindowManager.LayoutParams.WRAP_CONTENT;

            windowManager.addView(broadcastView, params);
            broadcastShowing = true;
            // Delayed close posted on the banner view; it checks broadcastView first, since the
            // close button may already have removed it.
            broadcastView.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (broadcastView != null) {
                        windowManager.removeViewImmediate(broadcastView);
                        broadcastView = null;
                        broadcastShowing = false;
                    }
                }
            }, closeTime * 1000);
            LogUtil.e("FloatBallMgr", "广播的显示时间" + closeTime + "秒");
        }
    }

    /**
     * Joins all contents with no separator and adds up their close times; an empty array shows
     * nothing.
     */
    private void parseBroadcast(JSONObject jsonObject) throws Exception {
        StringBuilder sb = new StringBuilder();
        int closeTime = 0;
        JSONArray broadcastArray = jsonObject.getJSONArray("broadcast");
        if (broadcastArray != null && broadcastArray.length() > 0) {
            for (int i = 0; i < broadcastArray.length(); i++) {
                JSONObject item = broadcastArray.getJSONObject(i);
                sb.append(item.getString("content"));
                closeTime += item.getInt("close_time");
            }
            LogUtil.e("FloatBallMgr", "广播内容为：" + sb.toString());
            // Total time is capped at 60 seconds, and 0 also becomes 60; e.g. 20 + 15 shows for 35
            // s, while 40 + 30 shows for 60 s.
            if (closeTime >= 60 || closeTime == 0) {
                closeTime = 60;
            }
            showBroadcast(sb.toString(), closeTime);
        }
    }

    /**
     * Shows a toast with the server's other-login text when the key is present and not empty.
     */
    private void handleOtherLogin(JSONObject jsonObject) throws Exception {
        if (jsonObject.has("other_login_notification")) {
            String content = jsonObject.getString("other_login_notification");
            if (!TextUtils.isEmpty(content)) {
                LogUtil.e("FloatBallMgr", "多点登录提示：" + content);
                ToastUtil.showToast(activity, content);
            }
        }
    }

    private void handleIntervalChange(JSONObject jsonObject) throws Exception {
        if (jsonObject.has("interval")) {
            // Server value and stored interval are both in milliseconds. Values below 2000 are
            // stored but not adopted by getHeartbeatInterval, so each restarts the timer once.
            if (serverInterval != jsonObject.getInt("interval")) {
                LogUtil.e("interval", "有新的心跳时间:" + jsonObject.getInt("interval"));
                serverInterval = jsonObject.getInt("interval");
                LogUtil.e("interval", "停止timer");
                if (heartbeatTimer != null) {
                    heartbeatTimer.cancel();
                    heartbeatTimer.purge();
                    heartbeatTimer = null;
                }
                // The new timer uses the updated interval for both its first delay and its period.
                startHeartbeat();
            }
        }
    }

    /**
     * 获取心跳间隔时间，毫秒
     */
    private int getHeartbeatInterval() {
        // Server values of 2000 ms or more win; e.g. 5000 gives 5000, while 1500 falls back to the
        // SDK setting.
        return serverInterval >= 2000 ? serverInterval : SdkConfig.getHeartbeatInterval();
    }

    /**
     * 定时任务的延时
     */
    private int getScheduleDelay() {
        // First tick waits the server interval when it is at least 2000 ms, else 2000 ms.
        return serverInterval >= 2000 ? serverInterval : 2000;
    }

    /**
     * Configured icon appears only with a config, a valid URL and a stored first-show time within
     * the period; a stored 0 lies before the start, so the default is shown.
     */
    private void updateBallIcon() {

        if (ballConfig == null) {
            //没数据时用默认的展示
            ballImage.setImageResource(ResUtil.getDrawableId(activity, "ic_float_ball_pre"));
        } else if (CommonUtil.isValidUrl(ballConfig.getIconUrl())) {
            long firstShowTime = PreferenceUtils.getLong(activity, "load_ball_icon_time", 0L);
            LogUtil.e("FloatBallMgr", "上次首次更换图片的时间" + TimeUtils.formatTime(firstShowTime * 1000));
            if (firstShowTime < ballConfig.getStartTime() || firstShowTime > ballConfig.getEndTime())
            {
                //加载默认图片
                ballImage.setImageResource(ResUtil.getDrawableId(activity, "ic_float_ball_pre"));
            } else {
                ImageLoader.getInstance(activity).display(ballConfig.getIconUrl(), ballImage);
            }
        } else {
            LogUtil.e("FloatBallMgr", "链接地址不对");
            ballImage.setImageResource(ResUtil.getDrawableId(activity, "ic_float_ball_pre"));
        }
    }

    /**
     * Resizes the window to 130dp or 45dp and shifts x and y by 42.5dp the other way, keeping the
     * centre; e.g. at density 3, 390 px versus 135 px and a shift of 127 px. A remove and re-add
     * applies the change.
     */
    private void setBallEnlarged(boolean enlarged) {
        layoutParams.width = DensityUtils.dp2px(activity, enlarged ? 130 : 45);
        layoutParams.height = layoutParams.width;
        float offset = enlarged ? DensityUtils.dp2px(activity, -42.5f) : DensityUtils.dp2px(activity, 42.5f);
        layoutParams.x = layoutParams.x + (int) offset;
        layoutParams.y = layoutParams.y + (int) offset;
        try {
            removeFloatBall(activity);
            showFloatBall(activity);
        } catch (Exception ignore) {
        }
    }

    /**
     * Pulls a hidden ball flush to its side with edgeAnimator, after restoring its full icon.
     */
    private void snapToEdge() {
        updateBallIcon();
        if (layoutParams.x < screenWidth / 2) {
            animateToX(0);
        } else {
            animateToX((int) screenWidth - ballSize);
        }
    }

    /**
     * Side of the ball on which the badge tip is laid out.
     */
    public enum TipPosition {
        left, right
    }
}
