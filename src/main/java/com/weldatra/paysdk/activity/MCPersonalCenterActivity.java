/*
 * Shows the player's personal center: a header with avatar, nickname, account and id, a grid of
 * feature tiles, and a logout button. On each resume it makes sure a user id is known, logging in
 * again if not, and then asks the server for the user's info. Request objects are posted with
 * mHandler, and their replies come back as Messages whose what code picks the next step: drawing
 * the profile, opening a web page, showing a toast or finishing. The PersonalCenterModel singleton
 * and PreSharedManager preferences hold the session; logout, re-login and registration clear or
 * rewrite them before asking MCApiFactory to log in again. A guest can register through a dialog,
 * an account check and, when real-name checks are on, an id-card dialog.
 */
package com.weldatra.paysdk.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.GridLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.weldatra.paysdk.MCApiFactory;
import com.weldatra.paysdk.bean.PersonalCenterModel;
import com.weldatra.paysdk.bean.UserReLogin;
import com.weldatra.paysdk.callback.PlatformIdcardCallBack;
import com.weldatra.paysdk.callback.PlatformYoukeRegisterCallBack;
import com.weldatra.paysdk.config.MCHConstant;
import com.weldatra.paysdk.dialog.DialogUtil;
import com.weldatra.paysdk.dialog.MCTipDialog;
import com.weldatra.paysdk.dialog.PlatformGiftDialog;
import com.weldatra.paysdk.dialog.PlatformIdcardDialog;
import com.weldatra.paysdk.dialog.PlatformYoukeRegisterDialog;
import com.weldatra.paysdk.entity.ChannelAndGameinfo;
import com.weldatra.paysdk.entity.UserRegister;
import com.weldatra.paysdk.http.process.AccountIsRegisterProcess;
import com.weldatra.paysdk.http.process.CenterAdProcess;
import com.weldatra.paysdk.http.process.GiftHProcess;
import com.weldatra.paysdk.http.process.HuoDongH5Process;
import com.weldatra.paysdk.http.process.IdcardProcess;
import com.weldatra.paysdk.http.process.KaquanHProcess;
import com.weldatra.paysdk.http.process.KefuProcess;
import com.weldatra.paysdk.http.process.PaySwitchProcess;
import com.weldatra.paysdk.http.process.RegisterProcess;
import com.weldatra.paysdk.http.process.FindPwdUserInfoProcess;
import com.weldatra.paysdk.http.process.WoWanProcess;
import com.weldatra.paysdk.socket.MyWebSocket;
import com.weldatra.paysdk.utils.MCHInflaterUtils;
import com.weldatra.paysdk.utils.PreSharedManager;
import com.weldatra.paysdk.utils.ToastUtil;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;

