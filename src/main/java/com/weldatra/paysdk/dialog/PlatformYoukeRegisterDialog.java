/*
 * A frameless guest registration dialog that the user cannot cancel. It collects an account, a
 * password, a name and an ID number. The nested Builder creates and shows it, copying its
 * listeners and an argument Bundle into a new instance built with a context. The register button
 * adds the system id and system password taken from PersonalCenterModel, with the stored
 * "ykpassword" as fallback, and passes everything unvalidated to
 * PlatformYoukeRegisterCallBack.platformRegister. The back image dismisses the dialog and then
 * notifies its listener. The back key is consumed and forwarded to an optional key listener.
 * onStart sizes the window from the screen's shape.
 */
package com.weldatra.paysdk.dialog;

import android.annotation.SuppressLint;
import android.app.DialogFragment;
import android.app.FragmentManager;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Paint;
import android.graphics.Point;
import android.os.Bundle;
import android.text.InputType;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.weldatra.paysdk.bean.PersonalCenterModel;
import com.weldatra.paysdk.callback.PlatformYoukeRegisterCallBack;
import com.weldatra.paysdk.config.MCHConstant;
import com.weldatra.paysdk.utils.MCLog;
import com.weldatra.paysdk.utils.PreSharedManager;

@SuppressLint("ValidFragment")
public class PlatformYoukeRegisterDialog extends DialogFragment {
    private static final String TAG = PlatformYoukeRegisterDialog.class.getSimpleName();

    /**
     * Optional. It is called only for the back key, and only when non-null.
     */
    private DialogInterface.OnKeyListener mDialogKeyListener;

    EditText txtAccount;
    EditText txtPassword;
    private Button btnRegister;
    private View.OnClickListener mBackClick;
    private View.OnClickListener mXieyiClick;
    private PlatformYoukeRegisterCallBack mYoukeRegisterCallback;
    private CheckBox xieyi;
    private TextView tvXieyi;
    private Context con;
    EditText txtIdcard;
    EditText txtName;
    LinearLayout idcard;
    LinearLayout name;

    /**
     * Argument keys that Builder.setAccount and setPassword write into the dialog's argument
     * Bundle.
     */
    protected static final String KEY_ACCOUNT = "mc_account";
    protected static final String KEY_PASSWORD = "mc_password";

    /**
     * Collects settings through chainable setters. Only show can build a dialog, because create is
     * private.
     */
    public static class Builder {
        private Bundle mmBundle;
        private DialogInterface.OnKeyListener mmDialogKeyListener;
        private PlatformYoukeRegisterCallBack mmQuickRegisterCallback;
        private View.OnClickListener mmXieyiClick;
        private View.OnClickListener mmBackdClick;

        {
            // Each Builder gets its own Bundle, so setAccount or setPassword can be the first
            // call.
            mmBundle = new Bundle();
        }

        public Builder setAccount(CharSequence account) {
            mmBundle.putCharSequence(KEY_ACCOUNT, account);
            return this;
        }

        public Builder setPassword(CharSequence password) {
            mmBundle.putCharSequence(KEY_PASSWORD, password);
            return this;
        }

        public Builder setDialogKeyListener(DialogInterface.OnKeyListener dialogKeyListener) {
            mmDialogKeyListener = dialogKeyListener;
            return this;
        }

        public Builder setQuickRegisterCallback(
                PlatformYoukeRegisterCallBack quickRegisterCallback) {
            mmQuickRegisterCallback = quickRegisterCallback;
            return this;
        }

        public Builder setMmXieyiClick(View.OnClickListener mmXieyiClick) {
            this.mmXieyiClick = mmXieyiClick;
            return this;
        }

        public Builder setBackdClick(View.OnClickListener backdClick) {
            this.mmBackdClick = backdClick;
            return this;
        }

