package com.zenvono.pay.utils;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;

/** Resources looked up by name in the context's package. */
public class ResUtil {

    private static int getIdentifier(Context context, String name, String type) {
        return context.getResources().getIdentifier(name, type, context.getPackageName());
    }

    public static int getLayoutId(Context context, String name) {
        return getIdentifier(context, name, "layout");
    }

    public static int getLayout(Context context, String name) {
        return getLayoutId(context, name);
    }

    public static int getLayoutRes(Context context, String name) {
        return getLayoutId(context, name);
    }

    public static int getId(Context context, String name) {
        return getIdentifier(context, name, "id");
    }

    public static int getIdRes(Context context, String name) {
        return getId(context, name);
    }

    public static int getViewId(Context context, String name) {
        return getId(context, name);
    }

    public static int getStringId(Context context, String name) {
        return getIdentifier(context, name, "string");
    }

    public static int getArrayId(Context context, String name) {
        return getIdentifier(context, name, "array");
    }

    public static int getBoolId(Context context, String name) {
        return getIdentifier(context, name, "bool");
    }

    public static int getDrawableId(Context context, String name) {
        return getIdentifier(context, name, "drawable");
    }

    public static int getStyleId(Context context, String name) {
        return getIdentifier(context, name, "style");
    }

    public static String getString(Context context, String name) {
        return context.getString(getStringId(context, name));
    }

    public static View inflateView(Context context, String layoutName) {
        return LayoutInflater.from(context).inflate(getLayoutId(context, layoutName), null);
    }

    public static View inflateLayout(Context context, String layoutName) {
        return inflateView(context, layoutName);
    }

    public static View getLayoutView(Context context, String layoutName) {
        return inflateView(context, layoutName);
    }

    public static View findView(Context context, View parent, String idName) {
        return parent.findViewById(getId(context, idName));
    }
}
