/*
 * Collects a real name and an ID number, checks them locally and submits them to the server for
 * real-name verification. onClick validates the fields in a fixed order. It then either submits
 * directly or, when guideEnabled is set and checkIdCard rejects the number, first shows a
 * GuideDialog. The server callback records a success or fail result in resultJson and updates the
 * shared UserInfo. Every dismiss hands the current resultJson to the SDK listener, so closing
 * without a server reply reports the initial cancel result.
 */
package com.zenvono.pay.dialog;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.zenvono.lib.network.ParamsMap;
import com.zenvono.pay.ZenvoNoPaySDK;
import com.zenvono.pay.listener.ConfirmListener;
import com.zenvono.pay.listener.GuideRealSuccessListener;
import com.zenvono.pay.entity.UserInfo;
import com.zenvono.pay.inter.ZenvoNoSDKListener;
import com.zenvono.pay.net.ApiHelper;
import com.zenvono.pay.net.BaseRequestCallback;
import com.zenvono.pay.net.ServerApi;
import com.zenvono.pay.utils.CommonUtil;
import com.zenvono.pay.utils.ResUtil;
import com.zenvono.pay.view.LoadingDialog;
import com.zenvono.pay.view.TitleView;

/**
 * 实名验证界面
 */
public class RealNameDialog extends BaseDialog implements View.OnClickListener {
    private static final String TAG = RealNameDialog.class.getSimpleName();
    EditText nameEditText;
    EditText idNumberEditText;
    Button confirmButton;
    private Context context;
    private TitleView titleView;
    /**
     * Taken from the SDK singleton once, at construction; a successful submission updates this
     * same object in place.
     */
    UserInfo userInfo = ZenvoNoPaySDK.getInstance().getUserInfo();
    private Button cancelButton;
    private LoadingDialog loadingDialog;
    /**
     * realName and idNumber keep the values read on the last confirm tap, so the guide dialog's
     * cancel path can submit them later.
     */
    String realName = "";
    String idNumber = "";
    /**
     * When false, the back key cannot close the dialog and the cancel button is hidden.
     */
    private boolean cancelable;
    /**
     * Starts as the cancel result and is replaced with a success or fail result by the server
     * callback; whatever it holds when dismiss runs is what the SDK listener receives.
     */
    private String resultJson = "{\"status\":\"cancel\",\"msg\":\"" + ZenvoNoPaySDK.getString("af_real_name_auth_cancel") + "\"}";
    private ZenvoNoSDKListener sdkListener = ZenvoNoPaySDK.getInstance().getSdkListener();
    /**
     * May be null; it is checked before use on success.
     */
    private GuideRealSuccessListener guideListener = ZenvoNoPaySDK.getInstance().getOnGuideRealSuccessListener();
    /**
     * Decides whether an ID number that fails checkIdCard opens the guide dialog instead of going
     * straight to submission.
     */
    private boolean guideEnabled;

    public RealNameDialog(Context context, boolean cancelable, boolean guideEnabled) {
        super(context);
        this.cancelable = cancelable;
        this.context = context;
        this.guideEnabled = guideEnabled;
    }


    public void showToast(String text) {
        Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
    }


