/*
 * Shows a non-cancelable registration form that collects an account, password, name and ID-card
 * text and hands them, with a system id and system password, to a PlatformYoukeRegisterCallBack
 * when the register button is tapped. The nested Builder stores the listeners and an arguments
 * bundle. Its create() builds the dialog with a Context and copies each listener in through the
 * setters, and show() then adds it to the FragmentManager, so every field is in place before
 * onCreate and onCreateView run. onCreateView wires the buttons, the password-visibility checkbox
 * and the back key, and onStart sizes the window to a fraction of the screen width.
 */
package com.weldatra.paysdk.dialog;

import android.app.DialogFragment;
import android.app.FragmentManager;
import android.content.Context;
import android.content.DialogInterface;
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

import com.weldatra.paysdk.bean.PersonalCenterModel;
import com.weldatra.paysdk.callback.PlatformYoukeRegisterCallBack;
import com.weldatra.paysdk.utils.MCLog;
import com.weldatra.paysdk.utils.PreSharedManager;

public class PlatformYoukeRegisterInfoDialog extends DialogFragment {
    private static final String TAG = "PlatformYoukeRegisterInfoDialog";
    protected static final String KEY_ACCOUNT = "mc_account";
    protected static final String KEY_PASSWORD = "mc_password";
    private DialogInterface.OnKeyListener mDialogKeyListener;
    private PlatformYoukeRegisterCallBack mYoukeRegisterCallback;
    private View.OnClickListener mBackClick;
    /**
     * Context used for every resource lookup and preference read. Only the one-argument
     * constructor sets it, so an instance built through the no-argument constructor has it null
     * and onCreateView returns no view.
     */
    private Context con;
    EditText txtAccount,txtPassword,txtName,txtIdcard;
    LinearLayout name,idcard;


    /**
     * The no-argument constructor lets the framework re-create the fragment; such an instance has
     * no Context and no listeners.
     */
    public PlatformYoukeRegisterInfoDialog(){

    }

