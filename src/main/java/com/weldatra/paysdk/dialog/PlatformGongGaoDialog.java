/*
 * Shows a notice page in a centred, frameless dialog. The Builder creates it with a context and a
 * URL, attaches the back-button listener and adds it through showAllowingStateLoss. After that,
 * onCreate picks the style, onCreateView loads the URL into the WebView and onStart sizes the
 * window. Links the page follows are sent out as VIEW intents instead of loading in place, and
 * page script can call the ContactPlugin bridge, which leads to joinQQGroup. The instance depends
 * on state set through its constructor and setters, so a copy rebuilt without them closes itself.
 */
package com.weldatra.paysdk.dialog;

import android.annotation.SuppressLint;
import android.app.DialogFragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Point;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Bundle;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.JavascriptInterface;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.weldatra.paysdk.config.MCHConstant;
import com.weldatra.paysdk.utils.MCLog;

import java.lang.reflect.Field;

/**
 * Notice dialog that loads a page from a URL into a transparent WebView and
 * hands every link the page follows to an external viewer.
 */
public class PlatformGongGaoDialog extends DialogFragment {

	private Context con;

	TextView gongGao;

	String key;

	String content;

	private static final String TAG = "PlatformGongGaoDialog";

	public PlatformGongGaoDialog() {
	}

	/**
	 * Only this constructor sets the context and URL; a copy rebuilt by the system through the
	 * no-arg constructor has neither, so it closes itself in onCreate.
	 */
	public PlatformGongGaoDialog(Context con, String contentString) {
		this.con = con;
		this.content = contentString;
	}

	/**
	 * Used by showAllowingStateLoss to reach DialogFragment's own private fields by reflection;
	 * getDeclaredField only sees fields declared on that exact class, not on this subclass.
	 */
	private static final Class<DialogFragment> clz = DialogFragment.class;

	@SuppressLint("SetJavaScriptEnabled")
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Every resource id below is resolved by name through this context, so without it no view
		// is built; onCreate has already asked such an instance to dismiss.
		if (con == null) {
			return null;
		}
		View v = inflater.inflate(
				DialogUtil.getIdByName(con, "layout", "dialog_mch_platform_login_gonggao"), container, false);
		gongGao = (TextView) v
				.findViewById(DialogUtil.getIdByName(con, "id", "qw_text_gonggao"));

		Button back = (Button) v.findViewById(DialogUtil.getIdByName(con, "id",
				"qw_bt_gonggao"));
		WebView wb = (WebView) v.findViewById(DialogUtil.getIdByName(con, "id",
				"qw_wb_gonggao"));
		// Fully transparent, so the dialog layout shows behind the page.
		wb.setBackgroundColor(Color.parseColor("#00000000"));