        /**
         * Uses the Context constructor so con is set, and attaches the arguments and all four
         * listeners before the dialog is shown.
         */
        private PlatformYoukeRegisterDialog create(Context con) {
            PlatformYoukeRegisterDialog dialog = new PlatformYoukeRegisterDialog(con);
            dialog.setArguments(mmBundle);
            dialog.setmXieyiClick(mmXieyiClick);
            dialog.setmDialogKeyListener(mmDialogKeyListener);
            dialog.setmYoukeRegisterCallback(mmQuickRegisterCallback);
            dialog.setmBackClick(mmBackdClick);
            return dialog;
        }

        public PlatformYoukeRegisterDialog show(Context con, FragmentManager fm) {
            // With a null manager this logs an error and returns null without building a dialog,
            // so callers must check the result.
            if (fm == null) {
                MCLog.e(TAG, "show error : fragment manager is null.");
                return null;
            }
            PlatformYoukeRegisterDialog dialog = create(con);
            MCLog.d(TAG, "show SelectPTBTypeDialog.");
            // Shown under the tag TAG, the simple class name.
            dialog.show(fm, TAG);
            return dialog;
        }
    }

    /**
     * 游客注册
     */
    public PlatformYoukeRegisterDialog() {
    }

    /**
     * Only this constructor sets con. With the no-arg constructor con stays null and the dialog
     * closes itself in onCreate.
     */
    public PlatformYoukeRegisterDialog(Context con) {
        this.con = con;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        // With no context the view is not built. onCreate has already asked the dialog to close in
        // this case.
        if (con == null) {
            return null;
        }
        View view =
                inflater.inflate(DialogUtil.getIdByName(con, "layout",
                        "dialog_mch_platform_youkeregister"),
                        container, false);
        txtAccount = view.findViewById(
                DialogUtil.getIdByName(con, "id", "qw_youke_register_account"));
        txtPassword = view.findViewById(
                DialogUtil.getIdByName(con, "id", "qw_youke_register_password"));

        name = view.findViewById(DialogUtil.getIdByName(con, "id", "qw_ykregister_xm"));
        idcard = view.findViewById(DialogUtil.getIdByName(con, "id", "qw_qregister_sfz"));
        txtName = view.findViewById(
                DialogUtil.getIdByName(con, "id", "edt_mc_platform_ykregister_xm"));
        txtIdcard = view.findViewById(
                DialogUtil.getIdByName(con, "id", "edt_mc_platform_ykregister_sfz"));

        /**
         * 立即注册
         */
        btnRegister = view.findViewById(
                DialogUtil.getIdByName(con, "id", "btn_mc_platform_quickregister"));
        // No field is checked here. Empty strings reach the callback as they are.
        btnRegister.setOnClickListener(new View.OnClickListener() {
            private String syspwd;

            @Override
            public void onClick(View v) {
                // The model's system password wins when it is non-empty. For example, if the model
                // returns "", the value stored under "ykpassword" is sent instead.
                if (!TextUtils.isEmpty(PersonalCenterModel.getInstance().channelAndGame.getSyspwd()
                )) {
                    syspwd = PersonalCenterModel.getInstance().channelAndGame.getSyspwd();
                } else {
                    syspwd = PreSharedManager.getString("ykpassword", con);
                }
                // Without a registration callback, a click does nothing.
                if (mYoukeRegisterCallback != null) {
                    mYoukeRegisterCallback.platformRegister(txtAccount.getText().toString().trim(),
                            txtPassword.getText().toString().trim(),
                            PersonalCenterModel.getInstance().channelAndGame.getSysid(), syspwd,
                            txtName.getText().toString().trim(),
                            txtIdcard.getText().toString().trim());
                }
            }
        });

        ImageView imgBack = view.findViewById(
                DialogUtil.getIdByName(con, "id", "qw_youke_register_back"));
        imgBack.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The dialog is dismissed first, allowing state loss so this works even after
                // state was saved, and then mBackClick is notified. mBackClick is called without a
                // null check, so Builder.setBackdClick must have supplied it.
                dismissAllowingStateLoss();
                mBackClick.onClick(v);
            }
        });
        final CheckBox show =
                view.findViewById(
                        DialogUtil.getIdByName(con, "id", "qw_show_password_youke"));

        // Reads show.isChecked() rather than the isChecked argument. Both hold the same value
        // here. Checked shows the password as plain text.
        show.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (show.isChecked()) {
                    txtPassword.setInputType(InputType.TYPE_CLASS_TEXT);
                } else {
                    txtPassword.setInputType(InputType.TYPE_CLASS_TEXT
                            | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                }

            }
        });
        xieyi = view.findViewById(
                DialogUtil.getIdByName(con, "id", "mch_xieyi_check_yk"));
        // This listener is attached before setChecked(true), so the initial check fires it and
        // enables the register button. Unchecking disables the button.
        xieyi.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    btnRegister.setEnabled(true);
                } else {
                    btnRegister.setEnabled(false);
                }
            }
        });
        xieyi.setChecked(true);
        tvXieyi = view.findViewById(
                DialogUtil.getIdByName(con, "id", "mch_xieyi_tv_yk"));
        initXieyi();
        // Underlines the agreement text so it reads as a link.
        tvXieyi.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        tvXieyi.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // mXieyiClick is called without a null check, so it must be set through
                // Builder.setMmXieyiClick.
                mXieyiClick.onClick(v);
            }
        });

        // The back key and outside touches do not close the dialog on their own. The key listener
        // below handles the back key instead.
        setCancelable(false);
        // The back key is always consumed by returning true, even with no listener set, and other
        // keys get default handling. The listener is called for each key event, so one press can
        // reach it both on press and on release.
        getDialog().setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    if (mDialogKeyListener != null) {
                        mDialogKeyListener.onKey(dialog, keyCode, event);
                    }

                    return true;
                }
                return false;
            }
        });

        return view;

    }

    private void initXieyi() {
        // The agreement row is shown only when the config value is exactly "1". Otherwise the
        // checkbox and its text are hidden together.
        if (MCHConstant.getInstance().getXieyi().equals("1")) {
            xieyi.setVisibility(View.VISIBLE);
            tvXieyi.setVisibility(View.VISIBLE);
        } else {
            xieyi.setVisibility(View.GONE);
            tvXieyi.setVisibility(View.GONE);
        }
    }

    public void setmDialogKeyListener(DialogInterface.OnKeyListener mDialogKeyListener) {
        this.mDialogKeyListener = mDialogKeyListener;
    }

    public void setmXieyiClick(View.OnClickListener mXieyiClick) {
        this.mXieyiClick = mXieyiClick;
    }

    public void setmYoukeRegisterCallback(PlatformYoukeRegisterCallBack mYoukeRegisterCallback) {
        this.mYoukeRegisterCallback = mYoukeRegisterCallback;
    }

    public void setmBackClick(View.OnClickListener mBackClick) {
        this.mBackClick = mBackClick;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Style, layout and ids are looked up by name with con, which is null in a copy the system
        // recreated with the no-arg constructor.
        super.onCreate(savedInstanceState);
        // A copy that the system restores has no context or listeners, so it closes itself.
        if (con == null) {
            dismissAllowingStateLoss();
        }
        setStyle(DialogFragment.STYLE_NO_FRAME,
                DialogUtil.getIdByName(con, "style", "qw_activity_style"));
    }

    // 调整大小
    public void onStart() {
        // Attributes are edited in place before super.onStart shows the dialog, so the window
        // opens with this size.
        Window window = getDialog().getWindow();
        WindowManager windowManager = window.getWindowManager();
        Point size = new Point();
        windowManager.getDefaultDisplay().getSize(size);
        int screenWidth = size.x;
        int screenHeight = size.y;
        float widthRatio = 0;
        // A screen taller than it is wide gets 80% of its width, and any other screen gets 50%.
        // For example, 1080x1920 gives a width of 864, and 1920x1080 gives 960.
        if (screenWidth < screenHeight) {
            widthRatio = 0.8f;
        } else {
            widthRatio = 0.5f;
        }
        WindowManager.LayoutParams params = window.getAttributes();
        params.width = (int) (screenWidth * widthRatio);
        // The height follows the content, and the dialog is centred.
        params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        window.setGravity(Gravity.CENTER);

        super.onStart();
    }

}
