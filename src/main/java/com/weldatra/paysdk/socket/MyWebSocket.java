/*
 * Keeps one WebSocket session open to a server whose host and port come from the shared
 * PersonalCenterModel, and turns its JSON pushes into on-screen dialogs. creatConnect builds the
 * client, which sends an identifying message on open, starts a one-minute heartbeat after a
 * "login" reply, and schedules reconnects after a close while isOnline holds. Server messages
 * arrive on the client's thread and are forwarded as numbered Messages to a static Handler, which
 * shows one of several lazily built, reused, non-cancelable dialogs. Their buttons lead to exiting
 * the process, a real-name verification request, opening a link, or an account-upgrade
 * registration that ends in a forced re-login.
 */
package com.weldatra.paysdk.socket;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.weldatra.paysdk.MCApiFactory;
import com.weldatra.paysdk.activity.ActivityManager;
import com.weldatra.paysdk.activity.HfiveWebActivity;
import com.weldatra.paysdk.activity.MCSMRZActivity;
import com.weldatra.paysdk.bean.PersonalCenterModel;
import com.weldatra.paysdk.callback.PlatformYoukeRegisterCallBack;
import com.weldatra.paysdk.config.MCHConstant;
import com.weldatra.paysdk.dialog.PlatformYoukeRegisterDialog;
import com.weldatra.paysdk.entity.UserRegister;
import com.weldatra.paysdk.http.process.RegisterProcess;
import com.weldatra.paysdk.http.process.ShiMingProcess;
import com.weldatra.paysdk.server.MCHFloatService;
import com.weldatra.paysdk.server.MCHLunXunService;
import com.weldatra.paysdk.utils.MCHInflaterUtils;
import com.weldatra.paysdk.utils.PreSharedManager;
import com.weldatra.paysdk.utils.TimeStampUtil;
import com.weldatra.paysdk.utils.ToastUtil;

import java.net.URI;
import java.net.URISyntaxException;
import java.util.Timer;
import java.util.TimerTask;

import org.java_websocket.client.WebSocketClient;
import org.java_websocket.drafts.Draft_17;
import org.java_websocket.handshake.ServerHandshake;
import org.json.JSONException;
import org.json.JSONObject;

public class MyWebSocket {
	/**
	 * Replaced by a new client on every creatConnect call; sentConnect and the heartbeat always
	 * send through whichever client is current.
	 */
	public static WebSocketClient webSocket;
	/**
	 * Heartbeat timer, replaced on each "login" reply and cancelled on error, close and
	 * disConnect.
	 */
	static Timer timer;
	/**
	 * Each dialog is built on its first use and then reused, so a later message only shows it
	 * again with new text.
	 */
	private static AlertDialog tcdialog;
	private static AlertDialog smdialog;
	private static AlertDialog dialog;
	private static AlertDialog sjdialog;
	private static AlertDialog tsdialog;
	// The link of the latest 'game' message, which the dialog's button opens.
	private static String gameShare;
	/**
	 * Set by creatConnect and reused for the delayed reconnect (code 100) and for starting the
	 * activity on code 103.
	 */
	private static Context context;
	private static final int timeStamp = Integer.parseInt(TimeStampUtil.getTimeStamp());
	/**
	 * Cleared when the server sends "logout", so onClose stops scheduling reconnects; set again on
	 * every successful open.
	 */
	static boolean isOnline = true;
	/**
	 * Reset to 1 on open and raised on every close before the limit check, so consecutive closes
	 * without an open give at most 18 scheduled reconnects.
	 */
	static int reconnectCount = 1;


