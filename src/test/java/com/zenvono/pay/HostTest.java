package com.zenvono.pay;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.os.Environment;
import android.view.View;
import android.widget.Adapter;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.EditText;
import android.widget.TextView;

import com.zenvono.pay.engine.DatabaseHelper;
import com.zenvono.pay.engine.DownloadInfoDao;
import com.zenvono.pay.engine.UserDao;
import com.zenvono.pay.inter.ZenvoNoSDKListener;
import com.zenvono.pay.net.ServerApi;
import com.zenvono.pay.utils.StorageDirs;
import com.zenvono.stub.StubServer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

/** A game that embeds the SDK, against the stand-in server: each listener callback is recorded as "name [args]". */
@RunWith(RobolectricTestRunner.class)
public abstract class HostTest {

    protected final Application app = RuntimeEnvironment.getApplication();
    protected final ZenvoNoPaySDK sdk = freshSdk();
    protected final List<String> callbacks = new ArrayList<>();
    protected final ZenvoNoSDKListener listener = (ZenvoNoSDKListener) Proxy.newProxyInstance(
            getClass().getClassLoader(), new Class<?>[]{ZenvoNoSDKListener.class}, (proxy, method, args) -> {
                callbacks.add(method.getName() + (args == null ? "" : " " + Arrays.toString(args)));
                return null;
            });
    protected Activity game;
    protected String server;

    /**
     * Each test is a new game process: a new SDK (and dispatcher) in place of the one an earlier test's screens hold,
     * the change-user button not hidden, a new float ball manager (no heartbeat interval from an earlier server).
     */
    private static ZenvoNoPaySDK freshSdk() {
        try {
            java.lang.reflect.Constructor<ZenvoNoPaySDK> constructor = ZenvoNoPaySDK.class.getDeclaredConstructor();
            java.lang.reflect.Field instance = ZenvoNoPaySDK.class.getDeclaredField("instance");
            java.lang.reflect.Field hidden = ZenvoNoPaySDK.class.getDeclaredField("accountHidden");
            constructor.setAccessible(true);
            instance.setAccessible(true);
            hidden.setAccessible(true);
            instance.set(null, constructor.newInstance());
            hidden.set(null, false);
            FloatBallManager.instance = null;
            return ZenvoNoPaySDK.getInstance();
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    @Before
    public void startServer() {
        server = StubServer.start();
        StubServer.appKey = "example-app-key";
        ServerApi.setPreInitUrl(server);
        freshDatabase();
        game = Robolectric.buildActivity(Activity.class).setup().get();
    }

    /** An empty local database: its file deleted, and the DAOs that hold it open made anew on their next use. */
    public static void freshDatabase() {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        try {
            for (Class<?> dao : new Class<?>[]{UserDao.class, DownloadInfoDao.class}) {
                Field instance = dao.getDeclaredField("instance"), helper = dao.getDeclaredField("dbHelper");
                instance.setAccessible(true);
                helper.setAccessible(true);
                if (helper.get(null) != null) {
                    ((DatabaseHelper) helper.get(null)).close();
                }
                instance.set(null, null);
            }
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        new File(StorageDirs.rootDir, UserDao.DB_NAME).delete();
    }

    /** As the game's destroy does, so the next test builds the ball anew. */
    @After
    public void stopServer() {
        ZenvoNoPaySDK.isAdd = false;
        FloatBallManager.getInstance().release();
        StubServer.stop();
    }

    /** The game's init with the permissions granted, until the server's config has arrived. */
    protected void init() {
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_PHONE_STATE);
        sdk.init(game, listener);
        pump(600);
    }

    /** Init, then login with QQ through the Tencent dialog. */
    protected void login() {
        init();
        sdk.anfanLogin(game);
        ShadowDialog.getLatestDialog().findViewById(com.zenvono.sdk.tencent.R.id.qq_login).performClick();
        await(() -> callbacks.stream().anyMatch(c -> c.startsWith("onLoginSuccess")));
    }

    /** Login, then the role the game reports once its player is in a zone. */
    protected void loginWithRole() {
        login();
        sdk.setRoleData(game, "r1", "勇者", 10, "z1", "一区");
        await(() -> sdk.getUserInfo().getRole() != null);
    }

    /** What the server took from the signed-in user's last role report: "zone role level name", or null. */
    protected String reportedRole() {
        JSONObject role = StubServer.role(sdk.getUserInfo().getToken());
        return role == null ? null : role.optString("zone_id") + " " + role.optString("role_id") + " "
                + role.optString("role_level") + " " + role.optString("role_name");
    }

    /** The game buys 6 yuan of gems; gives the first callback that follows. */
    protected String pay() {
        int n = callbacks.size();
        sdk.anFanPay(game, new com.zenvono.pay.entity.OrderInfo("cp-1", "钻石", "60钻石", "6"), server + "notify");
        await(() -> callbacks.size() > n);
        return callbacks.get(n);
    }

    /** Runs the main thread (and its clock) while the worker threads answer, until the condition holds. */
    protected void await(BooleanSupplier condition) {
        for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
            step();
        }
        assertTrue("timed out; callbacks: " + callbacks, condition.getAsBoolean());
    }

    /** Runs the main thread for about this many milliseconds of real and looper time. */
    protected void pump(int millis) {
        for (int i = 0; i < millis / 25; i++) {
            step();
        }
    }

    private void step() {
        try {
            Thread.sleep(25);
        } catch (InterruptedException e) {
            throw new IllegalStateException(e);
        }
        ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
    }

    /** The next screen that was started, created and resumed as the system would. */
    protected <T extends Activity> T nextScreen(Class<T> screen) {
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertTrue("no screen started; callbacks: " + callbacks, intent != null);
        org.junit.Assert.assertEquals(screen.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    protected long count(String callback) {
        return callbacks.stream().filter(c -> c.startsWith(callback)).count();
    }

    protected String last() {
        return callbacks.isEmpty() ? "" : callbacks.get(callbacks.size() - 1);
    }

    protected static Adapter adapter(ListView list) {
        Adapter a = list.getAdapter();
        return a instanceof HeaderViewListAdapter ? ((HeaderViewListAdapter) a).getWrappedAdapter() : a;
    }

    protected static View find(Object screen, int id) {
        return screen instanceof Activity ? ((Activity) screen).findViewById(id) : ((Dialog) screen).findViewById(id);
    }

    protected static void click(Object screen, int id) {
        find(screen, id).performClick();
    }

    protected static void type(Object screen, int id, String text) {
        ((EditText) find(screen, id)).setText(text);
    }

    protected static String text(Object screen, int id) {
        return ((TextView) find(screen, id)).getText().toString();
    }
}
