/*
 * Shows a non-cancelable notice with a close icon and a button that asks the YouKeTiShiCallBack to
 * update the account. onCreateView inflates the layout, and initView then finds the two views,
 * builds the listeners in initListener and attaches them in setListener. That order matters,
 * because attaching first would set null listeners. The Context must come from a constructor for
 * the style and layout lookups to work.
 */
package com.weldatra.paysdk.dialog;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;

import com.weldatra.paysdk.activity.MCPersonalInfoActivity;
import com.weldatra.paysdk.utils.MCHInflaterUtils;

/**
 * Suppresses the lint check that wants fragments to have only a default constructor, since the
 * Context arrives through constructors here.
 */
@SuppressLint("ValidFragment")
public class PlatfromAccountSettingYouKeDialog extends DialogFragment{

    private Context context;
    private ImageView close;
    private Button rg;
    private MCPersonalInfoActivity.YouKeTiShiCallBack youKeTiShiCallBack;

    public void setYouKeTiShiCallBack(MCPersonalInfoActivity.YouKeTiShiCallBack youKeTiShiCallBack) {
        this.youKeTiShiCallBack = youKeTiShiCallBack;
    }

    public PlatfromAccountSettingYouKeDialog() {

    }

    public PlatfromAccountSettingYouKeDialog(Context context) {
        this.context = context;
    }

    public PlatfromAccountSettingYouKeDialog(Context context, Activity activity, int requestCode) {
        this.context = context;

    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A copy that the system restores has no context or listeners, so it closes itself.
        if (context == null) {
            dismissAllowingStateLoss();
        }
        setStyle(STYLE_NO_FRAME, DialogUtil.getIdByName(context,
                "style", "qw_activity_style"));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The title feature is requested before the dialog's content is set.
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        View view = inflater.inflate(MCHInflaterUtils.getLayout(context, "dialog_mch_account_setting_youke_ts"), container, false);
        initView(view);
        initData();
        return view;
    }

    private void initData() {
        // Cancelling by the back key or an outside touch is turned off, so only the two views can
        // close the dialog.
        setCancelable(false);
    }

    private void initView(View view) {
        close = (ImageView) view.findViewById(MCHInflaterUtils.getControl(context, "qw_ykts_account_setting_close"));
        rg = (Button) view.findViewById(MCHInflaterUtils.getControl(context, "qw_ykts_account_setting_rg"));
        initListener();
        setListener();
    }

    private void setListener() {
        close.setOnClickListener(closeOnclick);
        rg.setOnClickListener(rgOnclick);
    }

    private View.OnClickListener closeOnclick;

    private View.OnClickListener rgOnclick;

    private void initListener() {
        closeOnclick = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Plain dismiss() commits normally, so it has to run while the host's state is not
                // yet saved.
                dismiss();
            }
        };
         rgOnclick = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The callback runs before the dialog is dismissed, and it must be set because it
                // is called without a null check.
                youKeTiShiCallBack.toUpDateAccount();
                PlatfromAccountSettingYouKeDialog.this.dismiss();
            }
        };
    }


}
