package com.weldatra.paysdk.config;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.os.Build;
import android.provider.Settings;
import android.text.TextUtils;

import com.weldatra.paysdk.utils.MCLog;
import com.weldatra.paysdk.utils.NetUtil;
import com.weldatra.paysdk.utils.PreSharedManager;


import java.io.InputStream;
import java.util.ArrayList;
import java.util.Properties;
import java.util.UUID;

/**
 * SDK配置信息
 * <p>
 * One shared holder of the server addresses, the channel/game info given by the game, the device
 * info, the keys and the state the requests pass around. Every getter returns a non-null value.
 */
public class MCHConstant {

	private static final String TAG = "MCHConstant";
	/**
	 * Settings file in the assets; key ip_address holds host:port of the platform server.
	 */
	private static final String SETTING_FILE = "mch_setting.properties";
	private static final String KEY_IP_ADDRESS = "ip_address";
	/**
	 * Preference key of the install-wide id made by getMyUUID.
	 */
	private static final String KEY_UUID = "mch_uuid";
	/**
	 * PKCS#8 RSA private key (Base64) that decrypts the server's replies (RSAUtil.decrypt). The
	 * server holds the matching public key.
	 */
	private static final String PRIVATE_KEY = "MIICdgIBADANBgkqhkiG9w0BAQEFAASCAmAwggJcAgEAAoGBALlWGtW6xIY5N7XlcvA3ultJZqJVI54crNv9SJTkgSvDD09YiSq4pJrqycndNL5PCDAWYGDrj02TZyk0P9zkbsh1xZgEzwnRbQTIUDAvhN2Xihe5zXshc3k42nZWxa49NsNeewHBT5xXCMNwlJdBPQ5tAYaa+BHtKs2lxvQt2QR9AgMBAAECgYEAmgw4x9eyi8I5TSaHL6WSb1gGR/2uWjiJcV0InEGGICLEsfXsJSdOIjnvOat0sI4uRxICT+zbsuZHQ9dbEbaJYQlslYmISyZlNyECMeuuTaWS9kTQsLq7TfhKuO6SSGJX1oMuH7r0Tpm1Or6eQVV72RdYcMewMH216xU9JlcHkB0CQQDb6JbRIhoxx6Ik2yaTvOK67TNcv/FSfej/7sBjJw2OwhSPCKJZST2LxxdJD4faEZJ3gc39gGV4MS5Pj0G1KOsvAkEA18D4ztBkIKg2RM0u4HIUXLwKpIAvxaAu0O4S1l5UCbAHn3JvJ315Rqim8+F93PHwnZrdhTCKP8ryex9LUwVwEwJAPNrooYcmaJAuNrTOwCONOt1ZUVlslr9xMyIG62lrPw5GUi65fqvd9EhsETPTDG3AcoHhVz2o1tIFVs72CAQC0QJAPm88UPTjFMQ4uB48Q30fwVo1JjdmG6VoBtPuJZS0cv06p3yBCAd6UeU6Mvb86jQlMiZ/lixexWkgVFrQ/FxlewJAN1CoIF0N8BoVrYulXwHgOSFE8wBAbh1lUJ9uZTojNlgdVrwkfKsziOsvFhPgFJFeQ8zLFYHAAeNZCj8qemJN/A==";

	private static MCHConstant instance;

	/**
	 * Application context from setChannelInfo (or the first other call that brings a Context).
	 */
	private Context context;
	/**
	 * host:port of the server; null until read from the settings file or set by setIpAddress.
	 */
	private String ipAddress;

	// 渠道和游戏信息 (setChannelInfo)
	private String gameAppid = "";
	private String gameId = "";
	private String gameName = "";
	private String mchKey = "";
	private String payKey = "";
	private final String promoteId = "0";
	private final String promoteAccount = "0";
	private final String isTest = "0";
	private String version = "";
	private String gameVer = "";
	private String myUUID;

	// 运行时由服务器下发的地址和参数
	private String lunXunUrl = "";
	private String wowan = "";
	private String zhushouUrl = "";
	private String regProtocol = "";
	private String privacyProtocol = "";
	private String regToken = "";
	private String qqkey = "";

	// 网络信息 (IntegralWallDataModel); computed from the context while not set
	private String network;
	private String opflag;

