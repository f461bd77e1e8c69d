/*
 * Fetches a notice list from the server and shows the notices one at a time on the given activity,
 * as a text dialog, an image dialog or a WebActivity page. loadNotices parses the JSON reply into
 * the notices list and starts an iterator over it, then showNotice shows the first entry. Each
 * later notice is reached either by cancelling the current dialog or, when a notice has no dialog,
 * straight away. The single instance keeps the list, the iterator and the current dialog in
 * fields, so a second loadNotices replaces the iterator that any open dialog's listener will read.
 */
package com.zenvono.pay;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.zenvono.lib.network.ParamsMap;
import com.zenvono.lib.utils.LogUtil;
import com.zenvono.lib.utils.PhoneUtil;
import com.zenvono.pay.activity.WebActivity;
import com.zenvono.pay.dialog.ImageDialog;
import com.zenvono.pay.dialog.NoticeDialog;
import com.zenvono.pay.entity.Notice;
import com.zenvono.pay.entity.UserInfo;
import com.zenvono.pay.net.ApiHelper;
import com.zenvono.pay.net.BaseRequestCallback;
import com.zenvono.pay.net.ServerApi;
import com.zenvono.pay.utils.DensityUtils;
import com.zenvono.pay.utils.ReportingImageLoader;
import com.zenvono.pay.utils.CommonUtil;
import com.zenvono.pay.utils.ResUtil;

import java.util.ArrayList;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * 公告通知管理类
 */

public class NoticeManager {

    /**
     * The dialog for the notice now being shown; showNotice clears it and reads it after the
     * switch to decide whether to wait for a cancel or move on.
     */
    private Dialog dialog;
    private static UserInfo userInfo;
    /**
     * Created eagerly when the class loads; the private constructor leaves this as the only
     * instance.
     */
    public static NoticeManager instance = new NoticeManager();
    private ArrayList<Notice> notices;
    /**
     * Cursor shared by showNotice and every cancel listener: each next() call moves all of them
     * forward by one notice.
     */
    Iterator<Notice> noticeIterator;

    private NoticeManager() {
    }

    /**
     * Every call reads the user info again from ZenvoNoPaySDK, so the static field holds the value
     * from the latest call.
     */
    public static NoticeManager getInstance() {
        userInfo = ZenvoNoPaySDK.getInstance().getUserInfo();
        return instance;
    }

    public void loadNotices(final Activity activity) {
        // Only a status code of 1 with a non-empty JSON array reply starts the chain; entries that
        // Notice.parse returns as null are dropped, and a list left empty shows nothing.
        ServerApi.getNotices(ParamsMap.builder(ApiHelper.protocol).create(), null, new BaseRequestCallback(activity) {
            @Override
            public void beginOnNetWork() {

            }

            @Override
            public void onBusinessResult(int statusCode, String responseString) {
                try {
                    if (statusCode == 1) {
                        if (!CommonUtil.isEmpty(responseString)) {
                            JSONArray datas = new JSONArray(responseString);
                            if (datas != null && datas.length() > 0) {
                                notices = new ArrayList<>();
                                for (int i = 0; i < datas.length(); i++) {
                                    Notice notice = Notice.parse(datas.getJSONObject(i));
                                    if (notice != null) {
                                        notices.add(notice);
                                    }
                                }
                                if (!notices.isEmpty()) {
                                    noticeIterator = notices.iterator();
                                    // 先显示第一条公告
                                    showNotice(noticeIterator.next(), activity);
                                }
                            }
                        }
                    }
                } catch (JSONException e) {
                    // A malformed reply is only printed, so no notice is shown and the previous
                    // list, if any, is left in place.
                    e.printStackTrace();
                }
            }

            @Override
            public void failedOnError(int errorCode, String msg) {
                // The message is logged only when LogUtil logging is enabled.
                LogUtil.i(tag, "获取" + msg);
            }
        });
    }

