package com.zenvono.pay.listener;

import android.animation.AnimatorListenerAdapter;

/** An Animator listener whose users override only start and end. */
public abstract class AnimatorEndListener extends AnimatorListenerAdapter {
}
