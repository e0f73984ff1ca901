/*
 * Shows a web page, whose URL is passed as content, in a transparent WebView inside a frameless
 * dialog, and lets that page call back into the app through a JavaScript object named "contact"
 * that copies text to the clipboard, closes the dialog or shows a toast. Builder creates the
 * dialog with a context and URL, then shows it with showAllowingStateLoss, which first sets two
 * private DialogFragment flags by reflection and then adds the fragment in a transaction committed
 * even after state has been saved. As in the other dialogs, a missing context leaves it without a
 * view and makes it dismiss itself.
 */
package com.weldatra.paysdk.dialog;

import android.annotation.SuppressLint;
import android.app.DialogFragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.net.http.SslError;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.SslErrorHandler;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.weldatra.paysdk.utils.MCLog;
import com.weldatra.paysdk.utils.ToastUtil;

import java.lang.reflect.Field;

/**
 * 礼包获取
 */
public class PlatformGiftDialog extends DialogFragment {

    private static final String TAG = "PlatformGiftDialog";
    private Context con;
    /**
     * Loaded as a URL by the WebView, not shown as text.
     */
    String content;
    String key;
    private DialogInterface.OnKeyListener mDialogKeyListener;
    private View.OnClickListener mBackClick;

    public PlatformGiftDialog() {
    }

    public PlatformGiftDialog(Context context, String content) {
        con = context;
        this.content = content;
    }

    @SuppressLint({"SetJavaScriptEnabled", "NewApi"})
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        if (con == null) {
            return null;
        }
        View view = inflater.inflate(DialogUtil.getIdByName(con, "layout",
                "dialog_mch_platform_gift"), container, false);
        WebView wbGift = (WebView) view.findViewById(DialogUtil.getIdByName(con, "id",
                "qw_wb_gift"));
        // Fully transparent color so the dialog background shows through the page.
        wbGift.setBackgroundColor(Color.parseColor("#00000000"));
        WebSettings wbs = wbGift.getSettings();
        // JavaScript must be on for the page to reach the "contact" bridge.
        wbs.setJavaScriptEnabled(true);
        wbs.setUseWideViewPort(true);
        wbs.setLoadWithOverviewMode(true);
        wbs.setSupportZoom(true);
        wbs.setBuiltInZoomControls(true);
        wbs.setDisplayZoomControls(false);

        wbs.setDefaultTextEncodingName("UTF-8");
        // Page script calls these methods as contact.copytext, contact.close_win and
        // contact.showToast.
        wbGift.addJavascriptInterface(new ContactPlugin(), "contact");
        wbGift.setWebViewClient(new WebViewClient() {

            @Override
            public void onReceivedSslError(WebView view,
                                           SslErrorHandler handler, SslError error) {
                // Pages whose certificate fails are not loaded; the handler cancels instead of
                // proceeding.
                handler.cancel();
            }
        });
        wbGift.loadUrl(content);

        return view;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A copy that the system restores has no context or listeners, so it closes itself.
        if (con == null) {
            dismissAllowingStateLoss();
        }
        setStyle(DialogFragment.STYLE_NO_FRAME,
                DialogUtil.getIdByName(con, "style", "MCCustomDialog"));
    }

    public final class ContactPlugin {

        @JavascriptInterface
        public void copytext(String content) {
            ClipboardManager cm = (ClipboardManager) con.getSystemService(Context.CLIPBOARD_SERVICE);
            // A null argument leaves the clipboard untouched and shows no toast.
            if (content != null) {
                cm.setText(content);
                ToastUtil.showToast(con, "复制成功");
            }
        }

        @JavascriptInterface
        public void close_win() {
            ToastUtil.showToast(con, "关闭成功");
            // Closes through the underlying Dialog rather than the fragment's own dismiss.
            getDialog().dismiss();
        }

        @JavascriptInterface
        public void showToast(String content) {
            ToastUtil.showToast(con, content);
        }

    }


    public View.OnClickListener getmBackClick() {
        return mBackClick;
    }

    public void setmBackClick(View.OnClickListener mBackClick) {
        this.mBackClick = mBackClick;
    }

    public DialogInterface.OnKeyListener getmDialogKeyListener() {
        return mDialogKeyListener;
    }

    public void setmDialogKeyListener(DialogInterface.OnKeyListener mDialogKeyListener) {
        this.mDialogKeyListener = mDialogKeyListener;
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    /**
     * Points at the framework class, since the flags set below are private fields declared there.
     */
    private static final Class<DialogFragment> clz = DialogFragment.class;

    /**
     * Sets the same private flags that DialogFragment.show sets, so the fragment treats itself as
     * shown; if a field is missing the stack trace is printed and the add still goes ahead.
     */
    public void showAllowingStateLoss(FragmentManager fragmentManager, String tag) {
        try {
            Field dismissed = clz.getDeclaredField("mDismissed");
            dismissed.setAccessible(true);
            dismissed.set(this, false);
        } catch (NoSuchFieldException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }
        try {
            Field shown = clz.getDeclaredField("mShownByMe");
            shown.setAccessible(true);
            shown.set(this, true);
        } catch (NoSuchFieldException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }

        FragmentTransaction ft = fragmentManager.beginTransaction();
        ft.add(this, tag);

        // Unlike a plain commit, this does not throw when the activity's state has already been
        // saved.
        ft.commitAllowingStateLoss();
    }

    public static class Builder {
        private Bundle mmBundle = new Bundle();
        private DialogInterface.OnKeyListener mmDialogKeyListener;

        private View.OnClickListener mmBackdClick;

        public PlatformGiftDialog.Builder setDialogKeyListener(DialogInterface.OnKeyListener dialogKeyListener) {
            this.mmDialogKeyListener = dialogKeyListener;
            return this;
        }

        public PlatformGiftDialog.Builder setBackdClick(View.OnClickListener backdClick) {
            this.mmBackdClick = backdClick;
            return this;
        }

        public Builder() {
        }

        private PlatformGiftDialog create(Context context, String content) {
            PlatformGiftDialog dialog = new PlatformGiftDialog(context, content);
            dialog.setArguments(mmBundle);
            dialog.setmDialogKeyListener(mmDialogKeyListener);
            dialog.setmBackClick(mmBackdClick);
            return dialog;
        }

        /**
         * Returns null and logs when the FragmentManager is null; otherwise the new dialog is
         * added under TAG.
         */
        public PlatformGiftDialog show(Context context, String content, FragmentManager manager) {
            if (manager == null) {
                MCLog.e(TAG, "show error : fragment manager is null.");
                return null;
            }
            PlatformGiftDialog dialog = create(context, content);
            MCLog.d(TAG, "show SelectPTBTypeDialog.");
            dialog.showAllowingStateLoss(manager, TAG);
            return dialog;
        }
    }

}
