/*
 * run performs each call in turn and follows it with pump, which lets network threads and the main
 * looper settle, builds each activity the SDK started through open, and logs changes of the latest
 * dialog and of ZenvoNoPaySDK.isAdd. The fields screen, dialog and ball keep what pump and open
 * last saw, and the login and logout branches click views found through them. channel() picks
 * between the two login and logout flows by whether one class loads.
 */
package com.zenvono.example;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Environment;
import android.widget.EditText;

import com.tencent.ysdk.api.YSDKApi;
import com.zenvono.pay.ZenvoNoPaySDK;
import com.zenvono.pay.activity.BaseActivity;
import com.zenvono.sdk.tencent.R;
import com.zenvono.stub.StubServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;


/**
 * Starts the example game under Robolectric against the stand-in server, performs the host's calls named by
 * -Dcalls (default init,login,pay; also role, paid, ucenter, logout, change) and prints each listener callback,
 * the title of each SDK screen that opens, each dialog that shows and the float ball's coming and going.
 * Run: mvn -B -ntp test -Dtest=ExampleRun -Dcalls=init,login,pay -DnoChannel.skip=true (the Tencent channel), or
 * -Dchannel.skip=true (the SDK without the channel: its login screen, float ball and notices).
 */
@RunWith(RobolectricTestRunner.class)
public class ExampleRun {

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Last activity built by open; a pump must follow each click that starts a screen before that
     * screen's views are looked up here.
     */
    private Activity screen;
    private Dialog dialog;
    private boolean ball;

    @Test
    public void run() throws Exception {
        // Started first, because GameActivity passes this base URL to ServerApi.setPreInitUrl when
        // it is created.
        String base = StubServer.start();
        StubServer.appKey = "example-app-key";
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_PHONE_STATE);
        // Null until an init call, so init must come first in -Dcalls; every other known call uses
        // game.
        GameActivity game = null;
        try {
            // No trimming: -Dcalls=init, login yields " login", which falls to the unknown branch.
            for (String call : System.getProperty("calls", "init,login,pay").split(",")) {
                System.out.println("call: " + call);
                if (call.equals("init")) {
                    Intent intent = new Intent(app, GameActivity.class).putExtra(GameActivity.EXTRA_SERVER, base);
                    // setup() runs create, start and resume, so sdk.init has been called by the
                    // time this returns.
                    game = Robolectric.buildActivity(GameActivity.class, intent).setup().get();
                } else if (call.equals("login") && channel()) {
                    game.login();
                    // The channel's login dialog is clicked at once, without a pump.
                    ShadowDialog.getLatestDialog().findViewById(R.id.qq_login).performClick();
                } else if (call.equals("login")) {
                    game.login();
                    pump();
                    screen.findViewById(R.id.tv_register).performClick();
                    pump();
                    ((EditText) screen.findViewById(R.id.et_pwd)).setText("secret12");
                    screen.findViewById(R.id.btn_register).performClick();
                } else if (call.equals("role")) {
                    game.enterZone();
                } else if (call.equals("pay")) {
                    // An order needs a role, so pay reports one and pumps before paying; paid
                    // skips this step.
                    game.enterZone();
                    pump();
                    game.pay();
                } else if (call.equals("paid")) {
                    YSDKApi.payNextRecharge();
                    game.pay();
                } else if (call.equals("ucenter")) {
                    game.userCenter();
                } else if (call.equals("logout")) {
                    game.logout();
                    pump();
                    // The channel confirms with an AlertDialog's positive button; the SDK alone
                    // uses its af_btn_logout button.
                    if (channel()) {
                        ((AlertDialog) dialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
                    } else {
                        dialog.findViewById(R.id.af_btn_logout).performClick();
                    }
                } else if (call.equals("change")) {
                    game.changeAccount();
                } else {
                    System.out.println("unknown call: " + call);
                }
                pump();
            }
        } finally {
            StubServer.stop();
        }
    }

    /** Whether the Tencent channel (com.zenvono.sdk.Dispatcher) is on the class path. */
    private static boolean channel() {
        try {
            Class.forName("com.zenvono.sdk.Dispatcher");
            return true;
        } catch (ClassNotFoundException e) {
            return false;
        }
    }

    /** Runs the main thread until the network and the delayed work are quiet; opens each screen started. */
    private void pump() throws InterruptedException {
        // Each pass waits 25 ms of real time, then advances the looper 50 ms and runs what falls
        // due: at least 1.5 s of real time and 3 s of looper time per pump.
        for (int i = 0; i < 60; i++) {
            Thread.sleep(25);
            ShadowLooper.idleMainLooper(50, java.util.concurrent.TimeUnit.MILLISECONDS);
            Intent next;
            // If several screens start in one pass, the last one opened ends up in screen.
            while ((next = shadowOf(app).getNextStartedActivity()) != null) {
                open(next);
            }
            // Identity check: both begin null, so only a newly shown dialog is printed.
            if (ShadowDialog.getLatestDialog() != dialog) {
                dialog = ShadowDialog.getLatestDialog();
                System.out.println("dialog: " + dialog.getClass().getSimpleName());
            }
            if (ZenvoNoPaySDK.isAdd != ball) {
                ball = ZenvoNoPaySDK.isAdd;
                System.out.println("float ball: " + (ball ? "shown" : "removed"));
            }
        }
    }

    /**
     * A failure is logged and leaves screen on the previous activity.
     */
    private void open(Intent intent) {
        try {
            Class<? extends Activity> screenClass = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
            Activity activity = Robolectric.buildActivity(screenClass, intent).setup().get();
            screen = activity;
            String title = activity instanceof BaseActivity ? ((BaseActivity) activity).getAnfanTitle() : String.valueOf(activity.getTitle());
            System.out.println("screen: " + screenClass.getSimpleName() + " \"" + title + "\"");
        } catch (Exception e) {
            System.out.println("screen failed: " + intent + " " + e);
        }
    }
}
