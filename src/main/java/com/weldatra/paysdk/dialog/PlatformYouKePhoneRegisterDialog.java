/*
 * A frameless dialog that the user cannot cancel, for upgrading a guest account to a phone
 * registration. It collects a phone number, a verification code and a password. It contains no
 * network logic: the code button passes the trimmed phone number to
 * YouKePhoneRegisterCallback.getPhoneYzm, and the register button checks that all three fields are
 * non-empty before passing them to startRegister. The code button's countdown comes from
 * TimeFactory ticker 1. updateSeconds receives each value and posts it through secondsHandler,
 * which relabels and enables or disables the button.
 */
package com.weldatra.paysdk.dialog;

import android.annotation.SuppressLint;
import android.app.DialogFragment;
import android.content.Context;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.InputType;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.weldatra.paysdk.activity.MCPersonalInfoActivity;
import com.weldatra.paysdk.config.MCHConstant;
import com.weldatra.paysdk.observer.SecondsWatcher;
import com.weldatra.paysdk.utils.MCHInflaterUtils;
import com.weldatra.paysdk.view.util.TimeFactory;

@SuppressLint("ValidFragment")
public class PlatformYouKePhoneRegisterDialog extends DialogFragment implements SecondsWatcher {
    private EditText edtPhone, edtYzm, edtPwd;
    private Button getYzm, btnRegister;
    private ImageView back;
    private CheckBox eye;
    private TextView title;
    /**
     * Receives the code request and the registration data. Set it before the dialog is used,
     * because both click handlers call it without a null check.
     */
    private MCPersonalInfoActivity.YouKePhoneRegisterCallback youKePhoneRegisterCallback;
    private View.OnClickListener xieYiCallback;
    private CheckBox xieyi;
    private TextView tvXieyi;
    /**
     * Forwards taps on the agreement text to xieYiCallback, which must be set through
     * setXieYiCallback before the text can be tapped.
     */
    View.OnClickListener xyOnclick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            xieYiCallback.onClick(v);
        }
    };

    /**
     * Keeps the register button enabled only while the agreement box is checked.
     */
    CompoundButton.OnCheckedChangeListener checkOnclick = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            if (isChecked) {
                btnRegister.setEnabled(true);
            }else {
                btnRegister.setEnabled(false);
            }
        }
    };




    public MCPersonalInfoActivity.YouKePhoneRegisterCallback getYouKePhoneRegisterCallback() {
        return youKePhoneRegisterCallback;
    }

    public void setYouKePhoneRegisterCallback(MCPersonalInfoActivity.YouKePhoneRegisterCallback youKePhoneRegisterCallback) {
        this.youKePhoneRegisterCallback = youKePhoneRegisterCallback;
    }

    public void setXieYiCallback(View.OnClickListener xieYiCallback){
        this.xieYiCallback = xieYiCallback;
    }

    /**
     * Used for every resource lookup and toast. Only the Context constructor sets it.
     */
    private Context context;

    public PlatformYouKePhoneRegisterDialog() {
    }

    public PlatformYouKePhoneRegisterDialog(Context context) {
        this.context = context;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A copy that the system restores has no context or listeners, so it closes itself.
        if (context == null) {
            dismissAllowingStateLoss();
        }
        setStyle(DialogFragment.STYLE_NO_FRAME, DialogUtil.getIdByName(context, "style", "qw_activity_style"));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        // The layout is resolved by name at runtime through MCHInflaterUtils, so it needs a
        // non-null context.
        View registerView = inflater.inflate(MCHInflaterUtils.getLayout(context, "dialog_mch_youke_phone_register"), container, false);
        initView(registerView);
        // The back key and outside touches do not close the dialog, so the close image is the only
        // way the dialog closes itself.
        setCancelable(false);
        return registerView;


    }

    private void initView(View view) {
        back = view.findViewById(DialogUtil.getIdByName(context, "id", "qw_youke_phone_register_close"));
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        edtPhone = view.findViewById(DialogUtil.getIdByName(context, "id", "qw_youke_phone_rg_et_phone"));
        edtYzm = view.findViewById(DialogUtil.getIdByName(context, "id", "qw_youke_phone_rg_et_yzm"));
        edtPwd = view.findViewById(DialogUtil.getIdByName(context, "id", "qw_youke_phone_rg_et_pw"));
        eye = view.findViewById(DialogUtil.getIdByName(context, "id", "qw_youke_show_password_register_phone"));
        title = view.findViewById(DialogUtil.getIdByName(context, "id", "qw_youke_phone_register_title"));
        title.setText("手机升级注册");
        xieyi = view.findViewById(MCHInflaterUtils.getControl(context, "mch_xieyi_check"));
        xieyi.setChecked(true);
        tvXieyi = view.findViewById(MCHInflaterUtils.getControl(context, "mch_xieyi_tv"));
        tvXieyi.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        // This listener is attached after setChecked(true), so the initial check does not fire it.
        // The register button keeps its layout-defined enabled state until the box is toggled.
        xieyi.setOnCheckedChangeListener(checkOnclick);
        initXieyi();
        tvXieyi.setOnClickListener(xyOnclick);

        eye.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A checked eye shows the password as plain text. Unchecked, the password
                // variation masks it again.
                if (eye.isChecked()) {
                    edtPwd.setInputType(InputType.TYPE_CLASS_TEXT);
                } else {
                    edtPwd.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                }
            }
        });

        getYzm = view.findViewById(DialogUtil.getIdByName(context, "id", "qw_youke_phone_rg_get_yzm"));
        btnRegister = view.findViewById(DialogUtil.getIdByName(context, "id", "qw_youke_register_zc"));

        getYzm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Focus moves to the code field only when a phone number was typed. The request is
                // sent either way, so the callback may receive an empty string.
                if (!TextUtils.isEmpty(edtPhone.getText())) {
                    edtYzm.requestFocus();
                }
                youKePhoneRegisterCallback.getPhoneYzm(edtPhone.getText().toString().trim());
            }
        });
        btnRegister.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Checks phone, then code, then password. The first field that is empty after
                // trimming shows a toast and stops the handler. For example, a phone of "   "
                // trims to "" and nothing is sent.
                if (edtPhone.getText().toString().trim().equals("")) {
                    Toast.makeText(context, "手机号不能为空！", Toast.LENGTH_SHORT).show();
                    return;
                } else if (edtYzm.getText().toString().trim().equals("")) {
                    Toast.makeText(context, "验证码不能为空！", Toast.LENGTH_SHORT).show();
                    return;
                } else if (edtPwd.getText().toString().trim().equals("")) {
                    Toast.makeText(context, "密码不能为空！", Toast.LENGTH_SHORT).show();
                    return;
                }
                youKePhoneRegisterCallback.startRegister(edtPhone.getText().toString().trim(),
                        edtYzm.getText().toString().trim(), edtPwd.getText().toString().trim());
            }
        });
        // Subscribes to ticker 1. onDestroy stops the same ticker and unsubscribes.
        TimeFactory.creator(1).getTimeChange().addWatcher(this);
    }

    @Override
    public void updateSeconds(String seconds) {
        // What 0 is the only code that secondsHandler acts on.
        Message msg = new Message();
        msg.what = 0;
        msg.obj = seconds;
        secondsHandler.sendMessage(msg);
    }

    @Override
    public void onDestroy() {
        // Stops ticker 1 and unsubscribes before super.onDestroy, so this dialog gets no further
        // seconds once it is destroyed.
        TimeFactory.creator(1).cancel();
        TimeFactory.creator(1).getTimeChange().removeWatcher(this);
        super.onDestroy();
    }

    @SuppressLint("HandlerLeak")
    public Handler secondsHandler = new Handler() {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 0:
                    // Skips messages that arrive before initView has found the button.
                    if (getYzm != null) {
                        // "0" ends the countdown and restores the button's label, enabled state
                        // and normal background. Any other value, for example "45", disables the
                        // button and shows that value with the disabled background.
                        if ("0".equals(msg.obj)) {
                            getYzm.setText("获取验证码");
                            getYzm.setEnabled(true);
                            getYzm.setBackgroundResource(DialogUtil.getIdByName(context, "drawable", "mc_login_reg_phone_num"));
                        } else {
                            getYzm.setEnabled(false);
                            getYzm.setText((String) msg.obj);
                            getYzm.setBackgroundResource(DialogUtil.getIdByName(context, "drawable", "mc_login_reg_phone_num_disable"));
                        }
                    }
                    break;
            }
        }
    };

    private void initXieyi() {
        // The agreement row is shown only when the config value is exactly "1". When it is hidden,
        // the checkbox keeps the checked state set in initView.
        if (MCHConstant.getInstance().getXieyi().equals("1")) {
            xieyi.setVisibility(View.VISIBLE);
            tvXieyi.setVisibility(View.VISIBLE);
        } else {
            xieyi.setVisibility(View.GONE);
            tvXieyi.setVisibility(View.GONE);
        }
    }

}
