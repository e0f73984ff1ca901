/*
 * Shows a fixed, non-cancelable panel of three numbered usage terms, with the current game name
 * filled into the second line, and a close button that dismisses it. The layout and both views are
 * found by resource name through the context given to the one-argument constructor. onCreateView
 * inflates the layout, then initView fills the text and wires the close button, then initData
 * turns off cancelling. A context-less copy closes itself in onCreate.
 */
package com.weldatra.paysdk.dialog;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import com.weldatra.paysdk.activity.MCPersonalInfoActivity;
import com.weldatra.paysdk.config.MCHConstant;
import com.weldatra.paysdk.utils.MCHInflaterUtils;

@SuppressLint("ValidFragment")
public class PlatformKaQuanShuoMingDialog extends DialogFragment {

    /**
     * Found in initView. Its click listener is the one initListener builds, which just dismisses.
     */
    private ImageView close;
    private TextView shuoMingContent;
    private Context context;
    private View.OnClickListener closeOnclick;
    /**
     * Stored by its setter. Nothing else in this class reads it.
     */
    private MCPersonalInfoActivity.YouKeTiShiCallBack youKeTiShiCallBack;

    public void setYouKeTiShiCallBack(MCPersonalInfoActivity.YouKeTiShiCallBack youKeTiShiCallBack) {
        this.youKeTiShiCallBack = youKeTiShiCallBack;
    }

    public PlatformKaQuanShuoMingDialog() {
    }

    @SuppressLint("ValidFragment")
    public PlatformKaQuanShuoMingDialog(Context context) {
        // Every resource lookup below resolves names through this context.
        this.context = context;
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A copy that the system restores has no context or listeners, so it closes itself.
        if (context == null) {
            dismissAllowingStateLoss();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        // The layout is looked up by name at run time instead of through a generated R id, so the
        // name must match a layout packaged with the app.
        View view = inflater.inflate(MCHInflaterUtils.getLayout(context, "dialog_mch_kaquan_shuoming"), container, false);
        initView(view);
        initData();
        return view;
    }

    private void initData() {
        // With cancelling off, the back key and outside touches leave the dialog open, so the
        // close button is the user's way out.
        setCancelable(false);
    }

    private void initView(View view) {
        close = (ImageView) view.findViewById(MCHInflaterUtils.getControl(context, "qw_kaquan_shuoming_close"));
        shuoMingContent = (TextView) view.findViewById(MCHInflaterUtils.getControl(context, "qw_kaquan_shuoming"));
        // The text is rebuilt each time the view is created, so the game name is read from the
        // MCHConstant singleton at that moment, not when the dialog was constructed.
        String shuoMing="1.本券仅限使用期限前单次使用有效，不可叠加使用，使用后作废。\n2.适用范围："+MCHConstant.getInstance().getGameName()+"游戏/全平台。\n3.最终解释权归星游平台所有。";
        shuoMingContent.setText(shuoMing);
        // initListener must run before setListener. Otherwise the close button would get a null
        // listener and tapping it would do nothing.
        initListener();
        setListener();
    }

    private void setListener() {
        close.setOnClickListener(closeOnclick);
    }

    private void initListener() {
        closeOnclick = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        };
    }
}
