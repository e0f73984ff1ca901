/*
 * Runs a two-step password recovery form in a frameless dialog: the user first submits an account
 * or phone with a verification code, then enters and confirms a new password, which goes to a
 * PlatformFindPwdCallback together with the saved phone and code. Builder copies its listeners
 * onto a new instance, shows it and registers it as a watcher of the shared countdown from
 * TimeFactory; each button or back-key exit and onDestroy unregister it. Countdown ticks and
 * messages with what 130 and 131 all pass through secondsHandler, which changes the views on the
 * thread that created the dialog. Every resource lookup goes through DialogUtil.getIdByName with
 * the constructor's context, so an instance without one builds no view.
 */
package com.weldatra.paysdk.dialog;

import android.annotation.SuppressLint;
import android.app.DialogFragment;
import android.app.FragmentManager;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Point;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.weldatra.paysdk.callback.PlatformFindPwdCallback;
import com.weldatra.paysdk.callback.PlatformInfoCallback;
import com.weldatra.paysdk.http.process.VerificationPhoneProcess;
import com.weldatra.paysdk.observer.SecondsWatcher;
import com.weldatra.paysdk.utils.MCLog;
import com.weldatra.paysdk.utils.ToastUtil;
import com.weldatra.paysdk.view.util.TimeFactory;

/**
 * 寻回密码
 */
public class PlatformFindPwdDialog extends DialogFragment implements SecondsWatcher {

    /**
     * Serves both as the fragment tag passed to show and as the log tag.
     */
    private static final String TAG = "PlatformFindPwdDialog";

    /**
     * Run by the back arrow after the dialog has stopped watching the countdown and been
     * dismissed.
     */
    private View.OnClickListener backToChoose;

    private View.OnClickListener mQuickRegisterClick;

    /**
     * Needed for every layout, id, drawable and style lookup and for toasts; it is null when the
     * no-argument constructor was used.
     */
    private Context con;
    private DialogInterface.OnKeyListener mDialogKeyListener;
    private View.OnClickListener mBackClick;

    public void setmQuickRegisterClick(View.OnClickListener mQuickRegisterClick) {
        this.mQuickRegisterClick = mQuickRegisterClick;
    }

    EditText edtAccount;
    LinearLayout llPhone;
    EditText edtMessage;
    LinearLayout llYzm;
    EditText edtPassword;
    LinearLayout llNewpwd;
    EditText edtPassword2;
    LinearLayout llNewpwd2;
    /**
     * 完成
     */
    Button btnNext;
    Button btnGetPhoneValidateMessage;

