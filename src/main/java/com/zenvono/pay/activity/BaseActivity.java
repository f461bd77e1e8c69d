/*
 * onCreate builds every SDK screen the same way. It inflates activity_container by resource name
 * through ResUtil, binds the title-bar views and hides the two title text buttons. It then sets
 * the title from getAnfanTitle, puts the subclass's onCreateView result into the container and
 * calls the four hooks in a fixed order. A static list records each live screen from onCreate to
 * onDestroy, so the close button can finish them all at once. onClick handles back and close
 * itself and passes any other registered view to onMyClick.
 */
package com.zenvono.pay.activity;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.zenvono.pay.utils.ResUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * SDK 界面基类：标题栏 + 内容容器，子类在 onCreateView 中返回内容视图
 */
public abstract class BaseActivity extends Activity implements View.OnClickListener {

    /**
     * Shared by all SDK screens in the process; touched only from lifecycle callbacks and
     * finishAll, and holds each screen until its onDestroy.
     */
    private static final List<BaseActivity> activities = new ArrayList<BaseActivity>();

    private ViewGroup container;
    private View titleLayout;
    private ImageView backView;
    private View closeView;
    private TextView titleText, titleLeftText, titleRightText;

    public abstract String getAnfanTitle();

    public abstract View onCreateView();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must precede setContentView, or Android throws AndroidRuntimeException.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        activities.add(this);
        View rootView = inflateViewByXML("activity_container");
        setContentView(rootView);
        container = (ViewGroup) findViewByName(rootView, "anfan_container");
        titleLayout = findViewByName(rootView, "anfan_title");
        backView = (ImageView) findViewByName(rootView, "iv_back");
        closeView = findViewByName(rootView, "iv_close");
        titleText = (TextView) findViewByName(rootView, "anfan_title_tv");
        titleLeftText = (TextView) findViewByName(rootView, "tv_check_all");
        titleRightText = (TextView) findViewByName(rootView, "tv_cancel");
        titleLeftText.setVisibility(View.GONE);
        titleRightText.setVisibility(View.GONE);
        setOnClickListeners(backView, closeView);
        // getAnfanTitle runs before onCreateView, so it cannot rely on fields that onCreateView
        // sets; BoundPhoneActivity reads its intent instead.
        setTitleText(getAnfanTitle());

        View view = onCreateView();
        // A null view leaves the container empty; the hooks still run.
        if (view != null) {
            container.addView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT));
        }
        // The hooks run after the content is attached, so subclasses can find their views in
        // initViews.
        initViews();
        initData();
        setListeners();
        onLoadData();
    }

    @Override
    protected void onDestroy() {
        activities.remove(this);
        super.onDestroy();
    }

    protected void initViews() {
    }

    protected void initData() {
    }

    protected void setListeners() {
    }

    protected void onLoadData() {
    }

    protected void onMyClick(View v) {
    }

    @Override
    public void onClick(View v) {
        // Back finishes only this screen through onBackPressed; close finishes every SDK screen;
        // any other view a subclass registered goes to onMyClick.
        if (v == backView) {
            onBackPressed();
        } else if (v == closeView) {
            finishAll();
        } else {
            onMyClick(v);
        }
    }

    /** 关闭所有 SDK 界面，返回游戏 */
    public static void finishAll() {
        // Iterates a copy, so removals made by onDestroy cannot disturb the loop.
        for (BaseActivity activity : new ArrayList<BaseActivity>(activities)) {
            activity.finish();
        }
    }

    public BaseActivity getActivity() {
        return this;
    }

    public boolean activityIsAvailable() {
        return !isFinishing() && !isDestroyed();
    }

    public String getTag() {
        return getClass().getSimpleName();
    }

    public int getStringId(String resName) {
        return ResUtil.getStringId(this, resName);
    }

    /**
     * Looks up a string by resource name; Activity.getString(int) remains available alongside it.
     */
    public String getString(String resName) {
        return ResUtil.getString(this, resName);
    }

    public View inflateViewByXML(String layoutName) {
        return ResUtil.inflateView(this, layoutName);
    }

    public View findViewByName(View parent, String idName) {
        return ResUtil.findView(this, parent, idName);
    }

    public void showShortToast(String text) {
        showToast(text, Toast.LENGTH_SHORT);
    }

    public void showToast(String text) {
        showToast(text, Toast.LENGTH_LONG);
    }

    private void showToast(final String text, final int duration) {
        // Posted to the UI thread so network callbacks can call the toast methods; on the UI
        // thread it runs at once.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(BaseActivity.this, text, duration).show();
            }
        });
    }

    public void setTitleText(String text) {
        titleText.setText(text);
    }

    public TextView getTitleLeftText() {
        return titleLeftText;
    }

    public TextView getTitleRightText() {
        return titleRightText;
    }

    public View getTitleBackView() {
        return backView;
    }

    public View getTitleCloseView() {
        return closeView;
    }

    /**
     * Same view as getTitleBackView.
     */
    public ImageView getTopIconView() {
        return backView;
    }

    public ViewGroup getContainer() {
        return container;
    }

    public void setContainerBackgroundWhite() {
        container.setBackgroundColor(Color.WHITE);
    }

    public void setAnfanTitleVisibility(boolean visible) {
        titleLayout.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    /** 作用于当前界面上的关闭按钮（子类替换了内容视图时为其自带标题栏的 iv_close） */
    public void setAnfanBackGameVisibility(boolean visible) {
        // Searches the window by id on each call rather than using the closeView field.
        findViewById(ResUtil.getId(this, "iv_close")).setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    /** 由本界面处理这些视图的点击（onMyClick） */
    public void setOnClickListeners(View... views) {
        for (View view : views) {
            view.setOnClickListener(this);
        }
    }
}
