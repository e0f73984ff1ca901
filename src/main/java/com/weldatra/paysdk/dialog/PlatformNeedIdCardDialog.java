/*
 * Asks for a real name and an ID number in a non-cancelable dialog, then hands them, together with
 * registration data set earlier through setters, to a PlatformRegisterCallback. Callers must set
 * the callback and the account, password, message, res and inviter values before any button is
 * tapped, because both handlers read them at click time. The confirm button checks that both
 * fields are non-blank and calls startRegister with the trimmed values. The other button calls
 * startRegister with empty name and ID strings unless isPhone is set, in which case it only
 * closes. A context-less copy closes itself in onCreate.
 */
package com.weldatra.paysdk.dialog;

import android.app.DialogFragment;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.weldatra.paysdk.callback.PlatformRegisterCallback;

public class PlatformNeedIdCardDialog extends DialogFragment {
    private Context context;
    private EditText name;
    private EditText idNum;
    private Button shiWan;
    private Button tiJiao;
    private PlatformRegisterCallback platformRegisterCallback;
    /**
     * Stays false when the no-argument constructor is used.
     */
    private boolean isPhone = false;
    /**
     * This and the next four fields are passed through unchanged as the first five arguments of
     * startRegister. The dialog never edits them.
     */
    private String account;
    private String password;
    private String message;
    private String res;
    private String inviter;

    public String getAccount() {
        return account;
    }

    public void setAccount(String account) {
        this.account = account;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public String getRes() {
        return res;
    }

    public void setRes(String res) {
        this.res = res;
    }

    public String getInviter() {
        return inviter;
    }

    public void setInviter(String inviter) {
        this.inviter = inviter;
    }

    public PlatformNeedIdCardDialog() {
    }

    /**
     * isPhone decides whether the shiWan button still registers.
     */
    public PlatformNeedIdCardDialog(Context context, boolean isPhone) {
        this.context = context;
        this.isPhone = isPhone;
    }

    public PlatformRegisterCallback getPlatformRegisterCallback() {
        return platformRegisterCallback;
    }

    public void setPlatformRegisterCallback(PlatformRegisterCallback platformRegisterCallback) {
        this.platformRegisterCallback = platformRegisterCallback;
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
        View view = inflater.inflate(DialogUtil.getIdByName(context,"layout","dialog_mch_platform_idcard"),container,false);
        initView(view);
        // With cancelling off, the back key cannot close the dialog, so one of the two buttons
        // must be tapped.
        setCancelable(false);
        return view;
    }

    private void initView(View view) {
        name = (EditText) view.findViewById(DialogUtil.getIdByName(context,"id","qw_idcard_name"));
        idNum = (EditText) view.findViewById(DialogUtil.getIdByName(context,"id","qw_idcard_num"));
        shiWan = (Button) view.findViewById(DialogUtil.getIdByName(context,"id","qw_idcard_shiwan"));
        tiJiao = (Button) view.findViewById(DialogUtil.getIdByName(context,"id","qw_idcard_tijiao"));

        shiWan.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Here the dialog closes without starting a registration when isPhone is true.
                if (!isPhone) {
                    // Empty strings stand in the name and ID-number positions.
                    platformRegisterCallback.startRegister(account,password,message,res,inviter,"","");
                }
                dismiss();
            }
        });

        tiJiao.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Whitespace-only input such as "   " trims to "" and is rejected with a toast,
                // which leaves the dialog open.
                if (name.getText().toString().trim().equals("")) {
                    Toast.makeText(context,"姓名不能为空！",Toast.LENGTH_SHORT).show();
                    return;
                }
                if (idNum.getText().toString().trim().equals("")) {
                    Toast.makeText(context,"身份证号码不能为空！",Toast.LENGTH_SHORT).show();
                    return;
                }
                // The name and the ID number are passed trimmed.
                if (isPhone) {
                    platformRegisterCallback.startRegister(account,password,message,res,inviter,
                            name.getText().toString().trim(),idNum.getText().toString().trim());
                } else {
                    platformRegisterCallback.startRegister(account,password,message,res,inviter,
                            name.getText().toString().trim(),idNum.getText().toString().trim());
                }

                // Dismissal comes only after startRegister has been called, and only when both
                // fields passed the checks above.
                dismiss();
            }
        });
    }
}
