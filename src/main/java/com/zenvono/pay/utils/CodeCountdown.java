/*
 * CountDownTimer tied to one button: while it runs, each tick disables the button and shows the
 * remaining seconds. onFinish re-enables the button and restores its original label.
 * requestCallback wraps an SMS request so the countdown starts only after the server answers with
 * code 1.
 */
package com.zenvono.pay.utils;

import android.content.Context;
import android.os.CountDownTimer;
import android.widget.Button;

import com.zenvono.lib.utils.ToastUtil;
import com.zenvono.pay.net.BaseRequestCallback;

/** Holds the get-code button disabled for 60 s, showing the seconds left; onFinish also resets it early. */
public class CodeCountdown extends CountDownTimer {
    private final Button button;
    private final CharSequence text;

    public CodeCountdown(Context context, Button button) {
        // Counts down 60000 ms in 1000 ms ticks.
        super(60000, 1000);
        this.button = button;
        // The label is captured once, so onFinish restores the one the button had at construction.
        this.text = button.getText();
    }

    @Override
    public void onTick(long millisUntilFinished) {
        button.setEnabled(false);
        // Integer division rounds down, so 42500 ms shows as 42s.
        button.setText(millisUntilFinished / 1000 + "s");
    }

    @Override
    public void onFinish() {
        // Calling cancel here lets callers stop the timer early by calling onFinish directly.
        cancel();
        button.setEnabled(true);
        button.setText(text);
    }

    /** For an SMS code request: once the code is sent, the button counts down. */
    public BaseRequestCallback requestCallback(final Context context) {
        return new BaseRequestCallback(context) {
            @Override
            public void beginOnNetWork() {
                // Blocks repeated taps while the request runs; each outcome below makes the button
                // clickable again.
                button.setClickable(false);
            }

            @Override
            public void onBusinessResult(int code, String data) {
                button.setClickable(true);
                if (code == 1) {
                    ToastUtil.showToast(context, CommonUtil.getCodeSentMessage());
                    // The countdown starts only on code 1; on any other code, data is shown as the
                    // error text.
                    start();
                } else {
                    ToastUtil.showToast(context, data);
                }
            }

            @Override
            public void failedOnError(int code, String msg) {
                button.setClickable(true);
            }
        };
    }
}