	// 状态
	private String userId = "";
	private String outTradeNo = "";
	private String exOrderNumber = "";
	private String giftId = "";
	private boolean isZfbPay = false;
	private String qqNum = "";
	private String phoneNum = "";
	private String isRegister = "";
	private String payToken = "";
	private ArrayList<String> listAccount = new ArrayList<String>();
	private String floatOpen = "";

	// 开关 (12-character switch string of the public switch reply)
	private String sw = "";
	private String zc = "";
	private String zx = "";
	private String fl = "";
	private String ykUi = "";
	private String toutiao = "";
	private String gg = "";
	private String rz = "";
	private String shiwan = "";
	private String ykpay = "";
	private String xieyi = "";

	private MCHConstant() {
	}

	public static synchronized MCHConstant getInstance() {
		if (instance == null) {
			instance = new MCHConstant();
		}
		return instance;
	}

	/**
	 * 设置渠道信息
	 * <p>
	 * Mapping: appId -> getGameAppid, gameId -> getGameId (haveReadGameInfo is true once it is
	 * non-empty), peName -> getGameName, gamekey -> getMCHKEY (sign key of the H5 URLs), payKey is
	 * kept (no reader), qqGroupKey -> getQqkey (until setQqkey replaces it). custom is not read.
	 * promote_id, promote_account and is_test are "0". getVersion is the
	 * versionCode and getGame_ver the versionName of the Context's package.
	 */
	public void setChannelInfo(String appId, String gameId, String peName,
			String gamekey, String payKey, String qqGroupKey, String custom,
			Context con) {
		rememberContext(con);
		this.gameAppid = notNull(appId);
		this.gameId = notNull(gameId);
		this.gameName = notNull(peName);
		this.mchKey = notNull(gamekey);
		this.payKey = notNull(payKey);
		this.qqkey = notNull(qqGroupKey);
		readPackageVersion();
		MCLog.e(TAG, "fun#setChannelInfo game_id = " + this.gameId
				+ ", game_name = " + this.gameName + ", promote_id = "
				+ promoteId + ", promote_account = " + promoteAccount);
	}

	/**
	 * True once setChannelInfo gave a game id.
	 */
	public boolean haveReadGameInfo() {
		return !TextUtils.isEmpty(gameId);
	}

	private void readPackageVersion() {
		if (context == null) {
			return;
		}
		try {
			PackageInfo info = context.getPackageManager().getPackageInfo(
					context.getPackageName(), 0);
			version = String.valueOf(info.versionCode);
			gameVer = notNull(info.versionName);
		} catch (Exception e) {
			MCLog.e(TAG, "fun#readPackageVersion " + e);
		}
	}

	private synchronized void rememberContext(Context con) {
		if (con == null) {
			return;
		}
		Context app = con.getApplicationContext();
		context = app != null ? app : con;
	}

	private static String notNull(String value) {
		return value == null ? "" : value;
	}

	// ---------------------------------------------------------------- 服务器地址

	/**
	 * host:port of the platform server. While none was set, it is read from the settings file
	 * through the known Context; "" when neither is there.
	 */
	public synchronized String getIpAddress() {
		if (ipAddress == null && context != null) {
			InputStream in = null;
			try {
				in = context.getAssets().open(SETTING_FILE);
				Properties properties = new Properties();
				properties.load(in);
				String value = properties.getProperty(KEY_IP_ADDRESS);
				if (!TextUtils.isEmpty(value)) {
					ipAddress = value.trim();
				}
			} catch (Exception e) {
				MCLog.e(TAG, "fun#getIpAddress " + SETTING_FILE + " not read: " + e);
			} finally {
				if (in != null) {
					try {
						in.close();
					} catch (Exception e) {
						// ignored
					}
				}
			}
		}
		return ipAddress == null ? "" : ipAddress;
	}

	public synchronized void setIpAddress(String ipAddress) {
		this.ipAddress = ipAddress;
	}

	/**
	 * Every server URL is built at call time, so a new address takes effect at once.
	 */
	private String url(String name) {
		return "http://" + getIpAddress() + "/" + name;
	}

	public String getAccountIsRegisterUrl() {
		return url("AccountIsRegisterUrl");
	}

	public String getAliLoginAutoUrl() {
		return url("AliLoginAutoUrl");
	}

	public String getAliLoginUrl() {
		return url("AliLoginUrl");
	}

