/*
 * Prompts a guest user to register or log in, in a frameless, non-cancelable dialog centred on
 * screen. The Builder gathers the click listeners, creates the dialog with a context and message
 * text, and shows it on the given FragmentManager. Each button first dismisses the dialog and then
 * runs the listener the Builder handed over. The checkbox writes a "logintip" preference. onStart
 * sizes the window to a fraction of the screen width.
 */
package com.weldatra.paysdk.dialog;

import android.app.DialogFragment;
import android.app.FragmentManager;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Point;
import android.os.Bundle;
import android.view.Display;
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

public class PlatformLoginYoukeDialog extends DialogFragment {
    /**
     * Used both as the log tag and as the fragment tag passed to show.
     */
    private static final String TAG = "PlatformLoginYoukeDialog";
    private Context con;
    protected DialogInterface.OnKeyListener mDialogKeyListener;
    protected String content;
    private View.OnClickListener mRegisterClick;
    private View.OnClickListener mLogin;
    Button denglu;
    Button btnRegister;
    Button tologin;
    EditText inviter;
    LinearLayout yaoqingren;

    public PlatformLoginYoukeDialog() {
    }

    /**
     * con is used for every resource lookup; with the no-argument constructor it stays null and
     * the dialog closes itself in onCreate.
     */
    public PlatformLoginYoukeDialog(Context con, String content) {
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
        // setStyle has to be called in onCreate, before the framework builds the Dialog, for the
        // frameless style to take effect. The style is resolved by name through con.
        setStyle(DialogFragment.STYLE_NO_FRAME,DialogUtil.getIdByName(con,"style","MCCustomDialog"));
    }

    @Override
    public void onStart() {
        // onStart runs after the Dialog and its window exist, so the size set here applies when
        // the dialog is first shown.
        Window window = getDialog().getWindow();
        WindowManager wm = window.getWindowManager();
        Display display = wm.getDefaultDisplay(); // 获取屏幕宽、高用
        Point outSize = new Point();
        display.getSize(outSize);
        float ratio = 0.8f; // 设置dialog宽度为屏幕的比例
        // A square screen counts as landscape. For example, 1080x1920 portrait gives a width of
        // 864 px at 0.8, and 1920x1080 landscape gives 960 px at 0.5. The height wraps its
        // content.
        if (outSize.x >= outSize.y){ // 判断横竖屏，横屏时使用较小的比例
            ratio = 0.5f;
        }else{
            ratio = 0.8f;
        }
        window.getAttributes().width = (int) (outSize.x * ratio);
        window.getAttributes().height = WindowManager.LayoutParams.WRAP_CONTENT;
        window.setGravity(Gravity.CENTER);
        super.onStart();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Not cancelable, so the back key and outside touches do not close the prompt; only the
        // two buttons do.
        setCancelable(false);

        // Without a context, no resource can be resolved, so no view is returned.
        if(con==null){
            return null;
        }else{
            View view=inflater.inflate(DialogUtil.getIdByName(con,"layout","dialog_mch_platform_youkelogin_hint"),container,false);
            Button btnRegister=(Button)view.findViewById(DialogUtil.getIdByName(con,"id","mch_hint_to_register"));
            // This local button shadows the field of the same name, which stays unassigned.
            btnRegister.setOnClickListener(new View.OnClickListener(){
                @Override
                public void onClick(View view) {
                    dismissAllowingStateLoss();
                    // Runs after the dismiss call, with the listener set through setmRegisterClick
                    // (the Builder's mmRegisterClick).
                    mRegisterClick.onClick(view);
                }
            });
            Button tologin=(Button)view.findViewById(DialogUtil.getIdByName(con,"id","mch_hint_to_login"));
            tologin.setOnClickListener(new View.OnClickListener(){
                @Override
                public void onClick(View view) {
                    dismissAllowingStateLoss();
                    // mLogin is filled from the Builder's mmGoClick.
                    mLogin.onClick(view);
                }
            });
            TextView tvContent=(TextView) view.findViewById(DialogUtil.getIdByName(con,"id","mch_hint_tv"));
            // String concatenation turns a null content into the text "null" instead of failing.
            tvContent.setText(""+content);
            CheckBox ck=(CheckBox) view.findViewById(DialogUtil.getIdByName(con,"id","mch_hint_check"));
            // Checked stores "no" under "logintip" and unchecked stores an empty string. The box's
            // starting state is not read back from the preference here.
            ck.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener(){

                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    if(isChecked)
                    {
                        PreSharedManager.setString("logintip","no",con);
                    }else{
                        PreSharedManager.setString("logintip","",con);
                    }
                }
            });

            return view;
        }
    }
    public void setmRegisterClick(View.OnClickListener registerClick) {
        mRegisterClick = registerClick;
    }

    public void setmLogin(View.OnClickListener login) {
        mLogin = login;
    }

    public void setmDialogKeyListener(DialogInterface.OnKeyListener dialogKeyListener) {
        mDialogKeyListener = dialogKeyListener;
    }

    /**
     * Each setter returns the Builder, so calls can be chained. The listeners are only copied into
     * a dialog when show calls create.
     */
    public static class Builder {
        private Bundle mmBundle;
        private  DialogInterface.OnKeyListener mmDialogKeyListener;
        private View.OnClickListener mmRegisterClick;
        private View.OnClickListener mmGoClick;
        public Builder() {
            mmBundle = new Bundle();

        }
        public Builder setMmDialogKeyListener(DialogInterface.OnKeyListener listener) {
            mmDialogKeyListener = listener;
            return this;
        }
        public Builder setMmGoClick(View.OnClickListener listener) {
            mmGoClick =listener;
            return this;
        }
        public Builder setMmRegisterClick(View.OnClickListener listener) {
            mmRegisterClick =listener;
            return this;
        }
        private PlatformLoginYoukeDialog create(Context con,String content) {
            PlatformLoginYoukeDialog dialog = new PlatformLoginYoukeDialog(con,content);
            // Gives the fragment an empty argument Bundle. The context and content travel through
            // the constructor instead.
            dialog.setArguments(mmBundle);
            dialog.setmDialogKeyListener(mmDialogKeyListener);
            dialog.setmLogin(mmGoClick);
            dialog.setmRegisterClick(mmRegisterClick);
            return dialog;

        }
        public PlatformLoginYoukeDialog show(Context con,String content, FragmentManager fragmentManager) {
            // With no FragmentManager, nothing is created; the error is logged and null is
            // returned, so callers must allow for a null result.
            if (fragmentManager == null) {
                MCLog.e(TAG, "show error : fragment manager is null.");
                return null;
            } else {
                PlatformLoginYoukeDialog dialog = create(con,content);
                MCLog.d(TAG, "show SelectPTBTypeDialog.");
                // Showing with the fixed TAG means several dialogs shown this way share one
                // fragment tag.
                dialog.show(fragmentManager, TAG);
                return dialog;
            }

        }

    }
}