		wb.getSettings().setJavaScriptEnabled(true);
		// A wide viewport with overview mode lays the page out at its declared width and then
		// scales it down to fit the view.
		wb.getSettings().setUseWideViewPort(true);
		wb.getSettings().setLoadWithOverviewMode(true);
		wb.getSettings().setSupportZoom(true);
		wb.getSettings().setBuiltInZoomControls(true);
		wb.getSettings().setDisplayZoomControls(false);
		wb.getSettings().setDefaultTextEncodingName("UTF-8");
		// Exposes ContactPlugin to page script as the global object contact; only its
		// @JavascriptInterface methods can be called from the page.
		wb.addJavascriptInterface(new ContactPlugin(), "contact");
		wb.setWebViewClient(new WebViewClient() {
			// Each navigation the page starts is handed to an ACTION_VIEW intent. Returning true,
			// even when no app could open it, stops the WebView from loading it, so the view keeps
			// the page from loadUrl.
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// 系统自带浏览器打开
				Intent intent = new Intent();
				intent.setAction("android.intent.action.VIEW");
				Uri content_url = Uri.parse(url);
				intent.setData(content_url);
				try {
					startActivity(intent);
				} catch (ActivityNotFoundException e) {
					// No installed app opens this link; the notice stays as it is.
					e.printStackTrace();
				}
				return true;
			}

			// Any certificate error cancels that load, so a page with a bad certificate is not
			// shown.
			@Override
			public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
				handler.cancel();
			}
		});

		// content is the string given to the constructor and is loaded as an address, not as HTML
		// text.
		wb.loadUrl(content);
		back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// mBackClick comes from the Builder's setBackdClick; nothing here dismisses the
				// dialog, so closing is left to that listener.
				mBackClick.onClick(v);
			}
		});
		// The back key and taps outside do not close the dialog.
		setCancelable(false);

		return v;
	}

	/**
	 * Both overloads end in joinQQGroup: the no-argument form takes the key from MCHConstant's
	 * shared instance, and the other uses the key the page passes.
	 */
	public final class ContactPlugin {
		@JavascriptInterface
		public void qqgroup() {
			joinQQGroup(MCHConstant.getInstance().getQqkey());
		}

		@JavascriptInterface
		public void qqgroup(String key) {
			joinQQGroup(key);
		}
	}

	/**
	 * Appends key unescaped to a fixed custom-scheme prefix and starts an activity for that URI.
	 * Returns true once startActivity returns; on any exception it shows a toast and returns
	 * false.
	 */
	public boolean joinQQGroup(String key) {
		Intent intent = new Intent();
		intent.setData(Uri.parse("mqqopensdkapi://bizAgent/qm/qr?url=http%3A%2F%2Fqm.qq.com%2Fcgi-bin%2Fqm%2Fqr%3Ffrom%3Dapp%26p%3Dandroid%26k%3D"
				+ key));
		try {
			startActivity(intent);
			return true;
		} catch (Exception e) {
			// 未安装手Q或安装的版本不支持
			Toast.makeText(con, "未安装手Q或安装的版本不支持", Toast.LENGTH_SHORT).show();
		}
		return false;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// A copy that the system restores has no context or listeners, so it closes itself.
		if (con == null) {
			dismissAllowingStateLoss();
		}
		// The style is looked up by name at run time and must be set here in onCreate, before the
		// dialog is created, to take effect.
		setStyle(DialogFragment.STYLE_NO_FRAME,
				DialogUtil.getIdByName(con, "style", "MCCustomDialog"));
	}

	private View.OnClickListener mBackClick;

	public View.OnClickListener getmBackClick() {
		return mBackClick;
	}

	public void setmBackClick(View.OnClickListener mBackClick) {
		this.mBackClick = mBackClick;
	}

	private DialogInterface.OnKeyListener mDialogKeyListener;

	public DialogInterface.OnKeyListener getmDialogKeyListener() {
		return mDialogKeyListener;
	}

	public void setmDialogKeyListener(
			DialogInterface.OnKeyListener mDialogKeyListener) {
		this.mDialogKeyListener = mDialogKeyListener;
	}

	@Override
	public void onStart() {
		// Width is a share of the screen width: 0.8 when taller than wide, 0.5 otherwise. For
		// example, 1080x1920 gives 864 pixels and 1920x1080 gives 960. The attributes are changed
		// before super.onStart shows the dialog.
		Window window = getDialog().getWindow();
		WindowManager wm = window.getWindowManager();
		Point size = new Point();
		Display display = wm.getDefaultDisplay();
		display.getSize(size);
		float scale = 0.8f;
		if (size.x >= size.y) {
			scale = 0.5f;
		}
		window.getAttributes().width = (int) (size.x * scale);
		window.getAttributes().height = WindowManager.LayoutParams.WRAP_CONTENT;
		window.setGravity(Gravity.CENTER);
		super.onStart();
	}

	/**
	 * Does what DialogFragment.show does: it marks the fragment as not dismissed and as shown by
	 * itself, setting the private mDismissed and mShownByMe fields by reflection. It then commits
	 * with commitAllowingStateLoss, so it can run after the activity has saved its state. If a
	 * field lookup fails, the stack trace is printed and the transaction is still committed.
	 */
	public void showAllowingStateLoss(FragmentManager manager, String tag) {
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
		FragmentTransaction transaction = manager.beginTransaction();
		transaction.add(this, tag);
		transaction.commitAllowingStateLoss();
	}

	/**
	 * Collects listeners; show builds a new dialog on each call, and every dialog gets this same
	 * Bundle as its arguments.
	 */
	public static class Builder {

		private Bundle mmBundle;// 设置参数
		private DialogInterface.OnKeyListener mmDialogKeyListener;
		private View.OnClickListener mmBackdClick;

		public Builder() {
			mmBundle = new Bundle();
		}

		public Builder setDialogKeyListener(
				DialogInterface.OnKeyListener listener) {
			this.mmDialogKeyListener = listener;
			return this;
		}

		public Builder setBackdClick(View.OnClickListener listener) {
			this.mmBackdClick = listener;
			return this;
		}

		private PlatformGongGaoDialog create(Context ctx, String content) {
			PlatformGongGaoDialog dialog = new PlatformGongGaoDialog(ctx,
					content);
			dialog.setArguments(mmBundle);
			dialog.setmDialogKeyListener(mmDialogKeyListener);
			dialog.setmBackClick(mmBackdClick);
			return dialog;
		}

		/**
		 * Returns null and shows nothing when manager is null; otherwise the dialog is added under
		 * the tag TAG.
		 */
		public PlatformGongGaoDialog show(Context ctx, String content,
										  FragmentManager manager) {

			if (manager == null) {
				MCLog.e(TAG, "show error : fragment manager is null.");
				return null;
			}

			PlatformGongGaoDialog dialog = create(ctx, content);
			MCLog.d(TAG, "show SelectPTBTypeDialog.");
			dialog.showAllowingStateLoss(manager, TAG);
			return dialog;
		}
	}
}
