/*
 * Runs over the game as a screen with no title and no content view, and its one job is the system
 * permission request. onCreate collects the names and requests them with REQUEST_CODE.
 * onRequestPermissionsResult then finishes the activity whether or not they were granted. Only a
 * full grant sets up PhoneUtil and SdkConfig with the game activity held by ZenvoNoPaySDK.
 */
package com.zenvono.pay.activity;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;

import com.zenvono.lib.utils.PhoneUtil;
import com.zenvono.pay.ZenvoNoPaySDK;
import com.zenvono.pay.SdkConfig;

import java.util.ArrayList;
import java.util.List;

/**
 * Asks for the permissions that ZenvoNoPaySDK.init found missing (the non-null entries of extra
 * "permissions"). Once all are granted it starts the SDK as init does when they already are; then
 * it closes.
 */
public class CheckPermissionActivity extends BaseActivity {

    private static final int REQUEST_CODE = 1;

    @Override
    public String getAnfanTitle() {
        return null;
    }

    @Override
    public View onCreateView() {
        return null;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setAnfanTitleVisibility(false);
        // Null entries are skipped, so the array passed to requestPermissions holds only real
        // names.
        List<String> permissions = new ArrayList<String>();
        for (String permission : getIntent().getStringArrayExtra("permissions")) {
            if (permission != null) {
                permissions.add(permission);
            }
        }
        requestPermissions(permissions.toArray(new String[0]), REQUEST_CODE);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // An empty result array, as when the request is interrupted, counts as not granted.
        // Otherwise a single denial among the results turns this false.
        boolean granted = grantResults.length > 0;
        for (int result : grantResults) {
            granted &= result == PackageManager.PERMISSION_GRANTED;
        }
        if (granted) {
            Activity gameActivity = ZenvoNoPaySDK.getInstance().getGameActivity();
            PhoneUtil.init(gameActivity);
            SdkConfig.preInit(gameActivity);
        }
        finish();
    }
}
