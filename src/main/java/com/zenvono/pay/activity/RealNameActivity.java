/*
 * Checks the two fields in order and, once all checks pass, submits them with
 * LoginActivity.LoadingCallback, which shows and hides the submitting dialog. On code 1 the user
 * held by ZenvoNoPaySDK is updated, result 21 is set and the screen closes. Any other code toasts
 * data and keeps the form open for another try.
 */
package com.zenvono.pay.activity;

import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.zenvono.lib.network.ParamsMap;
import com.zenvono.pay.ZenvoNoPaySDK;
import com.zenvono.pay.entity.UserInfo;
import com.zenvono.pay.net.ApiHelper;
import com.zenvono.pay.net.ServerApi;
import com.zenvono.pay.utils.CommonUtil;
import com.zenvono.pay.view.LoadingDialog;

/**
 * Real-name verification: name and ID number go to the server. Once verified the shared UserInfo
 * says so, as after RealNameDialog, and the starter gets result 21.
 */
public class RealNameActivity extends BaseActivity {

    private EditText nameInput, idNumberInput;
    private Button confirmButton;
    private LoadingDialog loadingDialog;

    @Override
    public String getAnfanTitle() {
        return getString("real_name");
    }

    @Override
    public View onCreateView() {
        View v = inflateViewByXML("activity_real_name");
        nameInput = (EditText) findViewByName(v, "et_real_name");
        idNumberInput = (EditText) findViewByName(v, "et_id_number");
        confirmButton = (Button) findViewByName(v, "btn_affirm");
        confirmButton.setOnClickListener(this);
        loadingDialog = new LoadingDialog(this);
        loadingDialog.setMessage(getString("af_submission"));
        return v;
    }

    @Override
    protected void onMyClick(View v) {
        if (v == confirmButton) {
            String name = nameInput.getText().toString().trim();
            String idNumber = idNumberInput.getText().toString().trim();
            if (TextUtils.isEmpty(name)) {
                showShortToast(getString("af_input_name"));
            } else if (name.length() < 2) {
                showShortToast(getString("af_input_real_name"));
            } else if (TextUtils.isEmpty(idNumber)) {
                showShortToast(getString("af_input_id_card"));
            } else if (!CommonUtil.isValidIdCard(idNumber)) {
                showShortToast(getString("af_input_real_id_card"));
            } else {
                submit(name, idNumber);
            }
        }
    }

    /**
     * name and idNumber are final so that the callback stores the values that were sent, not what
     * the fields hold when the answer arrives.
     */
    private void submit(final String name, final String idNumber) {
        ServerApi.userAttest(ParamsMap.builder(ApiHelper.protocol).put("name", name).put("card_id", idNumber).create(),
                null, new LoginActivity.LoadingCallback(this, loadingDialog) {
                    @Override
                    public void onBusinessResult(int code, String data) {
                        dismissLoading();
                        if (code == 1) {
                            showShortToast(getString("commit_succeed"));
                            UserInfo userInfo = ZenvoNoPaySDK.getInstance().getUserInfo();
                            // With no user held, the local update is skipped, but the screen still
                            // sets its result and closes.
                            if (userInfo != null) {
                                userInfo.setRealName(name);
                                userInfo.setIdNum(idNumber);
                                userInfo.setRealName(true);
                            }
                            // The starter sees 21 in its activity result; leaving by the back key
                            // doesn't set this value.
                            setResult(21);
                            finish();
                        } else {
                            // For any code other than 1, data is shown as the message.
                            showShortToast(data);
                        }
                    }
                });
    }
}
