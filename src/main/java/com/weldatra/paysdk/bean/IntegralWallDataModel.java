/*
 * Posts start-up and status requests and turns their replies, all delivered on one handler, into
 * state on the MCHConstant singleton. integralWallDataPost first stores the current network type
 * and provider, then posts. A 73 reply carries a switch string that initPublicSwitch decodes into
 * flags. A 163 reply sets the TeaAgent user ID. A 164 reply retries the post once after switching
 * to a fixed backup address. statusPost uses the same handler, so its replies go through the same
 * switch.
 */
package com.weldatra.paysdk.bean;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import com.weldatra.paysdk.config.MCHConstant;
import com.weldatra.paysdk.http.process.CheckCurrentStatusProcess;
import com.weldatra.paysdk.http.process.IntegralWallDataProcess;
import com.weldatra.paysdk.utils.NetUtil;
import com.weldatra.paysdk.utils.ToastUtil;
import com.ss.android.common.applog.TeaAgent;

public class IntegralWallDataModel {
	
	protected static final String TAG = "IntegralWallDataModel";
	private Context mContext;

	
	public IntegralWallDataModel(Context mContext){
		this.mContext=mContext;
	}
	
	/**
	 * 提交积分墙数据
	 */
	public void integralWallDataPost(){
		MCHConstant.getInstance().setNetwork(NetUtil.getCurrentNetworkType(mContext));
		MCHConstant.getInstance().setOpflag(NetUtil.getProvider(mContext));
		new IntegralWallDataProcess().post(handler);
	}
	
	
	/**
	 * 检查当前状态
	 */
	public void statusPost(){
		new CheckCurrentStatusProcess().post(handler);
	}
	
	public Handler handler = new Handler(){
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 73:
				String switches=(String)msg.obj;
				initPublicSwitch(switches);
				break;
			case 68:	//展示出错信息
				// Unlike case 73, this branch calls toString() on msg.obj, so it needs a non-null
				// obj.
				ToastUtil.showToast(mContext,  msg.obj.toString());
				break;
			case 163:
				TeaAgent.setUserUniqueID(MCHConstant.getInstance().getTrueImeiId());
				Log.i("ym", "INIT_SUCCESS");
				break;
			case 164:	//失败时切换到备用地址重试一次
				// If the address already equals the backup, a toast is shown instead of retrying,
				// so a second failure cannot loop. Otherwise the address is switched and the post
				// repeated, which can produce at most one more 164.
				if (MCHConstant.getInstance().getIpAddress().equals("api.sdk.example/newapi.php")) {
                    ToastUtil.showToast(mContext, "网络异常,请稍后再试");
				} else {
					MCHConstant.getInstance().setIpAddress("api.sdk.example/newapi.php");
					integralWallDataPost();
				}
				Log.i("ym", "INIT_FAIL");
				break;
			default:
				break;
			} 
		};
	}; 
	/**
	 * 初始化开关
	 *
	 */
	private void initPublicSwitch(String switches) {
		// Empty or null switches leave every flag unchanged; a non-empty string shorter than 12
		// characters is padded with "0", so the flags it lacks read as off.
		if (!TextUtils.isEmpty(switches)) {
			// Strings longer than 12 characters are cut to their first 12. For example, "1011"
			// becomes "101100000000", which sets sw, zc and zx to "1" and every later flag to "0".
			String s = (switches + "000000000000").substring(0, 12);
			if("1".equals(s.substring(0, 1))){//总开关
				MCHConstant.getInstance().setSw("1");
			}else {
				MCHConstant.getInstance().setSw("0");
			}
			if("1".equals(s.substring(2, 3))){
				MCHConstant.getInstance().setZc("1");
			}else {
				MCHConstant.getInstance().setZc("0");
			}
			if("1".equals(s.substring(3, 4))){
				MCHConstant.getInstance().setZx("1");
			}else {
				MCHConstant.getInstance().setZx("0");
			}
			if("1".equals(s.substring(4, 5))){//浮窗
				MCHConstant.getInstance().setFl("1");
			}else {
				MCHConstant.getInstance().setFl("0");
			}
			if("1".equals(s.substring(5, 6))){
				MCHConstant.getInstance().setYkUi("1");
			}else {
				MCHConstant.getInstance().setYkUi("0");
			}
			if("1".equals(s.substring(6, 7))){//头条
				MCHConstant.getInstance().setToutiao("1");
			}else {
				MCHConstant.getInstance().setToutiao("0");
			}
			if("1".equals(s.substring(7, 8))){//公告
				MCHConstant.getInstance().setGg("1");
			}else {
				MCHConstant.getInstance().setGg("0");
			}
			if("1".equals(s.substring(8, 9))){//实名认证开关
				MCHConstant.getInstance().setRz("1");
			}else {
				MCHConstant.getInstance().setRz("0");
			}
			if("1".equals(s.substring(9, 10))){//试玩
				MCHConstant.getInstance().setShiwan("1");
			}else {
				MCHConstant.getInstance().setShiwan("0");
			}
			if("1".equals(s.substring(10, 11))){//支付
				MCHConstant.getInstance().setYkpay("1");
			}else {
				MCHConstant.getInstance().setYkpay("0");
			}
			// s always has exactly 12 characters, so this reads just the final character.
			if("1".equals(s.substring(11))){//通讯协议
				MCHConstant.getInstance().setXieyi("1");
			}else {
				MCHConstant.getInstance().setXieyi("0");
			}
		}
	}
}