	public String getCenterAdUrl() {
		return url("CenterAdUrl");
	}

	public String getChangeUrl() {
		return url("ChangeUrl");
	}

	public String getCheckCurrentStatusUrl() {
		return url("CheckCurrentStatusUrl");
	}

	public String getCheckIdcardsUrl() {
		return url("CheckIdcardsUrl");
	}

	public String getCheckPayUrl() {
		return url("CheckPayUrl");
	}

	public String getDownloadUrl() {
		return url("DownloadUrl");
	}

	public String getErWeiMaUrl() {
		return url("ErWeiMaUrl");
	}

	public String getExitUrl() {
		return url("ExitUrl");
	}

	public String getForgmentPasswordUrl() {
		return url("ForgmentPasswordUrl");
	}

	public String getGamePay() {
		return url("GamePay");
	}

	public String getGiftGetUrl() {
		return url("GiftGetUrl");
	}

	public String getGiftH5Url() {
		return url("GiftH5Url");
	}

	public String getGiftsUrl() {
		return url("GiftsUrl");
	}

	public String getGonggao() {
		return url("Gonggao");
	}

	public String getGonglue() {
		return url("Gonglue");
	}

	public String getHuoDongH5() {
		// The page path names the page: HfiveWebActivity titles "front/activity" 活动.
		return url("front/activity/HuoDongH5");
	}

	public String getIdcard() {
		return url("Idcard");
	}

	public String getIntegralWallDataUrl() {
		return url("IntegralWallDataUrl");
	}

	public String getJdOrderUrl() {
		return url("JdOrderUrl");
	}

	public String getKaQuanUrl() {
		return url("KaQuanUrl");
	}

	public String getKaquanH5Url() {
		return url("KaquanH5Url");
	}

	public String getKefuUrl() {
		// HfiveWebActivity titles "h5/service" 客服中心.
		return url("h5/service/KefuUrl");
	}

	public String getLoginRecord() {
		return url("LoginRecord");
	}

	public String getLoginUrl() {
		return url("LoginUrl");
	}

	public String getMessageUrl() {
		return url("MessageUrl");
	}

	public String getMyBoxUrl() {
		return url("MyBoxUrl");
	}

	public String getOldUserInfoUrl() {
		return url("OldUserInfoUrl");
	}

	public String getOnlineTimeUrl() {
		return url("OnlineTimeUrl");
	}

	public String getPay_switchurl() {
		return url("Pay_switchurl");
	}

	public String getPhoneCodeValicationUrl() {
		return url("PhoneCodeValicationUrl");
	}

	public String getPhoneVerUrl() {
		return url("PhoneVerUrl");
	}

	public String getPlatformUserPhoneRegisterUrl() {
		return url("PlatformUserPhoneRegisterUrl");
	}

	public String getPTBPayUrl() {
		return url("PTBPayUrl");
	}

	public String getPublic_switchurl() {
		return url("Public_switchurl");
	}

	public String getQqGroupUrl() {
		return url("QqGroupUrl");
	}

	public String getQwZhushouUrl() {
		return url("QwZhushouUrl");
	}

	public String getRegisterUrl() {
		return url("RegisterUrl");
	}

	public String getRoleCollUrl() {
		return url("RoleCollUrl");
	}

	public String getShiMing() {
		return url("ShiMing");
	}

	public String getUpdateUserInfoUrl() {
		return url("UpdateUserInfoUrl");
	}

	public String getVerificationCodeUrl() {
		return url("VerificationCodeUrl");
	}

	public String getWFTOrderInfoUrl() {
		return url("WFTOrderInfoUrl");
	}

	public String getWftWebVerificationUrl() {
		return url("WftWebVerificationUrl");
	}

	public String getWxAppOrderInfoUrl() {
		return url("WxAppOrderInfoUrl");
	}

	public String getWxErWeiMaUrl() {
		return url("WxErWeiMaUrl");
	}

	public String getYinLianPayUrl() {
		return url("YinLianPayUrl");
	}

	public String getYoukeLoginUrl() {
		return url("YoukeLoginUrl");
	}

	public String getYzmLoginUrl() {
		return url("YzmLoginUrl");
	}

	public String getZfbOrderInfoUrl() {
		return url("ZfbOrderInfoUrl");
	}