	/**
	 * Created with the no-argument constructor when the class loads, so messages run on that
	 * thread's Looper, where the dialogs are built. Codes 3 and 4 come from RegisterProcess, 100
	 * from the reconnect timer, and 200 to 600 from onMessage.
	 */
	static Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			// 注册成功
				case 3:
					// Kept in a static field as well as passed on; the success path reads the
					// result only through the parameter.
					registerSuccess = (UserRegister) msg.obj;
					if (youkeRegisterDialog != null)
						youkeRegisterDialog.dismiss();
					registerSuccess(registerSuccess);
					break;
				case 4:
					// 注册失败
					String desString = (String) msg.obj;
					if (TextUtils.isEmpty(desString)) {
						desString = "注册失败";
					}
					ToastUtil.showToast(MCHLunXunService.context, desString);
					break;
				case 100:
					// Uses the stored context; if disConnect has since cleared the host,
					// creatConnect returns without connecting.
					creatConnect(context);
					break;
				case 200:
					String logoutMsg = (String) msg.obj;
					if(logoutMsg!=null){
						logout(logoutMsg);
					}
					break;
				case 300:
					String tipMsg = (String) msg.obj;
					if(tipMsg!=null){
						message(tipMsg);
					}
					break;
				case 400:
					String verifyMsg = (String) msg.obj;
					if(verifyMsg!=null){
						toShiMing(verifyMsg);
					}
					break;
				case 500:
					String upgradeMsg = (String) msg.obj;
					if(upgradeMsg!=null){
						toShengJi(upgradeMsg);
					}
					break;
				case 600:
					JSONObject gameMsg = (JSONObject) msg.obj;
					if (gameMsg != null){
						toWebView(gameMsg.optString("share"),gameMsg.optString("msg"));
					}
					break;
				case 103:
					// The string becomes the "html" extra of the verification activity.
					String renzheng = (String) msg.obj;
					Intent intent = new Intent(MCHLunXunService.context, MCSMRZActivity.class);
					intent.putExtra("html", renzheng);
					context.startActivity(intent);
					break;
			}
		};
	};
	public static void creatConnect(Context context)
	{
		MyWebSocket.context = context;
		URI uri = null;
		// An empty host means no session is configured or disConnect has run, which also stops
		// pending reconnect attempts here.
		if(TextUtils.isEmpty(PersonalCenterModel.getInstance().channelAndGame.getWebsocket_ip()))
		{
			return;
		}
		try {
			String url = "http://"+PersonalCenterModel.getInstance().channelAndGame.getWebsocket_ip()+":"+PersonalCenterModel.getInstance().channelAndGame.getWebsocket_port();
			uri = new URI(url);
		} catch (URISyntaxException e) {
			e.printStackTrace();
		}
		
		// The callbacks below run on the client's own thread, so UI work is only queued to the
		// handler, never done directly.
		webSocket = new WebSocketClient(uri, new Draft_17()) {

			@Override
			public void onOpen(ServerHandshake handshakedata) {
				Log.i("ym", "握手成功");
				isOnline = true;
				reconnectCount = 1;
				// The first frame sent is the configured websocket_msg string; a "login" reply
				// then starts the heartbeat.
				sentConnect();
			}

			@Override
			public void onMessage(String message) {
				Log.i("ym", "收到消息==========" + message);
				try {
					JSONObject jsonObject = new JSONObject(message);
					// A missing "style" gives an empty string, which falls to the default branch
					// and is ignored like any unknown style.
					String style = jsonObject.optString("style");
					switch (style) {
					case "login":
						heart();
						break;
					case "logout":
						// Cleared before disConnect closes the socket, so the onClose it triggers
						// does not schedule a reconnect.
						isOnline = false;
						noticeResult(200, jsonObject.opt("msg"));
						disConnect();
						break;
					case "justtips":
						noticeResult(300, jsonObject.opt("msg"));
						break;
					case "goverify":
						noticeResult(400, jsonObject.opt("msg"));
						break;
					case "goup":
						noticeResult(500, jsonObject.opt("msg"));
						break;
					case "game":
						// The whole object is forwarded because the game dialog needs both its
						// "share" link and its "msg" text.
						noticeResult(600, jsonObject);
						break;
					default:
						break;
					}
					
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onError(Exception ex) {
				Log.i("ym", "链接已关闭---:" + ex);
				if (timer != null) {
					timer.cancel();
				}
				
			}

			@Override
			public void onClose(int code, String reason, boolean remote) {
				Log.i("ym", "发生错误已关闭" + reason + "---" + code);
				reconnectCount += 1;
				if (timer != null) {
					timer.cancel();
				}
				// Example: from a fresh open, the first close raises the count to 2 and reconnects
				// in 10 s; the 19th consecutive close raises it to 20 and stops.
				if (isOnline && reconnectCount < 20) {
					// 10秒后重连，重连次数有上限
					handler.postDelayed(new Runnable() {
						
						@Override
						public void run() {
							// Posting code 100 rather than calling creatConnect keeps the
							// reconnect on the handler's thread with the stored context.
							Message msg = new Message();
							msg.what = 100;
							handler.sendMessage(msg);
						}
					}, 10000);
				}

			}
		};
		webSocket.connect();
	}

	/**
	 * Messages sent when handler is null are dropped.
	 */
	static void noticeResult(int what, Object object) {
		Message msg = new Message();
		msg.what = what;
		msg.obj = object;
		if (handler != null) {
			handler.sendMessage(msg);
		}
		
	}

	public static void sentConnect() {
		new Thread(new Runnable() {

			@Override
			public void run() {
				String id = PersonalCenterModel.getInstance().channelAndGame.getWebsocket_msg();
				webSocket.send(id);
			}
		}).start();
	}
		
	public static void disConnect() {
		// Clearing host and port makes any later creatConnect, including a pending reconnect,
		// return early.
		PersonalCenterModel.getInstance().channelAndGame.setWebsocket_ip("");
		PersonalCenterModel.getInstance().channelAndGame.setWebsocket_port("");
		if (webSocket!= null) {
			Log.i("ym", "disConnect");
			webSocket.close();
		}
		if (timer != null) {
			timer.cancel();
		}
	}
	
	public static void heart() {
		//心跳检测
		new Thread(new Runnable() {
			
			@Override
			public void run() {
				// A new Timer is created for each "login" reply and replaces the field, which is
				// then what the close, error and disConnect paths cancel.
				timer = new Timer();
				timer.schedule(new TimerTask() {
					
					@Override
					public void run() {
						// Each beat sends {"style":"pong","msg":"heart","uid":<user id>}, first
						// after 2 s and then every 60 s.
						JsonObject object = new JsonObject();
						object.addProperty("style", "pong");
						object.addProperty("msg", "heart");
						object.addProperty("uid",
								PersonalCenterModel.getInstance().getUserId());
						Log.i("ym", object.toString());
						webSocket.send(object.toString());
					}
					
				}, 2000, 1000 * 60);//1分钟向服务器发一条心跳包
			}
		}).start();
		
	}

	/**
	 * Shows the forced-logout notice whose only button exits the whole process.
	 */
	public static void logout(String content){
		if (tcdialog == null) {
			tcdialog = new AlertDialog.Builder(MCHLunXunService.context)
					.create();
			tcdialog.requestWindowFeature(Window.FEATURE_NO_TITLE);// 注意要在Show
			tcdialog.setCancelable(false);
			// The dialog is shown before its window is filled, so the decor view exists when
			// setContentView and findViewById run below.
			tcdialog.show();

			Window window = tcdialog.getWindow();
			window.getDecorView().setPadding(0, 0, 0, 0);
			window.setGravity(Gravity.CENTER);
			window.setContentView(MCHInflaterUtils.getLayout(
					MCHLunXunService.context, "dialog_mch_user_lunxun_xiaxian"));

			View windowView = window.getDecorView();
			Button tijiao = (Button) windowView.findViewById(MCHInflaterUtils
					.getControl(MCHLunXunService.context,
							"qw_user_xiaxian_quedin"));

			tijiao.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					exit();
				}
			});
			TextView tc = (TextView) windowView.findViewById(MCHInflaterUtils
					.getControl(MCHLunXunService.context,
							"qw_user_xiaxian_content"));
			tc.setText(content);

			// Stretched to the full screen, unlike the other dialogs, which keep the window's
			// default size.
			android.view.WindowManager.LayoutParams params = window
					.getAttributes();
			params.width = android.view.WindowManager.LayoutParams.MATCH_PARENT;
			params.height = android.view.WindowManager.LayoutParams.MATCH_PARENT;
			window.setAttributes(params);
		} else {
			tcdialog.show();
			((TextView) tcdialog.findViewById(MCHInflaterUtils.getControl(MCHLunXunService.context, "qw_user_xiaxian_content"))).setText(content);
		}

	}

	/**
	 * Plain tip whose button only closes it.
	 */
	public static void message(String content){
		if (tsdialog == null) {
			tsdialog = new AlertDialog.Builder(MCHLunXunService.context)
					.create();
			tsdialog.requestWindowFeature(Window.FEATURE_NO_TITLE);// 注意要在Show
			tsdialog.setCancelable(false);
			tsdialog.show();

			Window window = tsdialog.getWindow();
			window.getDecorView().setPadding(0, 0, 0, 0);
			window.setGravity(Gravity.CENTER);
			window.setContentView(MCHInflaterUtils.getLayout(
					MCHLunXunService.context, "dialog_mch_user_lunxun_tishi"));

			View windowView = window.getDecorView();
			Button tijiao = (Button) windowView.findViewById(MCHInflaterUtils
					.getControl(MCHLunXunService.context,
							"qw_user_xiaxian_quedin"));

			tijiao.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					tsdialog.dismiss();
				}
			});
			TextView tc = (TextView) windowView.findViewById(MCHInflaterUtils
					.getControl(MCHLunXunService.context,
							"qw_user_xiaxian_content"));
			tc.setText(content);
		} else {
			tsdialog.show();
			((TextView) tsdialog.findViewById(MCHInflaterUtils.getControl(MCHLunXunService.context, "qw_user_xiaxian_content"))).setText(content);
		}
	}

	/**
	 * Verification prompt: one button exits the process, the other posts a ShiMingProcess request
	 * with way "2" whose reply comes back through the handler.
	 */
	public static void toShiMing(String content){
		if (smdialog == null) {
			smdialog = new AlertDialog.Builder(MCHLunXunService.context)
					.create();
			smdialog.requestWindowFeature(Window.FEATURE_NO_TITLE);// 注意要在Show
			smdialog.setCancelable(false);
			smdialog.show();

			Window window = smdialog.getWindow();
			window.getDecorView().setPadding(0, 0, 0, 0);
			window.setGravity(Gravity.CENTER);
			window.setContentView(MCHInflaterUtils.getLayout(
					MCHLunXunService.context, "dialog_mch_user_lunxun_renzheng"));

			View windowView = window.getDecorView();
			Button tijiao = (Button) windowView.findViewById(MCHInflaterUtils
					.getControl(MCHLunXunService.context,
							"qw_user_xiaxian_quedin"));

			tijiao.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					smdialog.dismiss();
					exit();
				}
			});
			Button shiming = (Button) windowView.findViewById(MCHInflaterUtils
					.getControl(MCHLunXunService.context, 
							"qw_user_renzheng"));
			shiming.setText("实名认证");
			shiming.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					smdialog.dismiss();
					ShiMingProcess process = new ShiMingProcess();
					process.setWay("2");
					// The handler must be passed so the request's result is delivered on the same
					// thread as the dialogs.
					process.post(handler);
				}
			});
			TextView tc = (TextView) windowView.findViewById(MCHInflaterUtils
					.getControl(MCHLunXunService.context,
							"qw_user_xiaxian_content"));
			tc.setText(content);
		} else {
			smdialog.show();
			((TextView) smdialog.findViewById(MCHInflaterUtils.getControl(MCHLunXunService.context, "qw_user_xiaxian_content"))).setText(content);
		}
	}

	/**
	 * Shares the verification layout but relabels the second button; gameShare is read at click
	 * time, so a reused dialog opens the latest link.
	 */
	public static void toWebView(String share, String content){
		gameShare = share;
		if (dialog == null) {
			dialog = new AlertDialog.Builder(MCHLunXunService.context)
					.create();
			dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);// 注意要在Show
			dialog.setCancelable(false);
			dialog.show();

			Window window = dialog.getWindow();
			window.getDecorView().setPadding(0, 0, 0, 0);
			window.setGravity(Gravity.CENTER);
			window.setContentView(MCHInflaterUtils.getLayout(
					MCHLunXunService.context, "dialog_mch_user_lunxun_renzheng"));

			View windowView = window.getDecorView();
			Button tijiao = (Button) windowView.findViewById(MCHInflaterUtils
					.getControl(MCHLunXunService.context,
							"qw_user_xiaxian_quedin"));

			tijiao.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					dialog.dismiss();
				}
			});
			Button shiming = (Button) windowView.findViewById(MCHInflaterUtils
					.getControl(MCHLunXunService.context,
							"qw_user_renzheng"));
			shiming.setText("去看看");
			shiming.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					dialog.dismiss();
					Intent intent = new Intent();
			        // NEW_TASK is needed because the start comes from a service context rather
			        // than an Activity.
			        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			        intent.setAction("android.intent.action.VIEW");
			        Uri content_url = Uri.parse(gameShare);
			        intent.setData(content_url);
			        MCHLunXunService.context.startActivity(intent);
				}
			});
			TextView tc = (TextView) windowView.findViewById(MCHInflaterUtils
					.getControl(MCHLunXunService.context,
							"qw_user_xiaxian_content"));
			tc.setText(content);
		} else {
			dialog.show();
			((TextView) dialog.findViewById(MCHInflaterUtils.getControl(MCHLunXunService.context, "qw_user_xiaxian_content"))).setText(content);
		}
	}
	/**
	 * Account-upgrade prompt: one button exits the process, the other opens the quick-registration
	 * dialog.
	 */
	public static void toShengJi(String content){
		if (sjdialog == null) {
			sjdialog = new AlertDialog.Builder(MCHLunXunService.context)
					.create();
			sjdialog.requestWindowFeature(Window.FEATURE_NO_TITLE);// 注意要在Show
			sjdialog.setCancelable(false);
			sjdialog.show();

			Window window = sjdialog.getWindow();
			window.getDecorView().setPadding(0, 0, 0, 0);
			window.setGravity(Gravity.CENTER);
			window.setContentView(MCHInflaterUtils.getLayout(
					MCHLunXunService.context, "dialog_mch_user_lunxun_renzheng"));

			View windowView = window.getDecorView();
			Button tijiao = (Button) windowView.findViewById(MCHInflaterUtils
					.getControl(MCHLunXunService.context,
							"qw_user_xiaxian_quedin"));

			tijiao.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					sjdialog.dismiss();
					exit();
				}
			});
			Button shiming = (Button) windowView.findViewById(MCHInflaterUtils
					.getControl(MCHLunXunService.context,
							"qw_user_renzheng"));
			shiming.setText("升级账号");
			shiming.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					sjdialog.dismiss();	
					showYkRegister();
				} 
			});
			TextView tc = (TextView) windowView.findViewById(MCHInflaterUtils
					.getControl(MCHLunXunService.context,
							"qw_user_xiaxian_content"));
			tc.setText(content);
		} else {
			sjdialog.show();
			((TextView) sjdialog.findViewById(MCHInflaterUtils.getControl(MCHLunXunService.context, "qw_user_xiaxian_content"))).setText(content);
		}
	}
	
	//快速注册
	private static PlatformYoukeRegisterDialog youkeRegisterDialog;
	static UserRegister registerSuccess;

	/**
	 * Casts the service's context to Activity to get its FragmentManager, so that context must be
	 * an Activity when this runs.
	 */
	private static void showYkRegister() {
		youkeRegisterDialog = new PlatformYoukeRegisterDialog.Builder()
				.setBackdClick(dismissClick)
				.setQuickRegisterCallback(youkeCallback)
				.setMmXieyiClick(mXieyiClick)
				.show(MCHLunXunService.context,
						((Activity) MCHLunXunService.context).getFragmentManager());
	}
	
	/**
	 * The registration dialog's back action does not return to the game; it closes the dialog and
	 * exits the process.
	 */
	static OnClickListener dismissClick = new OnClickListener() {
		@Override
		public void onClick(View v) {
			if (youkeRegisterDialog != null)
				youkeRegisterDialog.dismiss();
			exit();
		}
	};

	/**
	 * 协议点击打开网页注册协议界面
	 */
	static OnClickListener mXieyiClick = new OnClickListener() {

		@Override
		public void onClick(View v) {

			Intent intent = new Intent(MCHLunXunService.context,
					HfiveWebActivity.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			intent.putExtra("html",
					MCHConstant.getInstance().getReg_protocol());
			MCHLunXunService.context.startActivity(intent);
		}
	};

	/**
	 * Registration starts only when both user name and password are non-empty; otherwise a toast
	 * is shown.
	 */
	static PlatformYoukeRegisterCallBack youkeCallback = new PlatformYoukeRegisterCallBack() {
		@Override
		public void platformRegister(String userName, String userPsw,
				String sysid, String syspwd, String realname, String idcard) {
			if (!TextUtils.isEmpty(userName) && !TextUtils.isEmpty(userPsw)) {
				startYoukeRegist(userName, userPsw, sysid, syspwd, realname,
						idcard);
			} else {
				ToastUtil.showToast(MCHLunXunService.context, "用户名和密码不能为空");
			}
		}
	};

	/**
	 * Only account, password, sysid and syspwd are set on the request, with an empty inviter; the
	 * result arrives later as handler code 3 or 4.
	 */
	private static void startYoukeRegist(String userName, String userPsw,
			String sysid, String syspwd, String realname, String idcard) {
		RegisterProcess process = new RegisterProcess(MCHLunXunService.context);
		process.setAccount(userName);
		process.setPassword(userPsw);
		process.setSysid(sysid);
		process.setSyspwd(syspwd);
		// 上级邀请码
		process.setInviter("");
		process.post(handler);
		// Cleared right after the request is posted, without waiting for its result.
		PersonalCenterModel.getInstance().channelAndGame.setSyspwd("");
	}
	/**
	 * Status "1" with a non-empty name and password stores the credentials and forces a re-login;
	 * any other status shows the server's text, with the literal string "null" shown as the
	 * already-registered message and an empty text showing nothing.
	 */
	private static void registerSuccess(UserRegister result) {
		if (result.getStatus().equals("1")) {
			if (!TextUtils.isEmpty(result.getUserName())
					&& !TextUtils.isEmpty(result.getPassword())) {
				saveUserInfoToPre(result.getUserName(), result.getPassword(), "");
				ToastUtil.showToast(MCHLunXunService.context, "注册成功");
				// The "ing_" keys keep the new credentials, while reLogin below clears the plain
				// "password" key written just before.
				PreSharedManager.setString("ing_password", result.getPassword(),
						MCHLunXunService.context);
				PreSharedManager.setString("ing_account", result.getUserName(),
						MCHLunXunService.context);
				PreSharedManager.setString("logincode", "putong",
						MCHLunXunService.context);
				reLogin();
			} else {
				ToastUtil.showToast(MCHLunXunService.context, "注册失败");
			}
		} else {
			String err = result.getRegisterResult();
			if (!TextUtils.isEmpty(err)) {
				if ("null".equals(err)) {
					ToastUtil.showToast(MCHLunXunService.context, "账号已被注册");
				} else {
					ToastUtil.showToast(MCHLunXunService.context, result.getRegisterResult());
				}
			}
		}
	}
	/**
	 * The user id is written as the empty string passed in; reLogin clears these model fields
	 * again right after.
	 */
	private static void saveUserInfoToPre(String name, String pwd, String pid) {
		PersonalCenterModel.getInstance().channelAndGame.setSysid(name);
		PersonalCenterModel.getInstance().channelAndGame.setPassword(pwd);
		PersonalCenterModel.getInstance().channelAndGame.setUserId(pid);
		PreSharedManager.setString("account", name, MCHLunXunService.context);
		PreSharedManager.setString("password", pwd,MCHLunXunService.context);

	}
	/**
	 * Wipes every cached account field and the stored passwords, so the re-login started at the
	 * end cannot reuse the old session.
	 */
	private static void reLogin() {
		PersonalCenterModel.getInstance().channelAndGame.setUserId("");
		PersonalCenterModel.getInstance().channelAndGame.setNikeName("");
		PersonalCenterModel.getInstance().channelAndGame.setFanli(0f);
		PersonalCenterModel.getInstance().channelAndGame.setPhoneNumber("");
		PersonalCenterModel.getInstance().channelAndGame.setPassword("");
		PersonalCenterModel.getInstance().channelAndGame.setAccount("");
		PersonalCenterModel.getInstance().channelAndGame.setSysid("");
		PersonalCenterModel.getInstance().channelAndGame.setSyspwd("");
		PreSharedManager.setString("password", "", MCHLunXunService.context);
		PreSharedManager.setString("ykpassword", "", MCHLunXunService.context);
		ToastUtil.showToast(MCHLunXunService.context, "请重新登录");
		MCApiFactory.getMCApi().getRelogin().doClick();
	}
	/**
	 * Closes the socket and stops its timer first, then the floating service and all tracked
	 * activities, and finally ends the process, so nothing after System.exit runs.
	 */
	private static void exit() {
		disConnect();
		Intent floatService = new Intent(MCHLunXunService.context, MCHFloatService.class);
		MCHLunXunService.context.stopService(floatService);
		ActivityManager.getInstance().finishAllActivity();
		System.exit(0);
	}
}