    /**
     * Three message codes are handled: 130 switches to the new-password step, 131 shows msg.obj as
     * a toast, and 0 carries a countdown tick from updateSeconds; 130 and 131 are not sent in this
     * class, but the handler is passed to the verification request.
     */
    @SuppressLint("HandlerLeak")
    public Handler secondsHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 130:
                    showNewPasswordStep();
                    break;
                // msg.obj must be a String here, or the cast throws.
                case 131:
                    String toastMessage = (String) msg.obj;
                    ToastUtil.showToast(con, toastMessage);
                    break;
                // A tick of "0" ends the countdown and re-enables the button with its original
                // label and drawable; any other value disables it and shows that value, e.g. "45",
                // as the label.
                case 0:
                    if (btnGetPhoneValidateMessage != null) {
                        if ("0".equals(msg.obj)) {
                            btnGetPhoneValidateMessage.setText("获取验证码");
                            btnGetPhoneValidateMessage.setEnabled(true);
                            btnGetPhoneValidateMessage.setBackgroundResource(DialogUtil.getIdByName(con,"drawable","mc_login_reg_phone_num"));
                        } else {
                            btnGetPhoneValidateMessage.setEnabled(false);
                            btnGetPhoneValidateMessage.setText((String) msg.obj);
                            btnGetPhoneValidateMessage.setBackgroundResource(DialogUtil.getIdByName(con,"drawable","mc_login_reg_phone_num_disable"));
                        }
                    }
                    break;
            }
        }
    };
    /**
     * Filled in the first step and kept so the second step can send them with the new password.
     */
    String phone;
    String code;

    /**
     * Leaves con null, so an instance built this way closes itself in onCreate.
     */
    public PlatformFindPwdDialog() {
    }

    public PlatformFindPwdDialog(Context context) {
        con = context;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Without a context no resources can be resolved, so the dialog gets no content view.
        if (con == null) {
            return null;
        }
        View view = inflater.inflate(DialogUtil.getIdByName(con,"layout",
                "dialog_mch_platform_findpassword"),
                container, false);
        edtAccount = (EditText) view.findViewById(DialogUtil.getIdByName(con,"id",
                "qw_findpassword_phone"));
        edtMessage = (EditText) view.findViewById(DialogUtil.getIdByName(con,"id",
                "qw_findpassword_yzm"));
        edtPassword = (EditText) view.findViewById(DialogUtil.getIdByName(con,"id",
                "qw_findpwd_pwd"));
        edtPassword2 = (EditText) view.findViewById(DialogUtil.getIdByName(con,"id",
                "qw_findpwd_pwd2"));

        // The form starts on the phone/code step. The two password rows stay hidden until
        // showNewPasswordStep swaps them in.
        llPhone = (LinearLayout) view.findViewById(DialogUtil.getIdByName(con,"id",
                "qw_ll_findpwd_phone"));
        llPhone.setVisibility(View.VISIBLE);
        llYzm = (LinearLayout) view.findViewById(DialogUtil.getIdByName(con,"id",
                "qw_ll_findpwd_yzm"));
        llYzm.setVisibility(View.VISIBLE);
        llNewpwd = (LinearLayout) view.findViewById(DialogUtil.getIdByName(con,"id",
                "qw_ll_findpwd_pwd"));
        llNewpwd.setVisibility(View.GONE);
        llNewpwd2 = (LinearLayout) view.findViewById(DialogUtil.getIdByName(con,"id",
                "qw_ll_findpwd_pwd2"));
        llNewpwd2.setVisibility(View.GONE);

        Button btnQuickRegister = (Button) view.findViewById(DialogUtil.getIdByName(con,"id",
                "qw_findpwd_register"));
        Button btnSelectType = (Button) view.findViewById(DialogUtil.getIdByName(con,"id",
                "qw_findpwd_choose"));
        // Each exit path removes the countdown watcher before dismissing, so later ticks no longer
        // reach this dialog; only then is the caller's listener run, and mBackClick must have been
        // set through the Builder.
        btnSelectType.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                TimeFactory.creator(1).getTimeChange().removeWatcher(PlatformFindPwdDialog.this);
                dismissAllowingStateLoss();
                mBackClick.onClick(v);
            }
        });
        ImageView ivBack = (ImageView) view.findViewById(DialogUtil.getIdByName(con,"id",
                "qw_findpassword_back"));
        ivBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                TimeFactory.creator(1).getTimeChange().removeWatcher(PlatformFindPwdDialog.this);
                dismissAllowingStateLoss();
                backToChoose.onClick(v);
            }
        });
        // When no quick-register listener was given the click does nothing and the dialog stays
        // open.
        btnQuickRegister.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mQuickRegisterClick != null) {
                    TimeFactory.creator(1).getTimeChange().removeWatcher(PlatformFindPwdDialog.this);
                    dismissAllowingStateLoss();
                    mQuickRegisterClick.onClick(v);
                }
            }
        });
        btnNext = (Button) view.findViewById(DialogUtil.getIdByName(con,"id",
                "qw_findpwd_button"));
        btnNext.setOnClickListener(new View.OnClickListener() {
            private String newpwd;
            private String newpwd2;
            @Override
            public void onClick(View v) {
                // The visible phone row marks the first step; once showNewPasswordStep hides it, the same
                // button submits the new password.
                if (llPhone.getVisibility() == View.VISIBLE) {
                    phone = edtAccount.getText().toString().trim();
                    code = edtMessage.getText().toString().trim();
                    // The two checks run independently, so with both fields empty two toasts are
                    // shown in turn.
                    if (TextUtils.isEmpty(phone)) {
                        ToastUtil.showToast(con, "请输入账号或手机号");
                    }
                    if (TextUtils.isEmpty(code)) {
                        ToastUtil.showToast(con, "请输入验证码");
                    }
                    // The request goes out only when both fields have text; its outcome comes back
                    // through secondsHandler.
                    if (!TextUtils.isEmpty(phone) && !TextUtils.isEmpty(code)) {
                        VerificationPhoneProcess verificationPhoneProcess = new VerificationPhoneProcess();
                        verificationPhoneProcess.setCode(code);
                        verificationPhoneProcess.setPhone(phone);
                        verificationPhoneProcess.post(secondsHandler);
                    }
                } else {
                    newpwd = edtPassword.getText().toString().trim();
                    newpwd2 = edtPassword2.getText().toString().trim();
                    // Checks run in a fixed order and stop at the first failure: empty password,
                    // empty confirmation, mismatch, then length; e.g. "abc12" typed twice passes
                    // the first three and is rejected because its length 5 is below 6.
                    if (TextUtils.isEmpty(newpwd)) {
                        ToastUtil.showToast(con, "请输入新密码");
                    }else if (TextUtils.isEmpty(newpwd2)) {
                        ToastUtil.showToast(con, "请确认新密码");
                    }else if(!newpwd.equals(newpwd2)){
                        ToastUtil.showToast(con, "密码不一致");
                    }else if(newpwd.length()<6) {
                        ToastUtil.showToast(con, "密码需要大于等于6位字符");
                    } else if (newpwd.equals(newpwd2)) {
                        // With no callback set a valid new password is silently dropped.
                        if (findCallback != null) {
                            findCallback.platformFindPwd(phone, code, newpwd);
                        }
                    }

                }
            }
        });

        btnGetPhoneValidateMessage = (Button) view
                .findViewById(DialogUtil.getIdByName(con,"id", "qw_findpwd_yzm"));
        btnGetPhoneValidateMessage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With a callback the typed value is passed on even when empty; focus moves to the
                // code field only when something was typed.
                if (infoCallback != null) {
                    String phone = edtAccount.getText().toString().trim();
                    if (!TextUtils.isEmpty(phone)) {
                        edtMessage.requestFocus();
                    }
                    infoCallback.platformInfo(phone);
                } else {
                    ToastUtil.showToast(con, "网络异常，请稍后再试");
                }
            }
        });

        // Back presses can no longer cancel the dialog on their own, so the key listener below
        // handles the back key itself.
        setCancelable(false);
        getDialog().setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialogInterface, int keyCode, KeyEvent event) {
                // Returning true consumes the back key after the same watcher removal and
                // dismissal as the buttons, and the caller's key listener, if any, is told
                // afterwards.
                if(keyCode==KeyEvent.KEYCODE_BACK){
                    TimeFactory.creator(1).getTimeChange().removeWatcher(PlatformFindPwdDialog.this);
                    dismissAllowingStateLoss();
                    if(mDialogKeyListener!=null){
                        mDialogKeyListener.onKey(dialogInterface,keyCode,event);
                    }
                    return true;
                }
                return false;
            }
        });
        return view;
    }

    public void setmDialogKeyListener(DialogInterface.OnKeyListener mDialogKeyListener) {
        this.mDialogKeyListener = mDialogKeyListener;
    }

    private PlatformFindPwdCallback findCallback;

    public void setFindCallback(PlatformFindPwdCallback findCallback) {
        this.findCallback = findCallback;
    }

    public void setmBackClick(View.OnClickListener mBackClick) {
        this.mBackClick = mBackClick;
    }

    public void setBackToChoose(View.OnClickListener backToChoose) {
        this.backToChoose = backToChoose;
    }

    private PlatformInfoCallback infoCallback;

    public void setInfoCallback(PlatformInfoCallback infoCallback) {
        this.infoCallback = infoCallback;
    }

    /**
     * 验证是否绑定邮箱后
     */
    private void showNewPasswordStep() {
            // Once the phone row is GONE, the next-button click takes its password branch, so this
            // call is what moves the form to step two.
            llPhone.setVisibility(View.GONE);
            llYzm.setVisibility(View.GONE);
            llNewpwd.setVisibility(View.VISIBLE);
            llNewpwd2.setVisibility(View.VISIBLE);
        btnNext.setText("确定");
    }

    @Override
    public void updateSeconds(String seconds) {
        // Ticks are wrapped in a Message so the button is changed on the handler's thread whatever
        // thread calls this method.
        Message msg = new Message();
        msg.what = 0;
        msg.obj = seconds;
        secondsHandler.sendMessage(msg);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A copy that the system restores has no context or listeners, so it closes itself.
        if (con == null) {
            dismissAllowingStateLoss();
        }
        // Removes the default frame and applies the MCCustomDialog style resolved from the
        // context.
        setStyle(DialogFragment.STYLE_NO_FRAME,
                DialogUtil.getIdByName(con,"style", "MCCustomDialog"));
    }

    @Override
    public void onDestroy() {
        // However the dialog goes, the countdown stops reaching it.
        TimeFactory.creator(1).getTimeChange().removeWatcher(this);
        super.onDestroy();
    }

    @Override
    public void onStart() {
        // Width is 80% of the screen in portrait and 50% when the display is at least as wide as
        // tall; e.g. 1080x1920 gives 864 px and 1920x1080 gives 960 px, while the height wraps the
        // content.
        Window window = getDialog().getWindow();

        WindowManager wm = window.getWindowManager();
        Point size = new Point();
        wm.getDefaultDisplay().getSize(size);
        float ratio = 0.8F;//占屏幕宽度的比率
        if (size.x >= size.y) {
            ratio = 0.5F;
        }
        window.getAttributes().width = (int) (size.x * ratio);
        window.getAttributes().height = WindowManager.LayoutParams.WRAP_CONTENT;//高度
        window.setGravity(Gravity.CENTER);
        super.onStart();
    }

    public static class Builder {
        /**
         * Passed unchanged as the dialog's arguments; nothing is put into it here.
         */
        private Bundle mmBundle = new Bundle();
        private DialogInterface.OnKeyListener mmDialogKeyListener;
        private PlatformFindPwdCallback mmFindCallback;
        private View.OnClickListener mmBackdClick;
        private View.OnClickListener mmPhoneCheckNumber;
        private PlatformInfoCallback mmInfoCallback;
        private View.OnClickListener mmBackToChooseClick;
        private View.OnClickListener mmQuickRegisterClick;

        public Builder setQuickRegisterClick(View.OnClickListener quickRegisterClick) {
            mmQuickRegisterClick = quickRegisterClick;
            return this;
        }

        public Builder() {
        }

        public Builder setDialogKeyListener(DialogInterface.OnKeyListener dialogKeyListener) {
            this.mmDialogKeyListener = dialogKeyListener;
            return this;
        }

        public Builder setMmBackToChooseClick(View.OnClickListener backToChooseClick) {
            this.mmBackToChooseClick = backToChooseClick;
            return this;
        }

        public Builder setFindCallback(PlatformFindPwdCallback findCallback) {
            this.mmFindCallback = findCallback;
            return this;
        }

        public Builder setBackdClick(View.OnClickListener backdClick) {
            this.mmBackdClick = backdClick;
            return this;
        }


        public void setPhoneCheckNumber(View.OnClickListener phoneCheckNumber) {
            this.mmPhoneCheckNumber = phoneCheckNumber;
        }

        public Builder setMmInfoCallback(PlatformInfoCallback infoCallback) {
            this.mmInfoCallback = infoCallback;
            return this;
        }

        /**
         * Copies every collected listener onto a new dialog built with the given context.
         */
        private PlatformFindPwdDialog create(Context context) {
            PlatformFindPwdDialog pwdDialog = new PlatformFindPwdDialog(context);
            pwdDialog.setArguments(mmBundle);
            pwdDialog.setmDialogKeyListener(mmDialogKeyListener);
            pwdDialog.setFindCallback(mmFindCallback);
            pwdDialog.setmBackClick(mmBackdClick);
            pwdDialog.setBackToChoose(mmBackToChooseClick);
            pwdDialog.setmQuickRegisterClick(mmQuickRegisterClick);
            pwdDialog.setInfoCallback(mmInfoCallback);
            return pwdDialog;
        }

        /**
         * Returns null and logs an error when no FragmentManager is given; otherwise the dialog
         * starts watching the countdown only after show has been called on it.
         */
        public PlatformFindPwdDialog show(Context context, FragmentManager manager) {
            if (manager == null) {
                MCLog.e(TAG, "show error : fragment manager is null.");
                return null;
            }
            PlatformFindPwdDialog dialog = create(context);
            MCLog.d(TAG, "show SelectPTBTypeDialog.");
            dialog.show(manager, TAG);
            TimeFactory.creator(1).getTimeChange().addWatcher(dialog);

            return dialog;
        }
    }

}