	public String getZfbtwoOrderInfoUrl() {
		return url("ZfbtwoOrderInfoUrl");
	}

	// ------------------------------------------ 由服务器下发的地址 (initially "")

	public String getLunXunUrl() {
		return lunXunUrl;
	}

	public void setLunXunUrl(String lunXunUrl) {
		this.lunXunUrl = notNull(lunXunUrl);
	}

	public String getWowan() {
		return wowan;
	}

	public void setWowan(String wowan) {
		this.wowan = notNull(wowan);
	}

	public String getZhushouUrl() {
		return zhushouUrl;
	}

	public void setZhushouUrl(String zhushouUrl) {
		this.zhushouUrl = notNull(zhushouUrl);
	}

	public String getReg_protocol() {
		return regProtocol;
	}

	public void setReg_protocol(String regProtocol) {
		this.regProtocol = notNull(regProtocol);
	}

	public String getPrivacy_protocol() {
		return privacyProtocol;
	}

	public void setPrivacy_protocol(String privacyProtocol) {
		this.privacyProtocol = notNull(privacyProtocol);
	}

	public String getReg_token() {
		return regToken;
	}

	public void setReg_token(String regToken) {
		this.regToken = notNull(regToken);
	}

	public String getQqkey() {
		return qqkey;
	}

	public void setQqkey(String qqkey) {
		this.qqkey = notNull(qqkey);
	}

	// ---------------------------------------------------------------- 渠道和游戏信息

	public String getGameAppid() {
		return gameAppid;
	}

	public String getGameId() {
		return gameId;
	}

	public String getGameName() {
		return gameName;
	}

	public String getPromoteId() {
		return promoteId;
	}

	public String getPromoteAccount() {
		return promoteAccount;
	}

	public String getIsTest() {
		return isTest;
	}

	/**
	 * versionCode of the game's package ("" before setChannelInfo).
	 */
	public String getVersion() {
		return version;
	}

	/**
	 * versionName of the game's package ("" before setChannelInfo).
	 */
	public String getGame_ver() {
		return gameVer;
	}

	/**
	 * Sign key of the H5 URLs (gamekey of setChannelInfo).
	 */
	public String getMCHKEY() {
		return mchKey;
	}

	public String getPrivateKey() {
		return PRIVATE_KEY;
	}

	// ---------------------------------------------------------------- 设备信息

	/**
	 * An id of this install: a random UUID kept in the preferences once a Context is known
	 * (before that, kept in memory only).
	 */
	public synchronized String getMyUUID() {
		if (context != null) {
			String saved = PreSharedManager.getString(KEY_UUID, context);
			if (!TextUtils.isEmpty(saved)) {
				myUUID = saved;
			} else {
				if (myUUID == null) {
					myUUID = UUID.randomUUID().toString();
				}
				PreSharedManager.setString(KEY_UUID, myUUID, context);
			}
		} else if (myUUID == null) {
			myUUID = UUID.randomUUID().toString();
		}
		return myUUID;
	}

	/**
	 * Settings.Secure.ANDROID_ID, "" when unknown.
	 */
	public String getAndroidId() {
		Context con = context;
		if (con == null) {
			return "";
		}
		try {
			String id = Settings.Secure.getString(con.getContentResolver(),
					Settings.Secure.ANDROID_ID);
			return id == null ? "" : id;
		} catch (Exception e) {
			return "";
		}
	}

	/**
	 * The device id sent as imei. The IMEI itself is permission-protected, so this is the
	 * ANDROID_ID, or getMyUUID when there is none.
	 */
	public String getImei() {
		String id = getAndroidId();
		return TextUtils.isEmpty(id) ? getMyUUID() : id;
	}

	/**
	 * Same value as getImei.
	 */
	public String getTrueImeiId() {
		return getImei();
	}

	/**
	 * Same value as getImei; the Context is remembered if none is known yet.
	 */
	public String getIMEI(Context con) {
		if (context == null) {
			rememberContext(con);
		}
		return getImei();
	}

	/**
	 * Advertising id: not available without Google Play services, so "".
	 */
	public String getAdid() {
		return "";
	}

	/**
	 * Same as getAdid.
	 */
	public String getTrueGPSAdid() {
		return getAdid();
	}

	/**
	 * Build.MODEL.
	 */
	public String getDevice_type() {
		return notNull(Build.MODEL);
	}

