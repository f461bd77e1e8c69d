package com.zenvono.pay.activity;

import android.app.AlertDialog;
import android.view.View;

class GamePay4TencentActivity$1 implements View.OnClickListener {
    AlertDialog dialog;
    
    @Override
    public void onClick(View paramView) {
      this.dialog.dismiss();
    }
 }
