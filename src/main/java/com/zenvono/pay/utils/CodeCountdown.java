package com.zenvono.pay.utils;

import android.content.Context;
import android.os.CountDownTimer;
import android.widget.Button;

/** Holds the get-code button disabled for 60 s, showing the seconds left; onFinish also resets it early. */
public class CodeCountdown extends CountDownTimer {
    private final Button button;
    private final CharSequence text;

    public CodeCountdown(Context context, Button button) {
        super(60000, 1000);
        this.button = button;
        this.text = button.getText();
    }

    @Override
    public void onTick(long millisUntilFinished) {
        button.setEnabled(false);
        button.setText(millisUntilFinished / 1000 + "s");
    }

    @Override
    public void onFinish() {
        cancel();
        button.setEnabled(true);
        button.setText(text);
    }
}