    /**
     * Layout and view ids are resolved by name through ResUtil, so these resource names must exist
     * in the host package.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        View rootView = View.inflate(context, ResUtil.getLayoutId(context, "dialog_proving_real_name"), null);

        setContentView(rootView);
        nameEditText = (EditText) rootView.findViewById(ResUtil.getId(context, "et_real_name"));
        idNumberEditText = (EditText) rootView.findViewById(ResUtil.getId(context, "et_id_number"));
        confirmButton = (Button) rootView.findViewById(ResUtil.getId(context, "btn_affirm"));
        cancelButton = (Button) rootView.findViewById(ResUtil.getId(context, "btn_cancel"));
        loadingDialog = new LoadingDialog(context);
        loadingDialog.setMessage(ZenvoNoPaySDK.getString("af_submission"));
        loadingDialog.setCanceledOnTouchOutside(true);
        confirmButton.setOnClickListener(this);
        cancelButton.setOnClickListener(this);

        titleView = ((TitleView) rootView.findViewById(ResUtil.getId(context, "title_view")));
        titleView.setTitleText(ResUtil.getString(context, "real_name"));
        titleView.setIvBackGone(true);
        // With cancelable false, within this class the dialog closes only through a successful
        // submission, because outside taps, the back key and the hidden cancel button are all
        // disabled.
        setCanceledOnTouchOutside(false);
        setCancelable(cancelable);
        if (!cancelable) {
            cancelButton.setVisibility(View.GONE);
        }
    }


    /**
     * Checks run in order and stop at the first failure: empty name, name shorter than 2, empty
     * ID, isValidIdCard, then checkIdCard. For example, the name "A" gives the short-name toast
     * and the ID field is never read.
     */
    @Override
    public void onClick(View view) {
        if (view == confirmButton) {
            realName = nameEditText.getText().toString().trim();
            if (TextUtils.isEmpty(realName)) {
                showToast(ZenvoNoPaySDK.getString("af_input_name"));
            } else if (realName.length() < 2) {
                showToast(ZenvoNoPaySDK.getString("af_input_real_name"));
            } else {
                idNumber = idNumberEditText.getText().toString().trim();
                if (TextUtils.isEmpty(idNumber)) {
                    showToast(ZenvoNoPaySDK.getString("af_input_id_card"));
                } else if (!CommonUtil.isValidIdCard(idNumber)) {
                    showToast(ZenvoNoPaySDK.getString("af_input_real_id_card"));
                } else if (!CommonUtil.checkIdCard(idNumber) && guideEnabled) {
                    showGuideDialog();

                } else {
                    submitRealName(realName, idNumber);
                }
            }
        } else if (cancelButton == view) {
            // After a failed attempt resultJson already holds the fail result, so cancelling then
            // reports fail rather than cancel.
            dismiss();
        }

    }

    /**
     * Confirm closes the guide and shows this dialog again if its activity is alive, so the user
     * can edit the fields. Cancel closes the guide and submits the stored realName and idNumber
     * unchanged.
     */
    private void showGuideDialog() {
        final GuideDialog guideDialog = new GuideDialog(context, this);
        guideDialog.setConfirmListener(new ConfirmListener() {
            @Override
            public void onConfirm() {
                guideDialog.dismiss();
                if (isActivityAlive()) {
                    RealNameDialog.this.show();
                }
            }

            @Override
            public void onCancel() {
                guideDialog.dismiss();
                submitRealName(realName, idNumber);
            }
        }).show();
    }


    /***
     * 向服务器提交实名认证的信息：姓名、身份证号
     */
    public void submitRealName(final String name, final String idNumber) {
        // Sends name and card_id with the protocol parameters through ServerApi.userAttest, and
        // the reply arrives in onBusinessResult, where code 1 means success.
        ServerApi.userAttest(ParamsMap.builder(ApiHelper.protocol)
                .put("name", name)
                .put("card_id", idNumber)
                .create(), null, new BaseRequestCallback(context) {

            @Override
            public void onBusinessResult(int code, String message) {
                try {
                    // resultJson is set before dismiss, because dismiss is what delivers it to the
                    // SDK listener.
                    if (code == 1) {
                        showToast(RealNameDialog.this.getString("commit_succeed"));
                        resultJson = "{\"status\":\"success\",\"msg\":\"" + ZenvoNoPaySDK.getString("af_real_name_auth_succ") + "\"}";
                        if (guideListener != null) {
                            guideListener.onRealNameVerified();
                        }
                        if (userInfo != null) {
                            userInfo.setRealName(name);
                            userInfo.setIdNum(idNumber);
                            userInfo.setRealName(true);
                        }
                        RealNameDialog.this.dismiss();
                    } else {
                        // On any non-1 code, the dialog is shown again only while the activity is
                        // alive, and the server's message is shown as a toast.
                        resultJson = "{\"status\":\"fail\",\"msg\":\"" + ZenvoNoPaySDK.getString("af_real_name_auth_fail") +"\"}";
                        if (isActivityAlive()) {
                            RealNameDialog.this.show();
                        }
                        showToast(message);

                    }
                } catch (Exception e) {
                    // Exceptions raised inside the callback are printed here and do not reach the
                    // network layer.
                    e.printStackTrace();
                }

            }


            @Override
            public void failedOnError(int code, String error) {

            }

            @Override
            public void beginOnNetWork() {

            }


        });
    }

    /**
     * Runs for the cancel button, for the back key when cancelable, and for success, so the
     * listener is told each time the dialog closes.
     */
    @Override
    public void dismiss() {
        super.dismiss();
        sdkListener.onRealNameRegister(resultJson);

    }

    /** Activity是否存活 */
    public boolean isActivityAlive() {
        // Casts context to Activity, so the dialog must be built with an Activity or this throws
        // ClassCastException.
        return context != null && !((Activity) context).isFinishing();
    }

}