	/**
	 * Build.VERSION.RELEASE.
	 */
	public String getOs_version() {
		return notNull(Build.VERSION.RELEASE);
	}

	/**
	 * e.g. "Android 15 (API 35)".
	 */
	public String getOsdesc() {
		return "Android " + notNull(Build.VERSION.RELEASE) + " (API "
				+ Build.VERSION.SDK_INT + ")";
	}

	/**
	 * Network type as set by setNetwork, else read from the known Context ("" when unknown).
	 */
	public String getNetwork() {
		if (network != null) {
			return network;
		}
		return context == null ? "" : NetUtil.getCurrentNetworkType(context);
	}

	public void setNetwork(String network) {
		this.network = network;
	}

	/**
	 * Operator as set by setOpflag, else read from the known Context ("" when unknown).
	 */
	public String getOpflag() {
		if (opflag != null) {
			return opflag;
		}
		return context == null ? "" : NetUtil.getProvider(context);
	}

	public void setOpflag(String opflag) {
		this.opflag = opflag;
	}

	// ---------------------------------------------------------------- 状态

	/**
	 * "" until a login reply gives one.
	 */
	public String getUserId() {
		return userId;
	}

	public void setUserID(String userId) {
		this.userId = notNull(userId);
	}

	public String getOut_trade_no() {
		return outTradeNo;
	}

	public void setOut_trade_no(String outTradeNo) {
		this.outTradeNo = notNull(outTradeNo);
	}

	public String getEx_order_number() {
		return exOrderNumber;
	}

	public void setEx_order_number(String exOrderNumber) {
		this.exOrderNumber = notNull(exOrderNumber);
	}

	public String getGiftId() {
		return giftId;
	}

	public void setGiftId(String giftId) {
		this.giftId = notNull(giftId);
	}

	public boolean getIsZfbPay() {
		return isZfbPay;
	}

	public void setIsZfbPay(boolean isZfbPay) {
		this.isZfbPay = isZfbPay;
	}

	public String getQqNum() {
		return qqNum;
	}

	public void setQqNum(String qqNum) {
		this.qqNum = notNull(qqNum);
	}

	public String getPhoneNum() {
		return phoneNum;
	}

	public void setPhoneNum(String phoneNum) {
		this.phoneNum = notNull(phoneNum);
	}

	public void setIs_register(String isRegister) {
		this.isRegister = notNull(isRegister);
	}

	public void setPay_token(String payToken) {
		this.payToken = notNull(payToken);
	}

	public ArrayList<String> getListAccount() {
		return listAccount;
	}

	public void setListAccount(ArrayList<String> listAccount) {
		this.listAccount = listAccount == null ? new ArrayList<String>()
				: listAccount;
	}

	/**
	 * "1" once the float was closed by its own button (MySensorEventListener shows it again).
	 */
	public String getFloatOpen() {
		return floatOpen;
	}

	public void setFloatOpen(String floatOpen) {
		this.floatOpen = notNull(floatOpen);
	}

	// ------------------------------------------------- 开关 ("" until the reply arrives)

	public void setSw(String sw) {
		this.sw = notNull(sw);
	}

	public void setZc(String zc) {
		this.zc = notNull(zc);
	}

	public void setZx(String zx) {
		this.zx = notNull(zx);
	}

	public void setFl(String fl) {
		this.fl = notNull(fl);
	}

	public String getYkUi() {
		return ykUi;
	}

	public void setYkUi(String ykUi) {
		this.ykUi = notNull(ykUi);
	}

	public void setToutiao(String toutiao) {
		this.toutiao = notNull(toutiao);
	}

	public String getGg() {
		return gg;
	}

	public void setGg(String gg) {
		this.gg = notNull(gg);
	}

	public String getRz() {
		return rz;
	}

	public void setRz(String rz) {
		this.rz = notNull(rz);
	}

	public String getShiwan() {
		return shiwan;
	}

	public void setShiwan(String shiwan) {
		this.shiwan = notNull(shiwan);
	}

	public String getYkpay() {
		return ykpay;
	}

	public void setYkpay(String ykpay) {
		this.ykpay = notNull(ykpay);
	}

	public String getXieyi() {
		return xieyi;
	}

	public void setXieyi(String xieyi) {
		this.xieyi = notNull(xieyi);
	}
}
