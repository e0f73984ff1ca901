/*
 * Shows a non-cancelable prompt holding a message, a register button, a second button with a fixed
 * caption, and a checkbox whose state is written to preferences. The nested Builder holds the key
 * listener and the two click listeners. Its create() passes the Context and message to the
 * constructor and the listeners through the setters, and show() then adds the fragment, so all of
 * them are set before onCreate and onCreateView run. onStart sizes the window to a fraction of the
 * screen width.
 */
package com.weldatra.paysdk.dialog;

import android.app.DialogFragment;
import android.app.FragmentManager;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Point;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.weldatra.paysdk.utils.MCLog;
import com.weldatra.paysdk.utils.PreSharedManager;

public class PlatformZhifuYoukeDialog extends DialogFragment {
    private static final String TAG = "PlatformZhifuYoukeDialog";
    protected DialogInterface.OnKeyListener mDialogKeyListener;
    private Context con;
    Button tologin, denglu, btnRegister;
    EditText inviter;
    LinearLayout yaoqingren;
    private View.OnClickListener mLogin,mRegisterClick;
    /**
     * Message shown in the hint text view; only the two-argument constructor sets it.
     */
    protected String content;

    public PlatformZhifuYoukeDialog() {

    }

    public PlatformZhifuYoukeDialog(Context con, String content) {
        this.con = con;
        this.content = content;
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A copy that the system restores has no context or listeners, so it closes itself.
        if (con == null) {
            dismissAllowingStateLoss();
        }
        setStyle(STYLE_NO_FRAME, DialogUtil.getIdByName(con,
                "style", "qw_activity_style"));
    }

    @Override
    public void onStart() {
        // Portrait uses 80% of the screen width, and 50% applies when the width is at least the
        // height. For example, 720x1280 gives 576 px. The size is set before super.onStart() shows
        // the window.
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

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // The title feature is requested here, before DialogFragment puts this view into the
        // dialog after onCreateView returns.
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        setCancelable(false);
        // The key listener is installed as given, possibly null, before the Context check, so it
        // is attached even when no view is built.
        getDialog().setOnKeyListener(mDialogKeyListener);
        if (con == null) {
            return null;
        }

        View view = inflater.inflate(DialogUtil
                        .getIdByName(con, "layout", "dialog_mch_platform_youkelogin_hint"),
                container, false);
        Button btnRegister = (Button) view.findViewById(DialogUtil.getIdByName(con,"id", "mch_hint_to_register"));
        // Both buttons close the dialog before calling their listener, so each listener runs while
        // this dialog is already being dismissed.
        btnRegister.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismissAllowingStateLoss();
                mRegisterClick.onClick(v);
            }
        });
        Button btnCancelPay = (Button) view.findViewById(DialogUtil.getIdByName(con,"id", "mch_hint_to_login"));
        // The button found under the login id keeps the mLogin listener but gets a fixed caption
        // in place of the layout's text.
        btnCancelPay.setText("取消充值");
        btnCancelPay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismissAllowingStateLoss();
                mLogin.onClick(v);

            }
        });
        TextView tv=(TextView)view.findViewById(DialogUtil.getIdByName(con,"id", "mch_hint_tv"));
        // Concatenating with an empty string means a null message displays as the text "null"
        // instead of null being passed to setText.
        tv.setText(content+"");

        CheckBox checkBox=(CheckBox)view.findViewById(DialogUtil.getIdByName(con,"id", "mch_hint_check"));
        checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // A checked box stores "no" under "paytip" and an unchecked box stores an empty
                // string, so the preference follows the latest state of the box.
                if(isChecked){
                    PreSharedManager.setString("paytip","no",con);
                }else{
                    PreSharedManager.setString("paytip","",con);

                }
            }
        });

        return view;
    }

    /**
     * The button listeners call mRegisterClick and mLogin without a null check, so both must be
     * set before either button is tapped.
     */
    public void setmRegisterClick(View.OnClickListener mRegisterClick) {
        this.mRegisterClick = mRegisterClick;
    }

    public void setmLogin(View.OnClickListener mLogin) {
        this.mLogin = mLogin;
    }

    public void setmDialogKeyListener(DialogInterface.OnKeyListener mDialogKeyListener) {
        this.mDialogKeyListener = mDialogKeyListener;
    }

    public static class Builder {
        private Bundle mmBundle;
        private DialogInterface.OnKeyListener mmDialogKeyListener;
        private View.OnClickListener mmRegisterClick,mmGoClick;

        public Builder() {
            mmBundle = new Bundle();
        }


        public Builder setMmDialogKeyListener(DialogInterface.OnKeyListener mmDialogKeyListener) {
            this.mmDialogKeyListener = mmDialogKeyListener;
            return this;
        }

        public Builder setMmGoClick(View.OnClickListener mmGoClick) {
            this.mmGoClick = mmGoClick;
            return this;
        }

        public Builder setMmRegisterClick(View.OnClickListener mmRegisterClick) {
            this.mmRegisterClick = mmRegisterClick;
            return this;
        }

        /**
         * Maps mmGoClick to the cancel-caption button and mmRegisterClick to the register button.
         */
        private PlatformZhifuYoukeDialog create(Context context, String content){
            PlatformZhifuYoukeDialog dialog = new PlatformZhifuYoukeDialog(context,content);
            dialog.setArguments(mmBundle);
            dialog.setmDialogKeyListener(mmDialogKeyListener);
            dialog.setmLogin(mmGoClick);
            dialog.setmRegisterClick(mmRegisterClick);
            return dialog;
        }

        public PlatformZhifuYoukeDialog show(Context context,String content, FragmentManager manager) {
            // A null FragmentManager logs an error and returns null without showing anything.
            if (manager == null) {
                MCLog.e(TAG, "show error : fragment manager is null.");
                return null;
            }

            PlatformZhifuYoukeDialog dialog = create(context,content);
            MCLog.d(TAG, "show SelectPTBTypeDialog.");
            dialog.show(manager, TAG);
            return dialog;
        }
    }
}
