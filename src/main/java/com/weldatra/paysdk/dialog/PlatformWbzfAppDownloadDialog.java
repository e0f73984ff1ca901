/*
 * Asks the user to confirm a download in a frameless dialog with confirm and cancel buttons. The
 * message is a built-in default unless setContent replaces it before the view is created. Confirm
 * runs the caller's queDinOnClick and then dismisses; cancel only dismisses. A context-less copy
 * closes itself in onCreate.
 */
package com.weldatra.paysdk.dialog;

import android.annotation.SuppressLint;
import android.app.DialogFragment;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.weldatra.paysdk.utils.MCHInflaterUtils;

@SuppressLint("ValidFragment")
public class PlatformWbzfAppDownloadDialog extends DialogFragment {

    private Context context;
    private TextView content;
    private Button queDin,cancel;
    /**
     * Read once in initView. A setContent call after onCreateView has no visible effect.
     */
    private String contentString = "是否下载星游助手？";
    private View.OnClickListener queDinOnClick,cancelOnClick;

    public PlatformWbzfAppDownloadDialog() {
    }

    public PlatformWbzfAppDownloadDialog(Context context) {
        this.context = context;
    }

    public void setContent(String s) {
        contentString = s;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        View view = inflater.inflate(MCHInflaterUtils.getLayout(context,"dialog_mch_wbzf_app_download_tishi"),container,false);
        initView(view);
        initData();
        return view;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A copy that the system restores has no context or listeners, so it closes itself.
        if (context == null) {
            dismissAllowingStateLoss();
        }
        // setStyle has to be called in onCreate, before the Dialog exists, for the frameless style
        // to apply.
        setStyle(DialogFragment.STYLE_NO_FRAME,DialogUtil.getIdByName(context,"style","MCCustomDialog"));
    }

    private void initData() {

    }

    public View.OnClickListener getQueDinOnClick() {
        return queDinOnClick;
    }

    public void setQueDinOnClick(View.OnClickListener queDinOnClick) {
        this.queDinOnClick = queDinOnClick;
    }

    private void initView(View view) {
        queDin = (Button) view.findViewById(DialogUtil.getIdByName(context,"id","qw_app_download_qd"));
        queDin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The caller's listener runs before the dismiss call, so it must be set through
                // setQueDinOnClick before the user can tap confirm.
                queDinOnClick.onClick(v);
                dismiss();
            }
        });
        cancel = (Button) view.findViewById(DialogUtil.getIdByName(context,"id","qw_app_download_cancel"));
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cancel needs no caller listener. It only closes the dialog.
                dismiss();
            }
        });
        content = (TextView) view.findViewById(DialogUtil.getIdByName(context,"id","qw_app_download_content"));
        // Shows either the default prompt or the text given to setContent.
        content.setText(contentString);
    }
}
