/*
 * Tests the floating ball shown after login: its drag, edge snap and half-hide, the red points the
 * heartbeat lights, and the notice chain. The ball is found in Robolectric's window manager, and
 * its window's LayoutParams x and y are read to follow its position. Touch events are sent
 * straight to the ball's image view with fresh timestamps. Notices are checked through the latest
 * dialog and the started screens, with the per-day count kept in PreferenceUtils.
 */
package com.zenvono.pay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import com.zenvono.pay.activity.UCenterActivity;
import com.zenvono.pay.activity.WebActivity;
import com.zenvono.pay.dialog.ImageDialog;
import com.zenvono.pay.dialog.NoticeDialog;
import com.zenvono.pay.utils.CommonUtil;
import com.zenvono.pay.utils.PreferenceUtils;
import com.zenvono.pay.view.RedPointView;
import com.zenvono.sdk.tencent.R;

import org.junit.Test;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowWindowManagerImpl;

public class FloatBallTest extends HostTest {

    /**
     * A new manager for each test, since HostTest resets its instance while building the SDK,
     * before this field is set.
     */
    private final FloatBallManager manager = FloatBallManager.getInstance();

    @Test
    public void ballDragsSnapsHidesAtTheEdgeAndOpensTheMenu() {
        View ball = showBall();
        WindowManager.LayoutParams at = (WindowManager.LayoutParams) ((View) ball.getParent()).getLayoutParams();
        int width = game.getResources().getDisplayMetrics().widthPixels;
        assertEquals(0, at.x);

        touch(ball, MotionEvent.ACTION_DOWN, 10, 10);
        touch(ball, MotionEvent.ACTION_MOVE, width * 3 / 4, 200);
        // The window moves by the pointer's travel less the down offset. From a down at 10,10 to
        // three quarters of the width and 200, x is that width minus 10 and y is 190.
        assertEquals(width * 3 / 4 - 10, at.x);
        assertEquals(190, at.y);
        touch(ball, MotionEvent.ACTION_UP, width * 3 / 4, 200);
        pump(1200);
        // After release the ball snaps to the right edge, so x becomes the width minus the ball's
        // width.
        assertEquals(width - ball.getWidth(), at.x);
        pump(1500);
        // After a further idle spell, half the ball hides past the edge and the right-side off
        // image is shown.
        assertEquals(width - ball.getWidth() / 2, at.x);
        assertEquals(R.drawable.ic_float_inner_off_right, shadowOf(((ImageView) ball).getDrawable()).getCreatedFromResId());

        touch(ball, MotionEvent.ACTION_DOWN, 5, 5);
        touch(ball, MotionEvent.ACTION_UP, 5, 5);
        // A tap on the half-hidden ball first slides it back out; the menu screen opens only after
        // the 400 ms pump.
        assertNull(shadowOf(app).getNextStartedActivity());
        pump(400);
        assertEquals(width - ball.getWidth(), at.x);
        nextScreen(UCenterActivity.class);
    }

    @Test
    public void heartbeatLightsRedPointsOnTheBallAndInTheMenu() {
        View ball = showBall();
        ViewGroup layout = (ViewGroup) ball.getParent();
        // The red point is taken to be the last child of the ball's window layout.
        RedPointView point = (RedPointView) layout.getChildAt(layout.getChildCount() - 1);
        assertEquals(View.GONE, point.getVisibility());
        manager.startHeartbeat();
        // Once the heartbeat result makes the point visible, the menu also shows its message and
        // gift marks.
        await(() -> point.getVisibility() == View.VISIBLE);

        ball.performClick();
        UCenterActivity menu = nextScreen(UCenterActivity.class);
        assertEquals(View.VISIBLE, menu.findViewById(R.id.iv_msg_tip).getVisibility());
        assertEquals(View.VISIBLE, menu.findViewById(R.id.iv_gift_tip).getVisibility());
    }

    @Test
    public void noticesShowTextThenImageThenWebOncePerDay() {
        login();
        NoticeManager.getInstance().loadNotices(game);
        await(() -> ShadowDialog.getLatestDialog() instanceof NoticeDialog);
        Dialog text = ShadowDialog.getLatestDialog();
        assertEquals("公告", ((TextView) text.findViewById(R.id.tv_notice_title)).getText().toString());
        assertEquals("欢迎来到示例游戏", ((TextView) text.findViewById(R.id.tvHint)).getText().toString());
        text.findViewById(R.id.btnConfirm).performClick();
        await(() -> ShadowDialog.getLatestDialog() instanceof ImageDialog);
        Dialog image = ShadowDialog.getLatestDialog();
        assertNotNull(((ImageView) image.findViewById(R.id.iv_main)).getDrawable());

        image.findViewById(R.id.iv_close).performClick();
        pump(100);
        WebActivity web = nextScreen(WebActivity.class);
        assertEquals("更新说明", ((TextView) web.findViewById(R.id.anfan_title_tv)).getText().toString());
        assertEquals(server + "page/notice", shadowOf((WebView) web.findViewById(R.id.webView)).getLastLoadedUrl());
        Dialog last = ShadowDialog.getLatestDialog(); // the web notice has no dialog: the text notice after it follows
        assertEquals("客服", ((TextView) last.findViewById(R.id.tv_notice_title)).getText().toString());

        // The image notice, shown once today, is skipped and the chain goes on: to the web notice, allowed once more.
        PreferenceUtils.putInt(game, "notice_3," + CommonUtil.getCurrentDate() + ",1", 0);
        NoticeManager.getInstance().loadNotices(game);
        // Waits for a new text notice dialog, not the one left over from the first run.
        await(() -> ShadowDialog.getLatestDialog() != last && ShadowDialog.getLatestDialog() instanceof NoticeDialog);
        ShadowDialog.getLatestDialog().findViewById(R.id.btnConfirm).performClick();
        pump(500);
        assertFalse(ShadowDialog.getLatestDialog() instanceof ImageDialog);
        nextScreen(WebActivity.class);
    }

    /** After a login, the game shows the ball as the SDK's own login does; gives the ball's image. */
    private View showBall() {
        login();
        manager.showFloatBall(game);
        pump(100);
        ShadowWindowManagerImpl windows = Shadow.extract(game.getWindowManager());
        View ball = null;
        for (View v : windows.getViews()) {
            // Keeps the first window whose views include the ball image; later windows are scanned
            // but ignored.
            ball = ball == null ? v.findViewById(R.id.iv_float_ball) : ball;
        }
        return ball;
    }

    private static void touch(View view, int action, int x, int y) {
        long now = SystemClock.uptimeMillis();
        // Coordinates are in the ball view's own frame, and the event is recycled after dispatch,
        // as obtain requires.
        MotionEvent event = MotionEvent.obtain(now, now, action, x, y, 0);
        view.dispatchTouchEvent(event);
        event.recycle();
    }
}
