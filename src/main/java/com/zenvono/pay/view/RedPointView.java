package com.zenvono.pay.view;

import android.app.Activity;
import android.view.View;
import android.widget.RelativeLayout;

import com.zenvono.pay.FloatBallManager;
import com.zenvono.pay.utils.DensityUtils;
import com.zenvono.pay.utils.ResUtil;

/**
 * 悬浮球上的红点，放在目标视图所在的 RelativeLayout 中，贴着目标的左上角或右上角
 */
public class RedPointView extends View {
    private View target;

    public RedPointView(Activity activity, View target) {
        super(activity);
        this.target = target;
        setBackgroundResource(ResUtil.getDrawableId(activity, "ic_msg_tip"));
        setVisibility(View.GONE);
        ((RelativeLayout) target.getParent()).addView(this);
    }

    public void setTipLayoutParams(FloatBallManager.TipPosition position) {
        int size = DensityUtils.dp2px(getContext(), 8);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(size, size);
        params.addRule(RelativeLayout.ALIGN_TOP, target.getId());
        params.addRule(position == FloatBallManager.TipPosition.left ? RelativeLayout.ALIGN_LEFT
                : RelativeLayout.ALIGN_RIGHT, target.getId());
        setLayoutParams(params);
    }

    public void show() {
        setVisibility(View.VISIBLE);
    }

    public void hide() {
        setVisibility(View.GONE);
    }
}