import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class MCPersonalCenterActivity extends Activity {

	private Context context;
	/**
	 * Nothing in this class sets it to true, so setVG always applies the server's tile flags.
	 */
	private boolean isTest = false;
	private TextView title,youKeTiShi;
	private ImageView back;
	/**
	 * Result code that onActivityResult treats as a logout request when the returned Intent
	 * carries isLogout=true.
	 */
	private final int ext = 16;
	private RelativeLayout bigRl,gifs,message,huoDong,kaQuan,keFu,wbcz,lts,h5Game,zhsz;
	private GridLayout gridLayout;
	private ImageView userIcon,gifsIcon,messageIcon,huoDongIcon,kaQuanIcon,keFuIcon,wbczIcon,ltsIcon,h5GameIcon,zhszIcon,userDengJi;
	private TextView userName,account,userId;
	private ArrayList<RelativeLayout> items = new ArrayList<RelativeLayout>();
	private Button logout;
	private ChannelAndGameinfo info;
	private MCTipDialog infoTip,nickTip;
	private String iconUrl;
	private final int registerResult = 1;
	private View.OnClickListener h5GameOnClick;
	/**
	 * Set to true by handler cases 70 and 1130; while true, setVG also takes the wbcz tile out of
	 * the grid whatever its coin flag says.
	 */
	private Boolean renzheng = false;
	private View.OnClickListener backOnClick,
	userIconOnClick,
	gifsOnClick,
	messageOnClick,
	huoDongOnClick,
	kaQuanOnClick,
	keFuOnClick,
	wbczOnClick,
	ltsOnClick,
	zhszOnClick,logoutOnclick,youKeRegister;
	//是否记住密码
	private boolean isSavePassword = true;
	
	/**
	 * Kept from startYoukeRegist so that the case 150 reply and startUserRegist can read back the
	 * account, password, sysid and syspwd. It must be set before startUserRegist runs.
	 */
	AccountIsRegisterProcess accountIsRegisterProcess;
	private final int adduserptb = 12;
	private final int acSet = 15;
	PlatformIdcardDialog idcardDialog;
	Dialog d;
	//礼包弹窗
	private PlatformGiftDialog dialog;
	//实名认证状态
	private String status_idcard;
	//是否是注册完成后自动登录
	private boolean isRgSuccAutoLogin = true;
	/**
	 * Latest registration reply from case 3. tryClick and case 132 apply it again, so it must
	 * outlive the dialogs that were dismissed.
	 */
	UserRegister registerSuccess;
	PlatformYoukeRegisterDialog youkeRegisterDialog;
	/**
	 * Bridges the id-card dialog to this activity. A register request goes to startUserRegist, a
	 * bare real-name check posts an IdcardProcess, and the phone-register hook is left empty.
	 */
	PlatformIdcardCallBack idcardCallback = new PlatformIdcardCallBack() {
		@Override
		public void startUserRegister(String username, String password,String inviter, String realname, String idcard) {
			startUserRegist(username, password, inviter, realname, idcard);			
		}
		@Override
		public void platformIdcard(String realname, String creditno) {
			// The reply to this request comes back through mHandler, where it can reach cases 132
			// or 133.
			IdcardProcess idcardProcess = new IdcardProcess();
			idcardProcess.setRealname(realname);
			idcardProcess.setCreditno(creditno);
			idcardProcess.post(mHandler);
		}
		@Override
		public void startPhoneRegister(String username, String password, String code,String message, String inviter, String realname, String idcard) {		}
	};
	
	/**
	 * Opens the registration agreement page, taken from MCHConstant, in HfiveWebActivity.
	 * FLAG_ACTIVITY_NEW_TASK is added because the launch goes through the stored context.
	 */
	View.OnClickListener mXieyiClick = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			Intent intent = new Intent(context, HfiveWebActivity.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			intent.putExtra("html", MCHConstant.getInstance().getReg_protocol());
			context.startActivity(intent);
		}
	};
	
	/**
	 * Back action of the id-card dialog. It closes the dialog and, if a registration already
	 * succeeded, applies that result and logs in again, which also finishes this screen.
	 */
	View.OnClickListener tryClick = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			if (idcardDialog!=null) {
				idcardDialog.dismiss();
			}
			if (registerSuccess!=null) {
				registerSuccess(registerSuccess);
				reLogin();
			}
		}
	};
	
	View.OnClickListener dismissClick = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			if (youkeRegisterDialog!=null) {
				youkeRegisterDialog.dismiss();
			}
		}
	};
	/**
	 * Guest register dialog callback. Only a non-empty account and password go on to
	 * startYoukeRegist, which checks their format further; otherwise the user sees a toast.
	 */
	PlatformYoukeRegisterCallBack youkeCallback = new PlatformYoukeRegisterCallBack() {
		@Override
		public void platformRegister(String account, String pwd, String sysid, String syspwd,String realname, String idcard) {
			if (!TextUtils.isEmpty(account)&&!TextUtils.isEmpty(pwd)) {
				startYoukeRegist(account, pwd, sysid, syspwd, realname, idcard);
			}else {
				ToastUtil.showToast(context, "用户名和密码不能为空");
			}
		}
	};

	/**
	 * Preference key for how the user logged in. The guest check in handlerUserInfo compares its
	 * value with "youke", and saveUserInfoToPre writes "putong" under the same key.
	 */
	private final static String LOGIN_CODE = "logincode";
	
	
	/**
	 * Created with the no-argument Handler constructor while the activity is built, so it is bound
	 * to the main thread's Looper and each case may touch views directly.
	 */
	@SuppressLint("HandlerLeak")
	private Handler mHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			// Any reply closes the loading and nickname tips first, so the "loading" dialog from
			// queryUserInfo never outlives the next message, whichever request produced it.
			if (infoTip!=null) {
				infoTip.dismiss();
			}
			if (nickTip!=null) {
				nickTip.dismiss();
			}
			switch (msg.what) {
			// Carries a ChannelAndGameinfo that is stored in the info field for later cases. When
			// it is present a PaySwitchProcess with amount "2" is posted; when it is null the
			// screen asks the user to log in again and closes.
			case 37:
				info = (ChannelAndGameinfo) msg.obj;
				if (info != null) {
					PaySwitchProcess process = new PaySwitchProcess();
					process.setPay_amount("2");
					process.post(mHandler);
				}else {
					Toast.makeText(getApplicationContext(), "请重新登录", Toast.LENGTH_SHORT).show();
					finish();
				}
				break;
				
			// Cases 65, 81, 103, 136, 137 and 112 each carry a URL String in msg.obj and open it
			// in the matching web activity under the "html" extra.
			case 65:
				String url = (String) msg.obj;
				Intent intent = new Intent(MCPersonalCenterActivity.this, NewPayActivity.class);
				intent.putExtra("html", url);
				startActivity(intent);
				break;
				
			// Shows the gift dialog built from the String payload and keeps it in the dialog
			// field.
			case 97:
				dialog = new PlatformGiftDialog.Builder().show(context, (String)msg.obj, getFragmentManager());
				break;
				
			case 81:
				Intent zhushouIntent = new Intent(MCPersonalCenterActivity.this, ZhushouWebActivity.class);
				zhushouIntent.putExtra("html", (String)msg.obj);
				startActivity(zhushouIntent);
				break;
				
			case 103:
				Intent shiMingIntent = new Intent(MCPersonalCenterActivity.this, HfiveWebActivity.class);
				shiMingIntent.putExtra("html", (String)msg.obj);
				startActivity(shiMingIntent);
				break;
				
			case 136:
				Intent kaQuanIntent = new Intent(MCPersonalCenterActivity.this, MCKaQuanCenterActivity.class);
				Log.i("ym", (String)msg.obj);
				kaQuanIntent.putExtra("html", (String)msg.obj);
				startActivity(kaQuanIntent);
				break;

			case 137:
				String huoDongUrl = (String) msg .obj;
				Intent huoDongIntent = new Intent(context, HfiveWebActivity.class);
				huoDongIntent.putExtra("html", huoDongUrl);
				startActivity(huoDongIntent);
				break;
				
			case 133:
				String idcardError = (String) msg.obj;
				ToastUtil.showToast(context, idcardError);
				break;
			
			case 112:
				String kefuUrl = (String) msg.obj;
				Intent kefuIntent = new Intent(MCPersonalCenterActivity.this, HfiveWebActivity.class);
				kefuIntent.putExtra("html", kefuUrl);
				startActivity(kefuIntent);
				break;
			// Draws the info kept from case 37, not msg.obj; msg.obj only gates the call. If case
			// 37 has not arrived yet, info is still null.
			case 69:
				if (msg.obj != null) {
					handlerUserInfo(info);
				}
				break;
			// Cases 70 and 1130 both mark real-name as done and redraw the profile with the stored
			// info, so setVG drops the wbcz tile.
			case 70:
				renzheng = true;
				handlerUserInfo(info);
				break;
			// The id-card step finished: the dialog is closed, any pending registration is
			// applied, and the server's text is shown.
			case 132:
				if (idcardDialog!=null) {
					idcardDialog.dismiss();
				}
				if (registerSuccess!=null) {
					registerSuccess(registerSuccess);
				}
				String idcardResult = (String) msg.obj;
				ToastUtil.showToast(context, idcardResult);
				break;
			case 1130:
				renzheng = true;
				handlerUserInfo(info);
				break;
			
			// Registration succeeded. Both dialogs are closed, and the new account and password
			// are saved under the ing_ keys. The result is applied, then reLogin clears the
			// session and finishes this screen.
			case 3:
				registerSuccess = (UserRegister) msg.obj;
				if (youkeRegisterDialog!=null) {
					youkeRegisterDialog.dismiss();
				}				
				if (idcardDialog!=null) {
					idcardDialog.dismiss();
				}				
				PreSharedManager.setString("ing_account", registerSuccess.getUserName(), context);
				PreSharedManager.setString("ing_password", registerSuccess.getPassword(), context);
				registerSuccess(registerSuccess);
				reLogin();
				break;
			// An empty error payload falls back to a generic failure text.
			case 4:
				String error = (String) msg.obj;
				if (TextUtils.isEmpty(error)) {
					error = "注册失败";
				}
				ToastUtil.showToast(context, error);
				break;
			// Reply to the account-exists check posted by startYoukeRegist. Only the exact text
			// "用户不存在" (user does not exist) lets registration go on; any other text is shown as a
			// toast.
			case 150:
				String checkResult = (String)msg.obj;
				if (checkResult.equals("用户不存在")) {
					//判断认证是否开启，已经状态是否审核,开启继续往下走?弹窗:正常流程
					String rz = MCHConstant.getInstance().getRz();
					// If real-name checks are off (rz empty or not "1"), it registers at once. The
					// return leaves handleMessage directly, skipping the break.
					if (TextUtils.isEmpty(rz) || !rz.equals("1")) {
						startUserRegist(accountIsRegisterProcess.getAccount(), accountIsRegisterProcess.getPassword(),accountIsRegisterProcess.getMessage(), accountIsRegisterProcess.getRes(), accountIsRegisterProcess.getInviter());
						return;
					}
					Log.i("ym", rz+"---"+status_idcard);
					// With checks on, a status of "待认证" or "审核拒绝" (the labels for statuses -1 and
					// 2) opens the id-card dialog first. Any other status, including none yet,
					// registers directly.
					if ("待认证".equals(status_idcard)||"审核拒绝".equals(status_idcard)) {
						showIdcardDialog(0,accountIsRegisterProcess.getAccount(), accountIsRegisterProcess.getPassword(),accountIsRegisterProcess.getMessage(), accountIsRegisterProcess.getRes(), accountIsRegisterProcess.getInviter());
					}else{
						startUserRegist(accountIsRegisterProcess.getAccount(), accountIsRegisterProcess.getPassword(),accountIsRegisterProcess.getMessage(), accountIsRegisterProcess.getRes(), accountIsRegisterProcess.getInviter());
					}
				}else {
					Toast.makeText(context, ""+checkResult, Toast.LENGTH_SHORT).show();
				}
				break;
			// Shows the success text and closes the screen.
			case 38:
				String successInfo = (String) msg.obj;
				Toast.makeText(getApplicationContext(), successInfo, Toast.LENGTH_SHORT).show();
				finish();
				break;
			case 149:
				Toast.makeText(context, (String) msg.obj, Toast.LENGTH_SHORT).show();
				break;
			default:
				break;
			}
		}
	};
	
	/**
	 * Id-card dialog without a back button or prefilled account. The six-argument overload below
	 * is the one case 150 uses.
	 */
	private void showIdcardDialog() {
		idcardDialog = new PlatformIdcardDialog.Builder()
		.setShowBack(false)
		.setIdcardCallback(idcardCallback)
		.show(context, getFragmentManager());
	}
		
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must come before setContentView, because window features cannot be requested once
		// content is set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
    	getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        context = this;
		setContentView(MCHInflaterUtils.getLayout(context, "activity_mch_account_info_old"));
		
		// Image loading is set up before initView, so any image drawn later uses this
		// configuration.
		initImageLoader();
		initView();
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// onResume and onPause swap the logout button between two selectors. logout() and
		// cancelOnclick also switch it while the confirm dialog is open.
		logout.setBackgroundResource(MCHInflaterUtils.getDrawable(context, "mch_button_color_selector"));
		// Runs on every resume, so returning from a child activity reloads the profile and the
		// tile flags.
		initData();
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		logout.setBackgroundResource(MCHInflaterUtils.getDrawable(context, "mch_button_color_selector_two"));
	}
	/**
	 * Sets up the global ImageLoader again on every onCreate. Icons with an empty URI show
	 * qw_kongbai, and images are cached in memory and on disk under MD5 file names. Loads run at
	 * priority 3 (NORM_PRIORITY 5 minus 2) and the newest request goes first (LIFO).
	 */
	private void initImageLoader(){
		DisplayImageOptions options = new DisplayImageOptions.Builder()
			.showImageForEmptyUri(MCHInflaterUtils.getDrawable(context, "qw_kongbai"))
			.cacheInMemory(true)
			.cacheOnDisc(true)
			.build();
		ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(getApplicationContext())
			.defaultDisplayImageOptions(options)
			.threadPriority(Thread.NORM_PRIORITY - 2)
			.denyCacheImageMultipleSizesInMemory()
			.discCacheFileNameGenerator(new Md5FileNameGenerator())
			.tasksProcessingOrder(QueueProcessingType.LIFO)				
			.build();
		ImageLoader.getInstance().init(config);
	}
	
	/**
	 * With no user id in the model it logs in again first, and on failure toasts and finishes.
	 * With an id it posts the center-ad request and then the user-info query, whose replies are
	 * handled independently.
	 */
	private void initData() {
		if (TextUtils.isEmpty(PersonalCenterModel.getInstance().getUserId())) {			
			new UserReLogin(MCPersonalCenterActivity.this).userToLogin(new UserReLogin.ReLoginCallback() {
				@Override
				public void reLoginResult(boolean isSucc) {
					if (isSucc) {
						queryUserInfo();
					}else {
						Toast.makeText(MCPersonalCenterActivity.this,"获取个人信息失败,请登录",Toast.LENGTH_SHORT).show();
						finish();
					}
				}
			});
		}else {
			CenterAdProcess process = new CenterAdProcess();
			process.post(mHandler);
			queryUserInfo();
		}
	}
	/**
	 * Shows a cancelable loading tip, which mHandler closes on its next message. It then queries
	 * user info with type "0" and an empty account.
	 */
	private void queryUserInfo() {
		infoTip = new MCTipDialog.Builder()
		.setMessage("数据加载中...")
		.setCancelable(true)
		.show(MCPersonalCenterActivity.this, getFragmentManager());
		FindPwdUserInfoProcess userInfoProcess = new FindPwdUserInfoProcess();
		userInfoProcess.setType("0");
		userInfoProcess.setAccount("");
		userInfoProcess.post(mHandler);
	}
	
	
	/**
	 * Looks up every view by name through MCHInflaterUtils, then builds the listeners and only
	 * then attaches them. setListener would attach nulls if it ran first.
	 */
	private void initView() {
				
		back = (ImageView) findViewById(MCHInflaterUtils.getControl(context, "qw_personal_close"));
		title = (TextView) findViewById(MCHInflaterUtils.getControl(context, "qw_personal_title"));
		userIcon= (ImageView) findViewById(MCHInflaterUtils.getControl(context, "qw_person_icon"));
		userDengJi = (ImageView) findViewById(MCHInflaterUtils.getControl(context, "qw_person_dj"));
		userName = (TextView) findViewById(MCHInflaterUtils.getControl(context, "qw_person_nickname"));
		account = (TextView) findViewById(MCHInflaterUtils.getControl(context, "qw_person_account"));
		userId = (TextView) findViewById(MCHInflaterUtils.getControl(context, "qw_person_id"));
		youKeTiShi = (TextView) findViewById(MCHInflaterUtils.getControl(context, "qw_youke_tishi"));
		// Hidden at start; handlerUserInfo also keeps it hidden on every path.
		youKeTiShi.setVisibility(View.GONE);
		
		bigRl = (RelativeLayout) findViewById(MCHInflaterUtils.getControl(context, "qw_account_big_rl"));
		gridLayout = (GridLayout) findViewById(MCHInflaterUtils.getControl(context, "qw_account_info_grid"));
		gifs = (RelativeLayout) findViewById(MCHInflaterUtils.getControl(context, "qw_gifs"));
		message = (RelativeLayout) findViewById(MCHInflaterUtils.getControl(context, "qw_message"));
		huoDong = (RelativeLayout) findViewById(MCHInflaterUtils.getControl(context, "qw_huodong"));
		kaQuan = (RelativeLayout) findViewById(MCHInflaterUtils.getControl(context, "qw_kaquan"));
		keFu = (RelativeLayout) findViewById(MCHInflaterUtils.getControl(context, "qw_kfzx"));
		wbcz = (RelativeLayout) findViewById(MCHInflaterUtils.getControl(context, "qw_wbcz"));
		lts = (RelativeLayout) findViewById(MCHInflaterUtils.getControl(context, "qw_lts"));
		h5Game = (RelativeLayout) findViewById(MCHInflaterUtils.getControl(context, "qw_h5game"));
		zhsz = (RelativeLayout) findViewById(MCHInflaterUtils.getControl(context, "qw_zhsz"));
		logout = (Button) findViewById(MCHInflaterUtils.getControl(context, "btn_perifo_ext"));
		
		gifsIcon = (ImageView) findViewById(MCHInflaterUtils.getControl(context, "item1"));
		messageIcon = (ImageView) findViewById(MCHInflaterUtils.getControl(context, "item2"));
		huoDongIcon = (ImageView) findViewById(MCHInflaterUtils.getControl(context, "item3"));
		kaQuanIcon= (ImageView) findViewById(MCHInflaterUtils.getControl(context, "item4"));
		keFuIcon = (ImageView) findViewById(MCHInflaterUtils.getControl(context, "item5"));
		wbczIcon = (ImageView) findViewById(MCHInflaterUtils.getControl(context, "item6"));
		ltsIcon = (ImageView) findViewById(MCHInflaterUtils.getControl(context, "item7"));
		h5GameIcon = (ImageView) findViewById(MCHInflaterUtils.getControl(context, "item8"));
		zhszIcon = (ImageView) findViewById(MCHInflaterUtils.getControl(context, "item9"));
		items.add(gifs);
		items.add(message);
		items.add(huoDong);
		items.add(kaQuan);
		items.add(keFu);
		items.add(wbcz);
		items.add(lts);
		items.add(h5Game);
		items.add(zhsz);
		
		initListener();
		setListener();
	}
	
	
		private void setYouKeVG() {
			String loginCode = PreSharedManager.getString(LOGIN_CODE, context);
			if (!TextUtils.isEmpty(loginCode)&&loginCode.equals("youke")) {
				userDengJi.setImageResource(MCHInflaterUtils.getDrawable(context, "mch_person_info_dengji0"));
				message.setVisibility(View.GONE);
				huoDong.setVisibility(View.GONE);
				kaQuan.setVisibility(View.GONE);
				wbcz.setVisibility(View.GONE);
				lts.setVisibility(View.GONE);
				h5Game.setVisibility(View.GONE);
				
				gridLayout.removeView(message);
				gridLayout.removeView(huoDong);
				gridLayout.removeView(kaQuan);
				gridLayout.removeView(wbcz);
				gridLayout.removeView(lts);
				gridLayout.removeView(h5Game);
				
				youKeTiShi.setVisibility(View.GONE);
				youKeTiShi.setOnClickListener(youKeRegister);
			}
		}

		/**
		 * Only creates the listener objects; setListener attaches them. Several tiles (user icon,
		 * message, wbcz) get empty handlers.
		 */
		private void initListener() {
			backOnClick = new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					finish();
				}
			};
			userIconOnClick = new View.OnClickListener() {
				@Override
				public void onClick(View v) {
				}
			};
			
			// Opens the guest register dialog and keeps a reference so that dismissClick, case 3
			// and showIdcardDialog can close it.
			youKeRegister = new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					youkeRegisterDialog = new PlatformYoukeRegisterDialog.Builder()
					.setBackdClick(dismissClick)
					.setQuickRegisterCallback(youkeCallback)
					.setMmXieyiClick(mXieyiClick)
					.show(context, getFragmentManager());
	
				}
			};
			// The gift, activity, coupon and service tiles only post a request; the page or dialog
			// opens when the reply reaches mHandler.
			gifsOnClick = new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					GiftHProcess process = new GiftHProcess();
					process.post(mHandler);
				}
			};
			messageOnClick = new View.OnClickListener() {
				@Override
				public void onClick(View v) {
				}
			};
			huoDongOnClick = new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					HuoDongH5Process process = new HuoDongH5Process();
					process.post(mHandler);
				}
			};
			kaQuanOnClick = new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					KaquanHProcess process = new KaquanHProcess();
					process.post(mHandler);
				}
			};
			keFuOnClick = new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					KefuProcess process = new KefuProcess();
					process.post(mHandler);
				}
			};
			wbczOnClick = new View.OnClickListener() {
				@Override
				public void onClick(View v) {
				}
			};
			ltsOnClick = new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					
					Toast.makeText(context, "点击了聊天室", Toast.LENGTH_SHORT).show();
				}
			};
			// Unlike the other tiles, this one builds its URL locally from WoWanProcess and opens
			// it at once, with no server round trip.
			h5GameOnClick = new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					WoWanProcess woWanProcess = new WoWanProcess();
					String url = woWanProcess.getUrl();
					Intent intent = new Intent(MCPersonalCenterActivity.this, HfiveWebActivity.class);
					intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					intent.putExtra("html", url);
					startActivity(intent);
				}
			};
			// Opens settings with request code acSet. The outcome is handled in onActivityResult
			// by result code.
			zhszOnClick = new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(context, MCPersonalInfoActivity.class);
					startActivityForResult(intent, acSet);
				}
			};
			logoutOnclick = new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					logout();
				}
			};
		}
		/**
		 * Switches the button to its second selector and shows the confirm dialog. The dialog is
		 * stored in d, which logoutOkClick and cancelOnclick both cancel, so those listeners rely
		 * on this method having run first.
		 */
		private void logout() {
			logout.setBackgroundResource(MCHInflaterUtils.getDrawable(context, "mch_button_color_selector_two"));
			d = DialogUtil.mch_alert_renzheng(MCPersonalCenterActivity.this, "注销登录", "确定退出当前账号吗？", context,
					"确定", "取消", logoutOkClick, cancelOnclick);
			d.show();
		}
		
		
		private void setListener() {
			back.setOnClickListener(backOnClick);
			userIcon.setOnClickListener(userIconOnClick);
			gifs.setOnClickListener(gifsOnClick);
			message.setOnClickListener(messageOnClick);
			huoDong.setOnClickListener(huoDongOnClick);
			kaQuan.setOnClickListener(kaQuanOnClick);
			keFu.setOnClickListener(keFuOnClick);
			wbcz.setOnClickListener(wbczOnClick);
			lts.setOnClickListener(ltsOnClick);
			h5Game.setOnClickListener(h5GameOnClick);
			zhsz.setOnClickListener(zhszOnClick);
			logout.setOnClickListener(logoutOnclick);
		}

	/**
	 * Shows or hides each grid tile from the "1"/other flags in info. A hidden tile is also
	 * removed from the GridLayout so the remaining tiles close up. Nothing here adds a tile back,
	 * so a tile removed on one refresh stays out even if its flag later turns "1". The message
	 * tile is always removed.
	 */
	private void setVG(ChannelAndGameinfo info) {
		if (!isTest) {
			
			gifs.setVisibility(info.getGift().equals("1")?View.VISIBLE:View.GONE);
			// The ternary gives null when the flag is "1", so a tile is named for removal only
			// when its flag is anything else.
			gridLayout.removeView(info.getGift().equals("1")?null:gifs);
			
			message.setVisibility(View.GONE);
			gridLayout.removeView(message);
			
			huoDong.setVisibility(info.getActivity().equals("1")?View.VISIBLE:View.GONE);
			gridLayout.removeView(info.getActivity().equals("1")?null:huoDong);
			
			kaQuan.setVisibility(info.getCoupon().equals("1")?View.VISIBLE:View.GONE);
			gridLayout.removeView(info.getCoupon().equals("1")?null:kaQuan);
			
			keFu.setVisibility(info.getService().equals("1")?View.VISIBLE:View.GONE);
			gridLayout.removeView(info.getService().equals("1")?null:keFu);
			
			wbcz.setVisibility(info.getCoin().equals("1")?View.VISIBLE:View.GONE);
			gridLayout.removeView(info.getCoin().equals("1")?null:wbcz);
			if (renzheng) {
				gridLayout.removeView(wbcz);
			}
			
			lts.setVisibility(info.getChatroom().equals("1")?View.VISIBLE:View.GONE);
			gridLayout.removeView(info.getChatroom().equals("1")?null:lts);
			
			h5Game.setVisibility(info.getH5game().equals("1")?View.VISIBLE:View.GONE);
			gridLayout.removeView(info.getH5game().equals("1")?null:h5Game);
			
			zhsz.setVisibility(info.getSetting().equals("1")?View.VISIBLE:View.GONE);
			gridLayout.removeView(info.getSetting().equals("1")?null:zhsz);
			
		}
		// The main block is shown only after the tiles are laid out, so the user does not see the
		// full grid shrink.
		if (bigRl!=null) {
			bigRl.setVisibility(View.VISIBLE);
		}
	}
	
	/**
	 * Copies nickname, balance, phone and id-card status into the shared model. It fills the
	 * header and the red-dot icons, then lays out the tiles through setVG.
	 */
	protected void handlerUserInfo(ChannelAndGameinfo info) {
		
		PersonalCenterModel.getInstance().channelAndGame.setNikeName(info.getNikeName());
		PersonalCenterModel.getInstance().channelAndGame.setPlatformMoney(info.getPlatformMoney());
		PersonalCenterModel.getInstance().channelAndGame.setPhoneNumber(info.getPhoneNumber());
		String idcards_dstatus = info.getIdcards_dstatus();
		// Maps -1, 0, 1 and 2 to their labels; any other number leaves the previous label in
		// place. For example, "2" gives "审核拒绝", which makes case 150 show the id-card dialog.
		if (idcards_dstatus!=null) {
			int status = Integer.parseInt(idcards_dstatus);
			switch (status) {
			case -1:
				status_idcard = "待认证";
				break;
			case 0:
				status_idcard = "待审核";
				break;
			case 1:
				status_idcard = "审核通过";
				break;
			case 2:
				status_idcard = "审核拒绝";
				break;
			default:
				break;
			}
		}
		PersonalCenterModel.getInstance().channelAndGame.setIdcards_dstatus(info.getIdcards_dstatus());
		
		
		
		// For an empty account, the stored login code decides the path. A guest ("youke") gets the
		// register hint listener; anyone else has the empty account text shown.
		if (TextUtils.isEmpty(info.getAccount())) {
			String loginCode = PreSharedManager.getString(LOGIN_CODE, context);
			if (loginCode.equals("youke")) {
				youKeTiShi.setVisibility(View.GONE);
				youKeTiShi.setOnClickListener(youKeRegister);
			}else {
				youKeTiShi.setVisibility(View.GONE);
				account.setText(info.getAccount());
			}			
		}else {
			youKeTiShi.setVisibility(View.GONE);		
			account.setText(info.getAccount());
		}
		
		// Name fallback: nickname, then phone number, then the model's sysid. For example, with an
		// empty nickname and phone "138…", the phone is shown.
		String nickName = info.getNikeName();
		if (TextUtils.isEmpty(nickName)) {
			if (!TextUtils.isEmpty(info.getPhoneNumber())) {
				nickName = info.getPhoneNumber();
			}else {
				nickName = PersonalCenterModel.getInstance().channelAndGame.getSysid();
			}
		}
		userName.setText(nickName);
		   
		// The id field may be overwritten further down: a non-empty sysid replaces it.
		if (!TextUtils.isEmpty(info.getId())) {
			userId.setText(info.getId());
		}
		
		iconUrl = info.getIcon();
		
		ImageLoader.getInstance().displayImage(info.getIcon(), userIcon);		
		
		String newKaQuan = info.getNewKaQuan();
		// Only a value of exactly "1" switches the coupon and message icons to their red-dot
		// versions; anything else restores the plain icon.
		if (!TextUtils.isEmpty(newKaQuan)&&newKaQuan.equals("1")) {
			kaQuanIcon.setImageResource(MCHInflaterUtils.getDrawable(context, "qw_kaquan_red_point"));
		}else {
			kaQuanIcon.setImageResource(MCHInflaterUtils.getDrawable(context, "mch_person_info_kaquan"));
		}
		String newMsg = info.getNewMsg();
		if (!TextUtils.isEmpty(newMsg)&&newMsg.equals("1")) {
			messageIcon.setImageResource(MCHInflaterUtils.getDrawable(context, "qw_message_red_point"));
		}else {
			messageIcon.setImageResource(MCHInflaterUtils.getDrawable(context, "mch_person_info_message"));
		}
		if (!TextUtils.isEmpty(info.getDengJiIconUrl())) {
			ImageLoader.getInstance().displayImage(info.getDengJiIconUrl(), userDengJi);
		}
		//如果sysid不为空
		String sysid = info.getSysid();
		if (!TextUtils.isEmpty(sysid)) {
			userId.setText(sysid);			
		}
		setVG(info);
	}
	
	/**
	 * Status "1" with both name and password saves them, toasts success and reloads through
	 * initData. Any other status shows the server's text, with the literal "null" turned into
	 * "account already registered"; an empty text shows nothing.
	 */
	private void registerSuccess(UserRegister register) {
		if (register.getStatus().equals("1")) {
			if (!TextUtils.isEmpty(register.getUserName())&&!TextUtils.isEmpty(register.getPassword())) {
				// The empty user id clears the model's id, so the initData call that follows takes
				// the re-login branch.
				saveUserInfoToPre(register.getUserName(),register.getPassword(), "");
				ToastUtil.showToast(context, "注册成功");
				initData();
				
			}else {
				ToastUtil.showToast(context, "注册失败");
			}
		}else {
			String registerResult = register.getRegisterResult();
			if (!TextUtils.isEmpty(registerResult)) {
				if ("null".equals(registerResult)) {
					ToastUtil.showToast(context, "账号已被注册");
				}else {
					ToastUtil.showToast(context, register.getRegisterResult());
				}
			}
		}
	}
	
	/**
	 * Switches on resultCode, not requestCode, so any child that returns 12, 15 or 16 lands here.
	 * Codes 12 and 15 do nothing.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (resultCode) {
		case adduserptb:
			break;
			
		case acSet:
			//设置
			
			break;
			
		// Logout from a child screen clears the model's credentials and the password and token
		// preferences, asks for a new login and closes the screen. If the extra is missing,
		// nothing happens.
		case ext:
			//登出
			if (data!=null&&data.getBooleanExtra("isLogout", false)) {
				PersonalCenterModel.getInstance().channelAndGame.setUserId("");
				PersonalCenterModel.getInstance().channelAndGame.setNikeName("");
				PersonalCenterModel.getInstance().channelAndGame.setFanli(0F);
				PersonalCenterModel.getInstance().channelAndGame.setPhoneNumber("");
				PersonalCenterModel.getInstance().channelAndGame.setPassword("");
				PersonalCenterModel.getInstance().channelAndGame.setAccount("");
				PersonalCenterModel.getInstance().channelAndGame.setSysid("");
				PersonalCenterModel.getInstance().channelAndGame.setSyspwd("");
				PreSharedManager.setString("password", "", context);
				PreSharedManager.setString("ykpassword", "", context);
				PreSharedManager.setString("ago_password", "", context);
				//清空token
				PreSharedManager.setString("autologintoken", "", context);
				//重新登录
				MCApiFactory.getMCApi().getRelogin().doClick();
				finish();
			}
			break;

		// RESULT_CLOSE_ALL from the info screen closes this screen too, with no transition
		// animation.
		default:
			if (resultCode==MCPersonalInfoActivity.RESULT_CLOSE_ALL) {
				finish();
				overridePendingTransition(0, 0);
			}
			break;
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	/**
	 * Writes the account into the model's sysid, not its account field. Since isRgSuccAutoLogin
	 * and isSavePassword are both true and never changed here, the login code becomes "putong" and
	 * savepwd becomes "1".
	 */
	private void saveUserInfoToPre(String userName,String password, String userId) {
		PersonalCenterModel.getInstance().channelAndGame.setSysid(userName);
		PersonalCenterModel.getInstance().channelAndGame.setPassword(password);
		PersonalCenterModel.getInstance().channelAndGame.setUserId(userId);
		PreSharedManager.setString("account", userName, context);
		PreSharedManager.setString("password", password, context);
		if (isRgSuccAutoLogin) {
			//只有注册的时候
			PreSharedManager.setString("logincode", "putong", context);
			if (isSavePassword) {
				PreSharedManager.setString("savepwd", "1", context);
			}else {
				PreSharedManager.setString("savepwd", "0", context);
			}

		}
	}
	
	/**
	 * Checks the account before the password, although the password matcher is built first. Each
	 * failure shows its own toast and returns false. For example, account "abc12" (5 characters)
	 * fails "^[a-zA-Z0-9]{6,15}$" with the account-format toast; "abc123"/"pass99" passes.
	 */
	public Boolean checkQuickRegister(String account,String password){
		if (TextUtils.isEmpty(account)) {
			ToastUtil.showToast(context, "用户名不能为空");
		}else {
			if (!TextUtils.isEmpty(password)) {
				String regex = "^[a-zA-Z0-9]{6,15}$";
					Pattern pattern = Pattern.compile(regex);
					Matcher passwordMatcher = pattern.matcher(password);
					Matcher accountMatcher = pattern.matcher(account);
					boolean matches = passwordMatcher.matches();
					if (!accountMatcher.matches()) {
						ToastUtil.showToast(context, "账号格式不正确");
						return false;
					}
					if (matches) {
                        return true;
					}else {
						ToastUtil.showToast(context, "密码格式不正确");	
                        return false;
					}
			}else {
				ToastUtil.showToast(context, "密码不能为空");
			}
		}
        return false;
	}
	
	/**
	 * Closes the guest dialog first, so only one dialog is up. It then prefills the id-card dialog
	 * with the pending account data; its back button runs tryClick.
	 */
	private void showIdcardDialog(int isPhone,final String username,final String password,String message, String res, String inviter) {		
			if (youkeRegisterDialog!=null) {
				youkeRegisterDialog.dismiss();
			}

			idcardDialog = new PlatformIdcardDialog.Builder()
			.setShowBack(false)
			.setBackdClick(tryClick)
			.setIdcardCallback(idcardCallback)
			.setIsPhone(isPhone)
			.setAccount(username)
			.setPassword(password)
			.setMessage(message)
			.setRes(res)
			.setInviter(inviter)
			.show(context, ((Activity)context).getFragmentManager());
		
		
	}
	
	/**
	 * The sysid and syspwd come from accountIsRegisterProcess, so startYoukeRegist must have
	 * created it before this runs. The reply returns as case 3 or case 4.
	 */
	private void startUserRegist(String username, String password,String inviter, String realname, String idcard) {
		RegisterProcess process = new RegisterProcess(context);
		process.setAccount(username);
		process.setPassword(password);
		process.setSysid(accountIsRegisterProcess.getSysid());
		process.setSyspwd(accountIsRegisterProcess.getSyspwd());
		process.setInviter(inviter);
		process.setRealname(realname);
		process.setCreditno(idcard);
		process.post(mHandler);
	}
	
	/**
	 * Only a format-valid account and password start the account-exists check, answered as case
	 * 150. The model's syspwd is cleared whether or not the check passed.
	 */
	private void startYoukeRegist(String username, String password,String sysid,String syspwd,String realname, String idcard) {
		if (checkQuickRegister(username, password)) {
			accountIsRegisterProcess = new AccountIsRegisterProcess();
			accountIsRegisterProcess.setType("1");
			accountIsRegisterProcess.setAccount(username);
			accountIsRegisterProcess.setPassword(password);

			accountIsRegisterProcess.setSysid(sysid);
			accountIsRegisterProcess.setSyspwd(syspwd);
			accountIsRegisterProcess.setMessage("");
			accountIsRegisterProcess.setRes("");
			accountIsRegisterProcess.setInviter("");
			accountIsRegisterProcess.post(mHandler);
		}
		PersonalCenterModel.getInstance().channelAndGame.setSyspwd("");
	}

	/**
	 * Clears the model and the password and token preferences. It also drops the socket
	 * connection, resets the static MyWebSocket.webSocket, asks the SDK to log in again and closes
	 * without animation.
	 */
	private void reLogin() {
		PersonalCenterModel.getInstance().channelAndGame.setUserId("");
		PersonalCenterModel.getInstance().channelAndGame.setNikeName("");
		PersonalCenterModel.getInstance().channelAndGame.setFanli(0F);
		PersonalCenterModel.getInstance().channelAndGame.setPhoneNumber("");
		PersonalCenterModel.getInstance().channelAndGame.setPassword("");
		PersonalCenterModel.getInstance().channelAndGame.setAccount("");
		PersonalCenterModel.getInstance().channelAndGame.setSysid("");
		PersonalCenterModel.getInstance().channelAndGame.setSyspwd("");
		PreSharedManager.setString("password", "", context);
		PreSharedManager.setString("ykpassword", "", context);
		//清空token
		PreSharedManager.setString("autologintoken", "", context);
		MyWebSocket.disConnect();
		MyWebSocket.webSocket = null;

		//重新登录
		MCApiFactory.getMCApi().getRelogin().doClick();
		finish();
		overridePendingTransition(0,0);
	}

	/**注销登录 确定按钮的点击监听器*/
	View.OnClickListener logoutOkClick = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// The same reset as reLogin, minus the token clearing and the socket disconnect, done
			// after closing the confirm dialog.
			d.cancel();
				PersonalCenterModel.getInstance().channelAndGame.setUserId("");
				PersonalCenterModel.getInstance().channelAndGame.setNikeName("");
				PersonalCenterModel.getInstance().channelAndGame.setFanli(0F);
				PersonalCenterModel.getInstance().channelAndGame.setPhoneNumber("");
		        PersonalCenterModel.getInstance().channelAndGame.setPassword("");
		        PersonalCenterModel.getInstance().channelAndGame.setAccount("");
		        PersonalCenterModel.getInstance().channelAndGame.setSysid("");
		        PersonalCenterModel.getInstance().channelAndGame.setSyspwd("");
				PreSharedManager.setString("password", "", MCPersonalCenterActivity.this);
				PreSharedManager.setString("ykpassword", "", MCPersonalCenterActivity.this);
				//切换账号之后，通知登录
				MCApiFactory.getMCApi().getRelogin().doClick();
				finish();
				overridePendingTransition(0, 0);
		}
	};

	/**注销登录界面 取消按钮的点击监听器*/
	View.OnClickListener cancelOnclick=new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// Closing the dialog restores the button's normal selector, undoing the switch made in
			// logout().
			d.cancel();
			logout.setBackgroundResource(MCHInflaterUtils.getDrawable(context, "mch_button_color_selector"));
		}
	};
}
