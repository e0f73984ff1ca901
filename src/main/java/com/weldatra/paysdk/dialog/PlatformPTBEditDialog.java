/*
 * Collects a custom recharge amount as a whole number in a frameless, non-cancelable dialog. The
 * confirm handler rejects empty or zero input with a toast, passes the parsed value to the
 * CZInfoCallBack's czZdy, and dismisses. Cancel uses whatever listener the caller set. Both
 * dismiss paths are overridden to hide the soft keyboard first. A context-less copy closes itself
 * in onCreate without touching the keyboard.
 */
package com.weldatra.paysdk.dialog;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.weldatra.paysdk.activity.MCAddPtbMoneyActivity;

@SuppressLint("ValidFragment")
public class PlatformPTBEditDialog extends DialogFragment {
    private Context context;
    private EditText numEditText;
    private TextView cancel,queDin;
    private View.OnClickListener cancelonClick,queDinOnClick;
    /**
     * Receives the confirmed amount. It must be set before confirm is tapped.
     */
    private MCAddPtbMoneyActivity.CZInfoCallBack cInfo;

    public MCAddPtbMoneyActivity.CZInfoCallBack getcInfo() {
        return cInfo;
    }

    public void setcInfo(MCAddPtbMoneyActivity.CZInfoCallBack cInfo) {
        this.cInfo = cInfo;
    }

    public PlatformPTBEditDialog() {
    }

    public PlatformPTBEditDialog(Context context) {
        this.context = context;
    }

    /**
     * The field is read once, when setListener wires the cancel button during onCreateView.
     * Setting it after the view exists does not change the button.
     */
    public void setCancelonClick(View.OnClickListener cancelonClick) {
        this.cancelonClick = cancelonClick;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        View view = inflater.inflate(DialogUtil.getIdByName(context,"layout","dialog_mch_wbcz_edit"),container,false);
        initView(view);
        setCancelable(false);
        return view;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A copy that the system restores has no context or listeners, so it closes itself (with
        // no keyboard to hide yet).
        if (context == null) {
            super.dismissAllowingStateLoss();
        }
        // Must be called in onCreate, before the Dialog is built, for the frameless style to
        // apply.
        setStyle(DialogFragment.STYLE_NO_FRAME,DialogUtil.getIdByName(context,"style","MCCustomDialog"));
    }

    private void initView(View view) {
        cancel = (TextView) view.findViewById(DialogUtil.getIdByName(context,"id","qw_wbcz_edit_cancel"));
        queDin = (TextView) view.findViewById(DialogUtil.getIdByName(context,"id","qw_wbcz_edit_quedin"));
        numEditText = (EditText) view.findViewById(DialogUtil.getIdByName(context,"id","qw_wbcz_edit"));
        setListener();
    }

    private void setListener() {
        cancel.setOnClickListener(cancelonClick);

        queDinOnClick = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Trimming means input such as " 12 " is accepted as 12.
                String num = numEditText.getText().toString().trim();
                if (TextUtils.isEmpty(num)) {
                    Toast.makeText(context,"请填写充值数量",Toast.LENGTH_SHORT).show();
                    return;
                }
                // Any text that parses to zero, for example "0" or "000", is refused here. "25"
                // passes and reaches czZdy as 25.
                if (Integer.parseInt(num) == 0) {
                    Toast.makeText(context,"充值数量不能为0",Toast.LENGTH_SHORT).show();
                    return;
                }
                // The text is parsed a second time to get the value passed on, and the dialog
                // closes only after czZdy returns.
                cInfo.czZdy(Integer.parseInt(num));
                dismiss();
            }
        };
        queDin.setOnClickListener(queDinOnClick);
    }

    @Override
    public void dismiss() {
        // The keyboard is hidden using the edit field's window token before the window goes away.
        // This covers the confirm path and any caller's dismiss.
        InputMethodManager manager = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        manager.hideSoftInputFromWindow(numEditText.getWindowToken(),0);
        super.dismiss();
    }

    @Override
    public void dismissAllowingStateLoss() {
        // The state-loss path hides the keyboard the same way, whichever caller triggers it.
        InputMethodManager manager = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        manager.hideSoftInputFromWindow(numEditText.getWindowToken(),0);
        super.dismissAllowingStateLoss();
    }
}
