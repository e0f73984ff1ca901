/*
 * Shows a non-cancelable two-button dialog: one button closes it and opens ZhushouWebActivity with
 * a URL from MCHConstant, and the other only closes it. The dialog needs the Context from the
 * one-argument constructor for its style, layout and ids, and to start the activity. onStart sizes
 * the window to a fraction of the screen width.
 */
package com.weldatra.paysdk.dialog;

import android.app.DialogFragment;
import android.content.Context;
import android.content.Intent;
import android.graphics.Point;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;

import com.weldatra.paysdk.activity.ZhushouWebActivity;
import com.weldatra.paysdk.config.MCHConstant;

public class ToZsDialog extends DialogFragment {

    private Context con;
    Button tozs,back;
    String zsurl;

    public ToZsDialog() {

    }

    public ToZsDialog(Context con) {
        this.con = con;
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A copy that the system restores has no context or listeners, so it closes itself.
        if (con == null) {
            dismissAllowingStateLoss();
        }
        // Uses the MCCustomDialog style rather than the qw_activity_style of the register dialogs.
        setStyle(STYLE_NO_FRAME, DialogUtil.getIdByName(con,
                "style", "MCCustomDialog"));
    }



    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        setCancelable(false);
        // Without a Context no view is built; the title feature and non-cancelable state are set
        // before this check.
        if (con == null) {
            return null;
        }

        View view = inflater.inflate(DialogUtil
                        .getIdByName(con, "layout", "dialog_zs_1"),
                container, false);

        tozs = (Button) view.findViewById(DialogUtil
                .getIdByName(con, "id", "bt_zs1"));
        tozs.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog is dismissed before the activity starts. The URL is read at click
                // time and passed under the extra key "html".
                dismissAllowingStateLoss();
                Intent intent = new Intent(con, ZhushouWebActivity.class);
                intent.putExtra("html", MCHConstant.getInstance().getZhushouUrl());
                con.startActivity(intent);
            }
        });
        back= (Button) view.findViewById(DialogUtil.getIdByName(con, "id", "back_zs1"));
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismissAllowingStateLoss();
            }
        });
        return view;
    }

    @Override
    public void onStart() {
        // Narrower than the register dialogs: 70% of the width in portrait and 40% when the width
        // is at least the height. For example, 1080x1920 gives 756 px and 1920x1080 gives 768 px.
        // The size is set before super.onStart() shows the window.
        Window window = getDialog().getWindow();
        WindowManager wm = window.getWindowManager();
        Point outSize = new Point();
        wm.getDefaultDisplay().getSize(outSize);
        float proportion = .7f;
        if (outSize.x >= outSize.y){
            proportion = .4f;
        }
        window.getAttributes().width = (int) (outSize.x * proportion);
        window.getAttributes().height = ViewGroup.LayoutParams.WRAP_CONTENT;
        window.setGravity(Gravity.CENTER);
        super.onStart();
    }


}
