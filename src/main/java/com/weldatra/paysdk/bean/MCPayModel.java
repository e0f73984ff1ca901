package com.weldatra.paysdk.bean;

import android.app.Activity;
import android.app.FragmentManager;
import android.content.Context;
import android.content.Intent;

import com.weldatra.paysdk.activity.ChoosePayActivity;
import com.weldatra.paysdk.entity.OrderInfo;
import com.weldatra.paysdk.payCallback;

/**
 * One payment: keeps the game's order and pay callback, opens the pay-method screen and hands the
 * order values to it (the screen reads this object through ApiCallback.getMyPay()).
 * The order's amount (OrderInfo.getAmount, 商品价格) is taken as whole yuan, as given.
 */
public class MCPayModel {

	private Context context;
	private OrderInfo orderInfo;
	private payCallback pck;

	public MCPayModel(Context context) {
		this.context = context;
	}

	/**
	 * 充值: keeps the order and the callback, then starts ChoosePayActivity. A Context that is not
	 * an Activity gets FLAG_ACTIVITY_NEW_TASK. The FragmentManager is not needed here.
	 */
	public void pay(OrderInfo orderInfo, payCallback pck, FragmentManager fragmentManager) {
		this.orderInfo = orderInfo;
		this.pck = pck;
		Intent intent = new Intent(context, ChoosePayActivity.class);
		if (!(context instanceof Activity)) {
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		}
		context.startActivity(intent);
	}

	public payCallback getPck() {
		return pck;
	}

	/**
	 * 商品价格 (元) as text, e.g. amount 6 gives "6".
	 */
	public String getGoodsPriceYuan() {
		return String.valueOf(orderInfo.getAmount());
	}

	/**
	 * 商品价格 (元) as a float.
	 */
	public float getFloatGoodsPriceYuan() {
		return orderInfo.getAmount();
	}

	public String getProductName() {
		return orderInfo.getProductName();
	}

	public String getProductDesc() {
		return orderInfo.getProductDesc();
	}

	/**
	 * 扩展信息, the same value as getExtend().
	 */
	public String getExtendInfo() {
		return orderInfo.getExtendInfo();
	}

	/**
	 * 扩展信息, the same value as getExtendInfo().
	 */
	public String getExtend() {
		return orderInfo.getExtendInfo();
	}

	public String getPlayerServer() {
		return orderInfo.getPlayer_server();
	}

	public String getPlayerRole() {
		return orderInfo.getPlayer_role();
	}

	public String getPlayerLevel() {
		return orderInfo.getPlayer_level();
	}

	/**
	 * The order's ex_no, as given.
	 */
	public String getEx_no() {
		return orderInfo.getEx_no();
	}
}
