/*
 * Shows a non-cancelable dialog whose single back button closes it, using the dialog_zs_a layout
 * and MCCustomDialog style looked up through the Context from the one-argument constructor.
 * onStart sizes the window the same way as ToZsDialog.
 */
package com.weldatra.paysdk.dialog;

import android.app.DialogFragment;
import android.content.Context;
import android.graphics.Point;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;

public class ToZsDialogNo extends DialogFragment {

    private Context con;
    Button back;
    String zsurl;

    public ToZsDialogNo() {

    }

    public ToZsDialogNo(Context con) {
        this.con = con;
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A copy that the system restores has no context or listeners, so it closes itself.
        if (con == null) {
            dismissAllowingStateLoss();
        }
        setStyle(STYLE_NO_FRAME, DialogUtil.getIdByName(con,
                "style", "MCCustomDialog"));
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Cancelling is disabled before the Context check, so neither the back key nor an outside
        // touch closes the dialog; only the button does.
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        setCancelable(false);
        if (con == null) {
            return null;
        }

        View view = inflater.inflate(DialogUtil
                        .getIdByName(con, "layout", "dialog_zs_a"),
                container, false);

        // The id is looked up in the inflated view, so the layout must contain back_zs_a.
        back= (Button) view.findViewById(DialogUtil.getIdByName(con, "id", "back_zs_a"));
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
        Window window = getDialog().getWindow();
        WindowManager wm = window.getWindowManager();
        Point outSize = new Point();
        wm.getDefaultDisplay().getSize(outSize);
        // Uses 70% of the screen width in portrait and 40% when the width is at least the height.
        // For example, 720x1280 gives 504 px and 1280x720 gives 512 px.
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