    public PlatformYoukeRegisterInfoDialog(Context con) {

        this.con = con;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Without a Context no resource id can be looked up, so no content view is returned.
        if (con == null) {
            return null;
        }
        // Layout and view ids come from DialogUtil.getIdByName by type and name rather than from a
        // generated R class, so the layout must hold views under each of these names.
        View view = inflater.inflate(
                DialogUtil.getIdByName(con, "layout", "dialog_mch_platform_youkeregister"),
                container, false);
        txtAccount = (EditText) view
                .findViewById(DialogUtil.getIdByName(con, "id", "qw_youke_register_account"));
        txtPassword = (EditText) view
                .findViewById(DialogUtil.getIdByName(con, "id", "qw_youke_register_password"));
        name = (LinearLayout) view
                .findViewById(DialogUtil.getIdByName(con, "id", "qw_ykregister_xm"));
        idcard = (LinearLayout) view
                .findViewById(DialogUtil.getIdByName(con, "id", "qw_qregister_sfz"));
        txtName = (EditText) view
                .findViewById(DialogUtil.getIdByName(con, "id", "edt_mc_platform_ykregister_xm"));
        txtIdcard = (EditText) view
                .findViewById(DialogUtil.getIdByName(con, "id", "edt_mc_platform_ykregister_sfz"));


        Button quickRegisterBtn = (Button) view
                .findViewById(DialogUtil.getIdByName(con, "id", "btn_mc_platform_quickregister"));
        quickRegisterBtn.setOnClickListener(new View.OnClickListener() {
            private String syspwd;

            @Override
            public void onClick(View v) {

                // The system password comes from channelAndGame when it is non-empty and falls
                // back to the stored preference "ykpassword" otherwise; a null or "" getSyspwd()
                // makes the preference value the one sent. It is chosen again on every click.
                if (!TextUtils.isEmpty(PersonalCenterModel.getInstance().channelAndGame.getSyspwd())) {

                    syspwd = PersonalCenterModel.getInstance().channelAndGame.getSyspwd();
                } else {
                    syspwd = PreSharedManager.getString("ykpassword",con);
                }
                // With no callback set the tap does nothing. Each text field is trimmed, so an
                // account typed as " abc " is passed as "abc". The arguments go in this order:
                // account, password, sysid, system password, name, ID card.
                if (mYoukeRegisterCallback != null) {
                    mYoukeRegisterCallback
                            .platformRegister(txtAccount.getText().toString().trim(),
                                    txtPassword.getText().toString().trim(),
                                    PersonalCenterModel.getInstance().channelAndGame
                                            .getSysid(), syspwd,
                                    txtName.getText().toString().trim(),
                                    txtIdcard.getText().toString().trim());
                }
            }
        });
        ImageView backView = (ImageView) view
                .findViewById(DialogUtil.getIdByName(con, "id", "qw_youke_register_back"));
        backView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog closes itself first and then forwards the click to the back listener
                // given through setmBackClick or the Builder, which is called without a null
                // check.
                dismissAllowingStateLoss();
                mBackClick.onClick(v);
            }
        });

        final CheckBox show = (CheckBox) view
                .findViewById(DialogUtil.getIdByName(con, "id", "qw_show_password_youke"));
        show.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView,
                                             boolean isChecked) {
                // TYPE_CLASS_TEXT alone shows the password as plain text, and adding
                // TYPE_TEXT_VARIATION_PASSWORD masks it again.
                if (show.isChecked()) {
                    txtPassword.setInputType(InputType.TYPE_CLASS_TEXT);
                } else {
                    txtPassword.setInputType(InputType.TYPE_CLASS_TEXT|InputType.TYPE_TEXT_VARIATION_PASSWORD);
                }
            }
        });

        // Turns off cancelling by the back key and by an outside touch, so the key listener below
        // is the only back-key path out of the dialog.
        setCancelable(false);

        getDialog().setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                // A back-key event is consumed and closes the dialog before being forwarded to
                // mDialogKeyListener. The key action is not checked, so both the down event and
                // the up event of one press reach here and are forwarded. Other keys return false
                // and keep their default handling.
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    dismissAllowingStateLoss();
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

    /**
     * These setters are called by Builder.create before show, so the listeners are set by the time
     * the view is built.
     */
    public void setmDialogKeyListener(DialogInterface.OnKeyListener mDialogKeyListener) {
        this.mDialogKeyListener = mDialogKeyListener;
    }

    public void setmYoukeRegisterCallback(PlatformYoukeRegisterCallBack mYoukeRegisterCallback) {
        this.mYoukeRegisterCallback = mYoukeRegisterCallback;
    }

    public void setmBackClick(View.OnClickListener mBackClick) {
        this.mBackClick = mBackClick;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A copy that the system restores has no context or listeners, so it closes itself.
        if (con == null) {
            dismissAllowingStateLoss();
        }
        // The style id is looked up through the same Context, giving a frameless dialog with the
        // named theme.
        setStyle(STYLE_NO_FRAME, DialogUtil.getIdByName(con,
                "style", "qw_activity_style"));
    }

    /**
     * Collects optional listeners and the account and password arguments. None of them is
     * required, and an unset listener reaches the dialog as null.
     */
    public static class Builder {
        private Bundle mmBundle;
        private DialogInterface.OnKeyListener mmDialogKeyListener;
        private PlatformYoukeRegisterCallBack mmQuickRegisterCallback;
        private View.OnClickListener mmBackdClick;


        public Builder(){
            mmBundle = new Bundle();
        }

        /**
         * Stored in the arguments bundle under KEY_ACCOUNT; setPassword does the same under
         * KEY_PASSWORD.
         */
        public Builder setAccount(CharSequence account){
            mmBundle.putCharSequence(KEY_ACCOUNT,account);
            return this;
        }

        public Builder setPassword(CharSequence password){
            mmBundle.putCharSequence(KEY_PASSWORD,password);
            return this;
        }

        public Builder setDialogKeyListener(DialogInterface.OnKeyListener mmDialogKeyListener) {
            this.mmDialogKeyListener = mmDialogKeyListener;
            return this;
        }

        public Builder setQuickRegisterCallback(PlatformYoukeRegisterCallBack mmQuickRegisterCallback) {
            this.mmQuickRegisterCallback = mmQuickRegisterCallback;
            return this;
        }

        public Builder setBackdClick(View.OnClickListener mmBackdClick) {
            this.mmBackdClick = mmBackdClick;
            return this;
        }

        /**
         * Each call makes a new dialog that takes this builder's Bundle as its arguments.
         */
        private PlatformYoukeRegisterInfoDialog create(Context context){
            PlatformYoukeRegisterInfoDialog dialog = new PlatformYoukeRegisterInfoDialog(context);
            dialog.setArguments(mmBundle);
            dialog.setmDialogKeyListener(mmDialogKeyListener);
            dialog.setmYoukeRegisterCallback(mmQuickRegisterCallback);
            dialog.setmBackClick(mmBackdClick);
            return dialog;
        }

        public PlatformYoukeRegisterInfoDialog show(Context context, FragmentManager manager){
            // Without a FragmentManager nothing is shown and null is returned, so callers must
            // check the result.
            if (manager == null){
                MCLog.e(TAG, "show error : fragment manager is null.");
                return null;
            }

            PlatformYoukeRegisterInfoDialog dialog = create(context);
            MCLog.d(TAG, "show SelectPTBTypeDialog.");
            // The fragment is added under TAG, the same tag for every dialog this builder shows.
            dialog.show(manager, TAG);
            return dialog;
        }

    }


    @Override
    public void onStart() {
        // The width depends on the screen shape: portrait uses 80% of the screen width, and
        // landscape or square uses 50%. For example, 1080x1920 gives 864 px and 1920x1080 gives
        // 960 px. The attributes are changed before super.onStart(), which shows the dialog, so
        // the window opens centred at this width with a height that wraps its content.
        Window window = getDialog().getWindow();
        WindowManager wm = window.getWindowManager();
        Point outSize = new Point();
        wm.getDefaultDisplay().getSize(outSize);
        float proportion = .8f;
        if (outSize.x >= outSize.y){
            proportion = .5f;
        }
        window.getAttributes().width = (int) (outSize.x * proportion);
        window.getAttributes().height = ViewGroup.LayoutParams.WRAP_CONTENT;
        window.setGravity(Gravity.CENTER);
        super.onStart();
    }
}
