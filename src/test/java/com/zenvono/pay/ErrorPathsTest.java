/*
 * Checks how server codes 100, 101, 102 and 110, a bad answer and a network failure reach the
 * game. Each shows up as a payment failure callback, or a kept role, plus a notice dialog, a
 * real-name dialog, a toast or nothing, depending on the case. Each case primes StubServer's next
 * answer for one path and then acts.
 */
package com.zenvono.pay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import com.zenvono.pay.dialog.NoticeDialog;
import com.zenvono.pay.dialog.RealNameDialog;
import com.zenvono.pay.net.ServerApi;
import com.zenvono.stub.StubServer;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The server's special codes, a network failure and a bad answer, as the game sees them. */
public class ErrorPathsTest extends HostTest {

    @Test
    public void serverCodes() {
        loginWithRole();
        StubServer.answerNext("api/pay/order/new", 100);
        assertTrue(pay().startsWith("onPayFailure"));
        // Code 100 fails the payment without a notice dialog.
        assertFalse(ShadowDialog.getLatestDialog() instanceof NoticeDialog);

        StubServer.answerNext("api/user/report_role", 101);
        sdk.setRoleData(game, "r2", "勇者", 1, "z1", "一区");
        await(() -> ShadowDialog.getLatestDialog() instanceof NoticeDialog);
        assertEquals(app.getString(R.string.account_freeze), hint());
        // The refused role report leaves the earlier role r1 in place.
        assertEquals("r1", sdk.getUserInfo().getRole().roleId);
        ShadowDialog.getLatestDialog().dismiss();

        StubServer.answerNext("api/pay/order/new", 102);
        assertTrue(pay().startsWith("onPayFailure"));
        assertEquals(app.getString(R.string.session_time_out), hint());

        StubServer.answerNext("api/pay/order/new", 110);
        assertTrue(pay().startsWith("onPayFailure"));
        assertTrue(ShadowDialog.getLatestDialog() instanceof RealNameDialog);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void badAnswerAndNetworkFailure() {
        loginWithRole();
        // With the API base pointed at img/, the answers are not the expected JSON, and the
        // payment fails with no toast.
        ServerApi.setPreInitUrl(server + "img/");
        assertTrue(pay().startsWith("onPayFailure"));
        assertNull(ShadowToast.getTextOfLatestToast());

        StubServer.stop();
        assertTrue(pay().startsWith("onPayFailure"));
        // With the server stopped, the failure comes with the network-error toast.
        assertEquals(app.getString(R.string.net_link_error), ShadowToast.getTextOfLatestToast());
    }

    private String hint() {
        return ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.tvHint)).getText().toString();
    }
}