    /**
     * 显示公告
     */
    public void showNotice(Notice notice, final Activity activity) {
        // Reset so that a dialog left over from the previous notice is not given this notice's
        // cancel listener.
        dialog = null;
        //公告类型：1 文字公告 2 图片公告 3 网页公告
        int type = notice.getType();
        //是否每次都会现实（非0意味着在时间范围内显示次数限制，0意味着每次都会显示）
        int showLimit = notice.getShowLimit();
        // A limit of 0 skips the shouldShow check entirely.
        if (showLimit == 0) {
            switch (type) {
                case 1:
                    dialog = new NoticeDialog(activity, notice);
                    // If the activity is finishing, the method returns without attaching a cancel
                    // listener, so no further notices are shown in this chain.
                    if (!activity.isFinishing()) {
                        dialog.show();
                        break;
                    }
                    return;
                case 2:
                    // Sets the dialog field before the image loads, so the cancel listener below
                    // is attached to a dialog that may only appear later.
                    showImageNotice(activity, notice);
                    break;
                case 3:
                    // Leaves the dialog null, so the code below moves straight to the next notice
                    // once the page is started. An unknown type also leaves it null and is passed
                    // over the same way.
                    showWebNotice(activity, notice);
                    break;
                default:
                    break;
            }
        } else {
            // The key combines id, today's date and the limit; for id 7 and limit 3 it is "7,"
            // then the date, then ",3". Because the date is part of it, a count kept under this
            // key applies to a single day.
            String showKey = notice.getId() + "," + CommonUtil.getCurrentDate() + "," + showLimit;
            LogUtil.e("NoticeMgr","n_id:" + showKey);
            if (CommonUtil.shouldShow(activity, showKey)) {
                switch (type) {
                    case 1:
                        dialog = new NoticeDialog(activity, notice);
                        if (!activity.isFinishing()) {
                            dialog.show();
                            break;
                        }
                        return;
                    case 2:
                        showImageNotice(activity, notice);
                        break;
                    case 3:
                        showWebNotice(activity, notice);
                        break;
                    default:
                        break;
                }
            } else if (noticeIterator.hasNext()) {
                // 今天已达显示次数：跳过这条，接着显示下一条
                showNotice(noticeIterator.next(), activity);
                // Returning here keeps the skipped notice from reaching the dialog check below.
                // When it is the last notice, the code falls through and finds nothing left to
                // show.
                return;
            }
        }
        // The next notice appears when this dialog is cancelled, by the back key, its close button
        // or cancel(); a notice with no dialog of its own (a web notice) goes straight on to it.
        if (dialog != null) {
            dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    //每次显示一条，弹完再弹下一条
                    if (noticeIterator.hasNext()) {
                        showNotice(noticeIterator.next(), activity);
                    }
                }
            });
        } else if (noticeIterator.hasNext()) {
            showNotice(noticeIterator.next(), activity);
        }
    }

    /**
     * 显示图片公告
     */
    private void showImageNotice(final Activity activity, final Notice notice) {
        final ViewGroup contentView = (ViewGroup) activity.getLayoutInflater().inflate(ResUtil.getLayoutId(activity, "dialog_activity"), null);
        final ImageView ivMain = (ImageView) contentView.findViewById(ResUtil.getId(activity, "iv_main"));
        ImageView ivClose = (ImageView) contentView.findViewById(ResUtil.getId(activity, "iv_close"));

        int imageHeight, imageWidth;
        // In landscape, a 1080-pixel screen height gives an image height of 810; in portrait, a
        // 1080-pixel screen width gives an image width of 972. In each case DensityUtils derives
        // the other side.
        if (activity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            //横屏,图片高度为屏幕高度的3/4，宽度根据高度算出
            imageHeight = (int) (PhoneUtil.getScreenHeight(activity) * 0.75);
            imageWidth = DensityUtils.getWidthByHeight(imageHeight);
        } else {
            //竖屏， 图片宽度为屏幕宽度的9/10，高度根据宽度算出
            imageWidth = (int) (PhoneUtil.getScreenWidth(activity) * 0.9);
            imageHeight = DensityUtils.getHeightByWidth(imageWidth);
        }
        LogUtil.e("NoticeMgr", "imageHeight:" + imageHeight);
        LogUtil.e("NoticeMgr", "imageWidth:" + imageWidth);
        final ImageDialog imageDialog = new ImageDialog(activity);
        dialog = imageDialog;
        imageDialog.setCanceledOnTouchOutside(false);  //点击屏幕之外的地方Dialog不响应关闭事件
        imageDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);  //取消默认背景
        // The dialog is shown only after the image loads. On failure nothing is shown, so this
        // dialog's cancel listener, and with it the next notice, is not reached.
        ReportingImageLoader.getInstance(activity).loadImage(notice.getImageUrl(), ivMain, imageWidth, imageHeight, new ReportingImageLoader.LoadListener() {
            @Override
            public void onSuccess() {
                LogUtil.e("NoticeMgr", "图片加载成功");
                if (!activity.isFinishing()) {
                    imageDialog.show();
                    // The inflated view becomes the window content only after show().
                    imageDialog.getWindow().setContentView(contentView);
                    // Clears the listener on the shared loader instance so this callback is not
                    // kept after its one use.
                    ReportingImageLoader.getInstance(activity).setLoadListener(null);
                }
            }

            @Override
            public void onFailure() {
            }
        });

        ivMain.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(activity, WebActivity.class);
                intent.putExtra("title", notice.getTitle());
                intent.putExtra("url", notice.getUrl());
                activity.startActivity(intent);
                if (!activity.isFinishing()) {
                    if (imageDialog.isShowing()) {
                        // cancel() rather than dismiss() fires the cancel listener that showNotice
                        // attached, so the next notice follows the opened page.
                        imageDialog.cancel();
                    }
                }
            }
        });
        ivClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!activity.isFinishing()) {
                    if (imageDialog.isShowing()) {
                        // Closing also goes through cancel(), so the next notice appears just as
                        // it does after the back key.
                        imageDialog.cancel();
                    }
                }
            }
        });
    }

    /**
     * 显示网页公告
     */
    private void showWebNotice(Activity activity, Notice notice) {
        Intent intent = new Intent(activity, WebActivity.class);
        intent.putExtra("url", notice.getUrl());
        intent.putExtra("title", notice.getTitle());
        // Nothing is started if the activity is finishing, but showNotice still goes on to the
        // next notice.
        if (!activity.isFinishing()) {
            activity.startActivity(intent);
        }
    }
}
