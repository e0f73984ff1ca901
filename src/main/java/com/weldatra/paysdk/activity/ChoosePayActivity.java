/*
 * Lets the user pick a payment channel for the pending in-game order, places the order through
 * that channel, and reports the outcome to the host through
 * ApiCallback.getMyPay().getPck().callback: 0 for cancel or failure, 1 for success, 2 when a
 * payment starts. onCreate only shows a progress dialog and posts a PaySwitchProcess; the layout
 * is inflated later, when cpHandler receives message 69 with the channel switches, the user rank
 * and the coupons. Every network process posts its reply to cpHandler, whose message codes drive
 * the dialogs, the tracking events, the child pages and order verification. Child pages report
 * back through onActivityResult, which verifies the order number and then asks for the switches
 * again, rebuilding the screen. Choosing a coupon updates the shared fields isUseKaQuan, kaQuanId,
 * cute and resultPrice, which the order builders and the PTB balance check read.
 */
package com.weldatra.paysdk.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.weldatra.paysdk.ApiCallback;
import com.weldatra.paysdk.MCApiFactory;
import com.weldatra.paysdk.adapter.MCPayKaQuanAdapter;
import com.weldatra.paysdk.bean.PersonalCenterModel;
import com.weldatra.paysdk.bean.UserReLogin;
import com.weldatra.paysdk.callback.PlatformIdcardCallBack;
import com.weldatra.paysdk.callback.PlatformYoukeRegisterCallBack;
import com.weldatra.paysdk.callback.SelectPTBTypeCallback;
import com.weldatra.paysdk.callback.WXPayCallback;
import com.weldatra.paysdk.config.MCHConstant;
import com.weldatra.paysdk.dialog.DialogUtil;
import com.weldatra.paysdk.dialog.MCTipDialog;
import com.weldatra.paysdk.dialog.PlatformIdcardDialog;
import com.weldatra.paysdk.dialog.PlatformYoukeRegisterDialog;
import com.weldatra.paysdk.dialog.PlatformZhifuYoukeDialog;
import com.weldatra.paysdk.dialog.SelectPTBTypeDialog;
import com.weldatra.paysdk.entity.PTBPayResult;
import com.weldatra.paysdk.entity.PayResult;
import com.weldatra.paysdk.entity.PaySwitchInfo;
import com.weldatra.paysdk.entity.PaySwitchInfo.Data;
import com.weldatra.paysdk.entity.UserPTBInfo;
import com.weldatra.paysdk.entity.UserRegister;
import com.weldatra.paysdk.entity.WFTOrderInfoEntity;
import com.weldatra.paysdk.entity.ZFBVerificationResult;
import com.weldatra.paysdk.http.process.IdcardProcess;
import com.weldatra.paysdk.http.process.JDWapOrderInfoProcess;
import com.weldatra.paysdk.http.process.PTBPayProcess;
import com.weldatra.paysdk.http.process.PaySwitchProcess;
import com.weldatra.paysdk.http.process.RegisterProcess;
import com.weldatra.paysdk.http.process.SaoMaOrderInfoProcess;
import com.weldatra.paysdk.http.process.ShiMingProcess;
import com.weldatra.paysdk.http.process.WFTOrderInfoProcess;
import com.weldatra.paysdk.http.process.WFTWebVerifyPayProcess;
import com.weldatra.paysdk.http.process.WXAppOrderInfoProcess;
import com.weldatra.paysdk.http.process.YLOrderInfoProcess;
import com.weldatra.paysdk.http.process.ZFBWapOrderInfoProcess;
import com.weldatra.paysdk.http.process.ZFBWapTwoOrderInfoProcess;
import com.weldatra.paysdk.http.process.ZFBWapVerifyPayProcess;
import com.weldatra.paysdk.socket.MyWebSocket;
import com.weldatra.paysdk.utils.MCHInflaterUtils;
import com.weldatra.paysdk.utils.MCLog;
import com.weldatra.paysdk.utils.MCMoneyUtils;
import com.weldatra.paysdk.utils.NetUtil;
import com.weldatra.paysdk.utils.PaykeyUtil;
import com.weldatra.paysdk.utils.PreSharedManager;
import com.weldatra.paysdk.utils.ToastUtil;
import com.reyun.tracking.sdk.Tracking;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

@SuppressLint("NewApi")
public class ChoosePayActivity extends Activity {
    /**
     * Preference key whose stored value "youke" marks a guest login. For a guest the coupon row is
     * hidden, and case 1130 shows the pay tip instead of the real-name dialog.
     */
    private static final String LOGIN_CODE = "logincode";
    private final static String TAG = "ChoosePayActivity";
    /**
     * Request code for the WFTWebActivity opened by case 34. onActivityResult verifies with the
     * returned "num" extra when the result code is WFTWebActivity.RESULT_NUM, and with
     * MCHConstant's out_trade_no for any other result code.
     */
    protected static final int FORORDERNUM = 111;
    /**
     * Request code for the ZFBWapActivity opened by cases 71 and 87. A RESULT_NUM result is
     * verified through ZFBWapVerifyPayProcess with the returned "num". Any other result goes
     * through WFTWebVerifyPayProcess with out_trade_no.
     */
    protected static final int ZFBFORORDERNUM = 222;
    /**
     * Request code shared by the WFTWebActivity from case 129 and the JdWapActivity from case 84.
     * onActivityResult ignores the result code for it and always verifies MCHConstant's
     * out_trade_no.
     */
    protected static final int YLFORORDERNUM = 333;
    /**
     * Order number that verificationOrderInfo sends for checking. It is written by
     * handlerZfbPayResult and by each verifying branch of onActivityResult, and stays empty until
     * one of them runs.
     */
    private String mcTradeNo = "";// 此笔支付的唯一订单号
    RadioButton radioWX;
    RadioButton radioWXAPP;
    RadioButton radioZFB;
    RadioButton radioPTB;
    RadioButton radioZFBWAP;
    RadioButton radioYL;
    RadioButton radioJD;
    RadioButton radioZFBSM;
    RadioButton radioZFBWebSM;
    RadioButton radioWXSM;
    /**
     * "2" makes case 87 treat its reply as a scan-code URL; the ZFBSM and WXSM branches of
     * paySelect set it. "1" makes case 87 open the reply as an H5 page; the ZFBWebSM branch sets
     * it. The other branches leave it unchanged.
     */
    private String isWeb = "1";
    Button buttonCancle;
    Button buttonPay;
    Button btnPtbPay;
    String payCode;
    /**
     * zfbSmPayProcess sets this to 1 and wxSmPayProcess sets it to 2. Case 87 reads it only to
     * choose the "zfbpay" or "weixinpay" label for the payment-start tracking event.
     */
    private int paytype = 0;
    /**
     * Real-name dialog built by showRenZheng. Case 103 cancels it without a null check. This holds
     * because only the confirm button of that dialog posts the ShiMingProcess that answers with
     * 103.
     */
    private Dialog d;
    /**
     * Balance formatted to two decimals by handlerPtbInfo. selectPtbTypeCallback parses it back
     * when it checks whether the balance covers the price.
     */
    private String userPtbMoney = "";
    /**
     * Fanli formatted to two decimals by handlerPtbInfo and added to the balance in the
     * affordability check.
     */
    private String fanli = "";
    MCTipDialog ptbInfoDialog;
    MCTipDialog wxTipDialog;
    MCTipDialog zfbTipDialog;
    MCTipDialog zfbWTipDialog;
    PlatformYoukeRegisterDialog youkeRegisterDialog;
    /**
     * Registration reply held from case 3 until registerSuccess(...) finally consumes it. That
     * happens directly in case 3, after identity success in case 132, or when the identity dialog
     * is skipped through tryClick.
     */
    UserRegister registerSuccess;// 游客注册成功
    PlatformIdcardDialog idcardDialog;
    PlatformZhifuYoukeDialog zhifuYoukeDialog;
    MCTipDialog ptbTipDialog;

    private ProgressDialog progressDialog;
    private TextView kaQuanContent;
    private ListView kaQuanListView;
    private LinearLayout kaQuanlayout;
    private List<Data> kaQuanList;
    private RelativeLayout yuanJiaRl;
    private RelativeLayout kaQuanRl;
    private TextView yuanJia;
    private TextView jiaGe;
    private Context context;
    /**
     * True while a coupon is applied. Each order builder then sends kaQuanId, and the PTB
     * affordability check takes cute off the price. Wherever it is set true, cute and kaQuanId are
     * taken from the same coupon, so cute parses as a number whenever this flag is set.
     */
    private boolean isUseKaQuan;
    private boolean mShowing;
    /**
     * Threshold of the applied coupon, as the server sent it. It is stored alongside cute but only
     * shown in the coupon label.
     */
    private String upTo = "";
    /**
     * Deduction of the applied coupon, as a string. It is cleared to "" when no coupons exist, and
     * it is only parsed while isUseKaQuan is true.
     */
    private String cute = "";
    /**
     * Price shown to the user after any coupon is applied. Tracking events, the PTB dialog and the
     * scan-code page read it, while order requests still send the undiscounted getGoodsPriceYuan
     * plus the coupon id. The field initialiser runs when the activity object is built, so
     * ApiCallback.getMyPay() must already hold the order. A free order is stored as "0", which
     * forces the PTB channel.
     */
    private String resultPrice = ApiCallback.getMyPay().getGoodsPriceYuan();
    /**
     * Coupon id sent with every order while isUseKaQuan is true. It is set from the first coupon
     * in case 69, or from the row picked in the popup.
     */
    private String kaQuanId = "";
    /**
     * Set true only by case 1130. While it is false, showRenZheng shows nothing.
     */
    private Boolean rz = false;
    private PopupWindow mPopup;
    /**
     * User rank parsed from the switch reply. Below 3 the coupon row is hidden and the coupon list
     * is emptied.
     */
    private int userRank = -1;
    /**
     * Extras stored by case 86 and copied into the JdWapActivity intent by case 84. Case 84
     * therefore expects message 86 to have arrived first.
     */
    Bundle mBundle;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = this;
        // A window feature must be requested before any content view is set. Here the content view
        // is only set much later, in case 69.
        ChoosePayActivity.this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Non-cancellable dialog that blocks the empty window until case 69, 70 or 1130 cancels
        // it.
        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage("正在加载");
        progressDialog.setCancelable(false);
        progressDialog.show();
        // The switch request carries the undiscounted price. Reply 69 builds the screen, 70 shows
        // an error and finishes, and 1130 asks for real-name verification.
        PaySwitchProcess process = new PaySwitchProcess();
        process.setPay_amount(ApiCallback.getMyPay().getGoodsPriceYuan());
        process.post(cpHandler);
    }

    /**
     * Binds every view of activity_mch_choose_pay and attaches the listeners. Case 69 calls it
     * after each setContentView, and onActivityResult always asks for the switches again, so it
     * also runs after every child page returns. Each call rebinds the fields to the newly inflated
     * views and enables buttonPay again.
     */
    private void initView() {
        RadioGroup rg = (RadioGroup) findViewById(DialogUtil.getIdByName(ChoosePayActivity.this.getApplication(),
                "id", "rg_pay_type"));
        yuanJia = (TextView) findViewById(MCHInflaterUtils.getControl(context, "qw_pay_yuanjia"));
        yuanJiaRl = (RelativeLayout) findViewById(MCHInflaterUtils.getControl(context, "qw_pay_yuanjia_rl"));
        kaQuanRl = (RelativeLayout) findViewById(MCHInflaterUtils.getControl(context, "qw_pay_kaquan_rl"));
        //  游客不显示卡券
        String loginCode = PreSharedManager.getString(LOGIN_CODE, context);
        // Hides the coupon row for guests. Case 69 repeats this check after it may have made the
        // row visible again.
        if (loginCode.equals("youke")) {
            kaQuanRl.setVisibility(View.GONE);
        }
        //优惠券选项
        choosekaQuan = (ImageView) findViewById(MCHInflaterUtils.getControl(ChoosePayActivity.this, "qw_pay_kaquanlist"));
        // With no coupons this only shows a toast. Otherwise each click builds a fresh popup
        // through initPopup and drops it 2 pixels below kaQuanlayout. kaQuanlayout is assigned a
        // few lines later, which is fine because it is read only when the icon is clicked.
        choosekaQuan.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (kaQuanList == null || kaQuanList.size() == 0) {
                    Toast.makeText(context, "亲，无可用卡券", Toast.LENGTH_SHORT).show();
                } else {
                    initPopup();
                    // 显示为下拉框样式
                    mPopup.showAsDropDown(kaQuanlayout, 0, 2);
                }
            }
        });
        kaQuanContent = (TextView) findViewById(MCHInflaterUtils.getControl(context, "qw_pay_kaquan_content"));
        kaQuanlayout = (LinearLayout) findViewById(MCHInflaterUtils.getControl(context, "qw_pay_kaquanll"));
        radioWX = (RadioButton) findViewById(DialogUtil.getIdByName(ChoosePayActivity.this.getApplication(),
                "id", "rb_mc_wx_pay"));
        radioWXAPP = (RadioButton) findViewById(DialogUtil.getIdByName(ChoosePayActivity.this.getApplication(),
                "id", "rb_mc_wx_pay_app"));
        radioZFB = (RadioButton) findViewById(DialogUtil.getIdByName(ChoosePayActivity.this.getApplication(),
                "id", "rb_mc_zfb_pay"));
        radioPTB = (RadioButton) findViewById(DialogUtil.getIdByName(ChoosePayActivity.this.getApplication(),
                "id", "rb_mc_ptb_pay"));
        // Puts the cached balance from PersonalCenterModel, as stored, into the PTB option label.
        if (radioPTB != null) {
            String userPtb = PersonalCenterModel.getInstance().getUserPtb();
            radioPTB.setText("(余额:" + userPtb + ")");
        }
        radioZFBWAP = (RadioButton) findViewById(DialogUtil.getIdByName(ChoosePayActivity.this.getApplication(),
                "id", "rb_mc_zfbwap_pay"));
        radioYL = (RadioButton) findViewById(DialogUtil.getIdByName(ChoosePayActivity.this.getApplication(), "id",
                "rb_mc_yinlian_pay"));
        radioJD = (RadioButton) findViewById(DialogUtil.getIdByName(ChoosePayActivity.this.getApplication(), "id",
                "rb_mc_jdwap_pay"));
        radioZFBSM = (RadioButton) findViewById(DialogUtil.getIdByName(ChoosePayActivity.this.getApplication(),
                "id", "rb_mc_zfbwap_pay_saoma"));
        radioZFBWebSM = (RadioButton) findViewById(DialogUtil.getIdByName(ChoosePayActivity.this.getApplication(),
                "id", "rb_mc_zfbwap_pay_websaoma"));
        radioWXSM = (RadioButton) findViewById(DialogUtil.getIdByName(ChoosePayActivity.this.getApplication(),
                "id", "rb_mc_wx_pay_saoma"));

        // The listener reads buttonPay and btnPtbPay, which are found below. It only runs when a
        // check changes, and the first programmatic setChecked happens in case 69 after initView
        // returns.
        rg.setOnCheckedChangeListener(payTypeChangeListener);
        buttonPay = (Button) findViewById(DialogUtil.getIdByName(ChoosePayActivity.this.getApplication(), "id",
                "btn_mc_pay"));
        buttonPay.setVisibility(View.VISIBLE);
        buttonPay.setEnabled(true);
        buttonPay.setOnClickListener(payClickListener);
        btnPtbPay = (Button) findViewById(DialogUtil.getIdByName(ChoosePayActivity.this.getApplication(), "id",
                "btn_mc_ptb_pay"));
        // The PTB button stays hidden until the PTB option is checked; payTypeChangeListener swaps
        // the two buttons.
        btnPtbPay.setVisibility(View.GONE);
        btnPtbPay.setOnClickListener(ptbpayClickListener);

        TextView qqnumtv = (TextView) findViewById(DialogUtil.getIdByName(this.getApplication(), "id",
                "qw_qq_num"));
        // The layout's default QQ and phone texts are replaced only when MCHConstant has a
        // non-empty value.
        if (!MCHConstant.getInstance().getQqNum().isEmpty())
            qqnumtv.setText("" + MCHConstant.getInstance().getQqNum());
        TextView phoneNum = (TextView) findViewById(DialogUtil.getIdByName(this.getApplication(), "id",
                "tv_item_qw"));
        if (!MCHConstant.getInstance().getPhoneNum().isEmpty())
            phoneNum.setText("" + MCHConstant.getInstance().getPhoneNum());
        // 用户选择的商品信息
        TextView productName = (TextView) findViewById(DialogUtil.getIdByName(this.getApplication(), "id",
                "textView4"));
        jiaGe = (TextView) findViewById(DialogUtil.getIdByName(this.getApplication(), "id", "textView5"));
        productName.setText(ApiCallback.getMyPay().getProductName());
        // Shows the undiscounted price first. Case 69 overwrites this text when a coupon is
        // applied.
        jiaGe.setText("¥" + ApiCallback.getMyPay().getGoodsPriceYuan());

        ImageView ivBack = (ImageView) findViewById(DialogUtil.getIdByName(this.getApplication(), "id",
                "iv_mch_pay_back"));
        ivBack.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The back icon reports a cancel (0) before closing, so the host is told the
                // payment ended.
                ApiCallback.getMyPay().getPck().callback(0); // 充值取消
                finish();
            }
        });
    }

    /**
     * Reports the start (2) before any check, so the start also comes before the "app not
     * installed" and "choose a method" toasts. It then dispatches on the checked option. The ZFB,
     * WX and WXAPP branches first ask PaykeyUtil.isAvilible whether the matching app package is
     * installed; the other branches order straight away. Each order builder posts its request to
     * cpHandler and shows a waiting dialog.
     */
    private void paySelect() {
        ApiCallback.getMyPay().getPck().callback(2);  // 充值开始

        payCode = "1";
        if (radioZFB.isChecked()) {
            if (PaykeyUtil.isAvilible(this, "com.eg.android.AlipayGphone")) {
                zfbPayProcess();
            } else {
                ToastUtil.showToast(this, "您还未安装支付宝");
            }
        } else if (radioWX.isChecked()) {
            if (PaykeyUtil.isAvilible(this, "com.tencent.mm")) {
                wftPayProcess();
            } else {
                ToastUtil.showToast(this, "您还未安装微信，无法使用微信支付");
            }
        } else if (radioWXAPP.isChecked()) {
            if (PaykeyUtil.isAvilible(this, "com.tencent.mm")) {
                wxPayProcess();
            } else {
                ToastUtil.showToast(this, "您还未安装微信，无法使用微信支付");
            }
        } else if (radioZFBWAP.isChecked()) {
            zfbWapPayProcess();
        } else if (radioYL.isChecked()) {
            ylPayProcess();
        } else if (radioPTB.isChecked()) {
            // PTB uses the cached balance and fanli instead of fetching them, then opens the same
            // dialog that case 24 would open. Float.parseFloat needs the cached balance to be a
            // numeric string.
            UserPTBInfo p = new UserPTBInfo();
            p.setFanli(PersonalCenterModel.getInstance().channelAndGame.getFanli());
            p.setPtbMoney(Float.parseFloat(PersonalCenterModel.getInstance().getUserPtb()));
            handlerPtbInfo(p);
        } else if (radioJD.isChecked()) {
            jdPayProcess();
        } else if (radioZFBSM.isChecked()) {
            // isWeb is set before the order is placed, so case 87 already knows how to present the
            // reply when it arrives.
            isWeb = "2";
            zfbSmPayProcess();
        } else if (radioZFBWebSM.isChecked()) {
            isWeb = "1";
            zfbWap2PayProcess();
        } else if (radioWXSM.isChecked()) {
            isWeb = "2";
            wxSmPayProcess();
        } else {
            ToastUtil.showToast(this, "请选择支付方式");
        }
    }

    /**
     * 显示平台币支付对话框
     */
    private void handlerPtbInfo(UserPTBInfo p) {
        // String.format with "%.2f" fixes two decimals; for example 12.5 becomes "12.50". The
        // dialog shows resultPrice, the price after the coupon, as the amount to pay.
        userPtbMoney = String.format("%.2f", p.getPtbMoney());
        fanli = String.format("%.2f", p.getFanli());
        SelectPTBTypeDialog.Builder builder = new SelectPTBTypeDialog.Builder();
        builder.setTitle("玩贝支付").setPTB("玩贝余额:" + userPtbMoney).setPayPTB("" + resultPrice)
                .setFanli("" + fanli).setmmSelectPTBTypeCallback(selectPtbTypeCallback)
                .show(ChoosePayActivity.this, getFragmentManager());
    }

    /*
     * 选择平台币回调方法
     */
    private SelectPTBTypeCallback selectPtbTypeCallback = new SelectPTBTypeCallback() {

        // Pays only when balance plus fanli covers the price after the coupon. Example with
        // balance "20.00", fanli "5.00", price 30 and cute "10": 20 + 5 - (30 - 10) = 5, which is
        // at least 0, so ptb_pay runs. Without the coupon, 25 - 30 = -5 and only the "not enough"
        // toast is shown. Floats are used throughout, so an exact match that lands slightly below
        // zero after rounding counts as not enough.
        @Override
        public void selectPTBPayType(View view, boolean isGameType) {
            MCLog.e(TAG, "fun#selectPtbTypeCallback" + "  isGameType = " + isGameType);
            float goodPriceYuan = ApiCallback.getMyPay().getFloatGoodsPriceYuan();
            float userPtbMoneyf = 0.00f;
            if (isUseKaQuan) {
                userPtbMoneyf = MCMoneyUtils.priceToFloat(userPtbMoney) + MCMoneyUtils.priceToFloat(fanli)
                        - (goodPriceYuan - Float.parseFloat(cute));
            } else {
                userPtbMoneyf = MCMoneyUtils.priceToFloat(userPtbMoney) + MCMoneyUtils.priceToFloat(fanli)
                        - goodPriceYuan;
            }
            if (userPtbMoneyf >= 0) {
                // The tracking event uses the label "wanbeipay" and the price after the coupon.
                // The request itself is then sent by ptb_pay.
                Tracking.setPaymentStart(MCHConstant.getInstance().getOut_trade_no(), "wanbeipay", "CNY",
                        Float.parseFloat(resultPrice));
                ptb_pay("1");
            } else {
                Toast.makeText(ChoosePayActivity.this, "平台币不足，请使用其它支付方式！", Toast.LENGTH_SHORT).show();
            }
        }
    };


    // 监听点击事件
    private View.OnClickListener payClickListener = new View.OnClickListener() {

        // Continues only when NetUtil.showNetMsg returns true. With no user id, a re-login runs
        // first. On success it disables the button before paySelect; on failure it shows a toast
        // and closes. A logged-in user goes straight to paySelect and the button stays enabled.
        @Override
        public void onClick(View v) {
            if (NetUtil.showNetMsg(ChoosePayActivity.this)) {

                if (TextUtils.isEmpty(PersonalCenterModel.getInstance().getUserId())) {
                    new UserReLogin(ChoosePayActivity.this).userToLogin(new UserReLogin.ReLoginCallback() {

                        @Override
                        public void reLoginResult(boolean res) {
                            MCLog.e(TAG, "reLogin res = " + res);
                            if (res) {
                                buttonPay.setEnabled(false);
                                paySelect();
                            } else {
                                Toast.makeText(ChoosePayActivity.this, "支付失败,请登录", Toast.LENGTH_SHORT).show();
                                finish();
                            }
                        }
                    });
                } else {
                    paySelect();
                }
            }
        }
    };

    /**
     * Keeps a free order on the PTB channel and shows the button that matches the chosen option.
     */
    private RadioGroup.OnCheckedChangeListener payTypeChangeListener = new RadioGroup.OnCheckedChangeListener() {

        @Override
        public void onCheckedChanged(RadioGroup group, int checkedId) {
            // Example: price 30 with a coupon cute of 30 leaves resultPrice at "0". Picking any
            // other option shows the toast and checks PTB again. That setChecked call re-enters
            // this listener with the PTB id, which passes the guard and shows btnPtbPay.
            if (Float.parseFloat(resultPrice) == 0
                    && checkedId != DialogUtil.getIdByName(ChoosePayActivity.this.getApplication(), "id",
                    "rb_mc_ptb_pay")) {
                Toast.makeText(context, "0元仅支持玩贝充值！", Toast.LENGTH_SHORT).show();
                radioPTB.setChecked(true);
                return;
            }

            // Each comparison resolves the id by name at call time. Every non-PTB branch shows
            // buttonPay and hides btnPtbPay. An id that matches no branch leaves both buttons as
            // they were.
            if (checkedId == DialogUtil.getIdByName(ChoosePayActivity.this.getApplication(), "id",
                    "rb_mc_zfb_pay")) {
                buttonPay.setVisibility(View.VISIBLE);
                btnPtbPay.setVisibility(View.GONE);
            } else if (checkedId == DialogUtil.getIdByName(ChoosePayActivity.this.getApplication(), "id",
                    "rb_mc_ptb_pay")) {
                buttonPay.setVisibility(View.GONE);
                btnPtbPay.setVisibility(View.VISIBLE);
            } else if (checkedId == DialogUtil.getIdByName(ChoosePayActivity.this.getApplication(), "id",
                    "rb_mc_wx_pay")) {
                buttonPay.setVisibility(View.VISIBLE);
                btnPtbPay.setVisibility(View.GONE);
            } else if (checkedId == DialogUtil.getIdByName(ChoosePayActivity.this.getApplication(), "id",
                    "rb_mc_zfbwap_pay")) {
                buttonPay.setVisibility(View.VISIBLE);
                btnPtbPay.setVisibility(View.GONE);
            } else if (checkedId == DialogUtil.getIdByName(ChoosePayActivity.this.getApplication(), "id",
                    "rb_mc_yinlian_pay")) {
                buttonPay.setVisibility(View.VISIBLE);
                btnPtbPay.setVisibility(View.GONE);
            } else if (checkedId == DialogUtil.getIdByName(ChoosePayActivity.this.getApplication(), "id",
                    "rb_mc_jdwap_pay")) {
                buttonPay.setVisibility(View.VISIBLE);
                btnPtbPay.setVisibility(View.GONE);
            } else if (checkedId == DialogUtil.getIdByName(ChoosePayActivity.this.getApplication(), "id",
                    "rb_mc_zfbwap_pay_saoma") || checkedId == DialogUtil.getIdByName(
                    ChoosePayActivity.this.getApplication(), "id", "rb_mc_wx_pay_saoma")
                    || checkedId == DialogUtil.getIdByName(ChoosePayActivity.this.getApplication(), "id",
                    "rb_mc_zfbwap_pay_websaoma")) {
                buttonPay.setVisibility(View.VISIBLE);
                btnPtbPay.setVisibility(View.GONE);
            }
        }
    };

    /**
     * Any key-down event, not only back, reports a cancel (0). The default handling, which closes
     * the activity on back, runs afterwards.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (event.getAction() == KeyEvent.ACTION_DOWN) {
            ApiCallback.getMyPay().getPck().callback(0);
        }
        return super.onKeyDown(keyCode, event);
    }

    // 平台币支付按钮点击事件
    private View.OnClickListener ptbpayClickListener = new View.OnClickListener() {

        // Calls paySelect directly, skipping the network and login checks that payClickListener
        // makes. The button is disabled only after the dialog or request has been started.
        @Override
        public void onClick(View v) {
            paySelect();
            btnPtbPay.setEnabled(false);
        }
    };

    /**
     * ApiCallback.setWXCallback registers this in wftPayProcess and wxPayProcess. A success
     * reported through it starts verification of mcTradeNo.
     */
    WXPayCallback wxPayCallback = new WXPayCallback() {

        @Override
        public void wxPaySuccess() {
            MCLog.e(TAG, "fun#onResp verificationOrderInfo");
            verificationOrderInfo();
        }
    };

    /**
     * Sends mcTradeNo for server verification. When the number is empty, haveTradeNo stops here
     * and nothing is posted. The reply arrives on cpHandler.
     */
    public void verificationOrderInfo() {
        if (haveTradeNo()) {
            WFTWebVerifyPayProcess process = new WFTWebVerifyPayProcess();
            process.setOrderPayNum(mcTradeNo);
            process.post(cpHandler);
        }
    }

    /**
     * Gate for verificationOrderInfo. An empty order number is logged and answered with a toast,
     * and the method returns false.
     */
    private boolean haveTradeNo() {
        if (TextUtils.isEmpty(mcTradeNo)) {
            MCLog.e(TAG, "mcTradeNo is null");
            Toast.makeText(this, "", Toast.LENGTH_SHORT).show();
            return false;
        }

        return true;
    }

    // 支付完成时需要调用
    protected void handlerVerificationResult() {
        ApiCallback.getMyPay().getPck().callback(1);  // 充值成功
        finish();
    }

    // 平台币支付
    public final void ptb_pay(final String payway) {
        this.payCode = payway;
        PTBPayProcess process = new PTBPayProcess();
        process.setGoodsName(ApiCallback.getMyPay().getProductName());
        process.setGoodsPrice(ApiCallback.getMyPay().getGoodsPriceYuan());
        if (isUseKaQuan) {
            process.setKaQuanId(kaQuanId);
        }
        process.setExtend(ApiCallback.getMyPay().getExtendInfo());
        process.setServer(ApiCallback.getMyPay().getPlayerServer());
        process.setRole(ApiCallback.getMyPay().getPlayerRole());
        process.setEx_no(ApiCallback.getMyPay().getEx_no());
        process.setLevel(ApiCallback.getMyPay().getPlayerLevel());
        process.setCode("1");
        process.post(cpHandler);
        ptbTipDialog = new MCTipDialog.Builder().setMessage("正在交易..").show(ChoosePayActivity.this,
                getFragmentManager());
    }

    /*
     * 处理平台币支付结果
     */
    protected void handlerPTBPayResult(PTBPayResult pr) {

        if (ptbTipDialog != null) {
            ptbTipDialog.dismiss();
        }
        if (pr != null) {
            Bundle bundle = new Bundle();
            bundle.putString("price", ApiCallback.getMyPay().getGoodsPriceYuan());
            bundle.putString("productname", ApiCallback.getMyPay().getProductName());
            Intent ptbpayresult = new Intent(ChoosePayActivity.this, PTBPayResultActivity.class);
            ptbpayresult.putExtras(bundle);
            startActivity(ptbpayresult);

            ApiCallback.getMyPay().getPck().callback(1); // 充值成功   退出
            finish();

        } else {
            Toast.makeText(ChoosePayActivity.this, "支付失败", Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Sends a WFTOrderInfoProcess like wftPayProcess does, with the added setZFBWap("1") flag and
     * without registering wxPayCallback. The waiting dialog is stored in wxTipDialog because cases
     * 34 and 35 dismiss that one. In case 34, MCHConstant.getIsZfbPay chooses the tracking label.
     */
    private void zfbPayProcess() {
        WFTOrderInfoProcess process = new WFTOrderInfoProcess();
        process.setGoodsName(ApiCallback.getMyPay().getProductName());
        process.setGoodsPrice(ApiCallback.getMyPay().getGoodsPriceYuan());
        if (isUseKaQuan) {
            process.setKaQuanId(kaQuanId);
        }
        process.setGoodsDesc(ApiCallback.getMyPay().getProductDesc());
        process.setExtend(ApiCallback.getMyPay().getExtend());
        process.setServer(ApiCallback.getMyPay().getPlayerServer());
        process.setRole(ApiCallback.getMyPay().getPlayerRole());
        process.setLevel(ApiCallback.getMyPay().getPlayerLevel());
        process.setEx_no(ApiCallback.getMyPay().getEx_no());
        process.setZFBWap("1");
        process.setPayType("1");
        process.post(cpHandler);
        wxTipDialog = new MCTipDialog.Builder().setMessage("获取订单中..").show(ChoosePayActivity.this,
                getFragmentManager());
    }

    // 支付宝wap下单
    private void zfbWapPayProcess() {
        ZFBWapOrderInfoProcess process = new ZFBWapOrderInfoProcess();
        process.setGoodsName(ApiCallback.getMyPay().getProductName());
        process.setGoodsPrice(ApiCallback.getMyPay().getGoodsPriceYuan());
        if (isUseKaQuan) {
            process.setKaQuanId(kaQuanId);
        }
        process.setGoodsDesc(ApiCallback.getMyPay().getProductDesc());
        process.setExtend(ApiCallback.getMyPay().getExtend());
        process.setServer(ApiCallback.getMyPay().getPlayerServer());
        process.setRole(ApiCallback.getMyPay().getPlayerRole());
        process.setLevel(ApiCallback.getMyPay().getPlayerLevel());
        process.setEx_no(ApiCallback.getMyPay().getEx_no());
        process.setPayType("1");
        process.post(cpHandler);
        zfbWTipDialog = new MCTipDialog.Builder().setMessage("正在给支付宝下单..").show(ChoosePayActivity.this,
                getFragmentManager());
    }

    /**
     * paySelect has already set isWeb to "1", so a case 87 reply is opened as an H5 page in
     * ZFBWapActivity rather than as a scan code.
     */
    private void zfbWap2PayProcess() {
        ZFBWapTwoOrderInfoProcess process = new ZFBWapTwoOrderInfoProcess();
        process.setGoodsName(ApiCallback.getMyPay().getProductName());
        process.setGoodsPrice(ApiCallback.getMyPay().getGoodsPriceYuan());
        if (isUseKaQuan) {
            process.setKaQuanId(kaQuanId);
        }
        process.setGoodsDesc(ApiCallback.getMyPay().getProductDesc());
        process.setExtend(ApiCallback.getMyPay().getExtend());
        process.setServer(ApiCallback.getMyPay().getPlayerServer());
        process.setRole(ApiCallback.getMyPay().getPlayerRole());
        process.setLevel(ApiCallback.getMyPay().getPlayerLevel());
        process.setEx_no(ApiCallback.getMyPay().getEx_no());
        process.setPayType("1");
        process.post(cpHandler);
        zfbWTipDialog = new MCTipDialog.Builder().setMessage("正在给支付宝下单..").show(ChoosePayActivity.this,
                getFragmentManager());
    }

    /**
     * wxPayCallback is registered before the request goes out, so a success reported through
     * ApiCallback leads to verificationOrderInfo.
     */
    private void wftPayProcess() {
        ApiCallback.setWXCallback(wxPayCallback);
        WFTOrderInfoProcess process = new WFTOrderInfoProcess();
        process.setGoodsName(ApiCallback.getMyPay().getProductName());
        process.setGoodsPrice(ApiCallback.getMyPay().getGoodsPriceYuan());
        if (isUseKaQuan) {
            process.setKaQuanId(kaQuanId);
        }
        process.setGoodsDesc(ApiCallback.getMyPay().getProductDesc());
        process.setExtend(ApiCallback.getMyPay().getExtend());
        process.setServer(ApiCallback.getMyPay().getPlayerServer());
        process.setRole(ApiCallback.getMyPay().getPlayerRole());
        process.setLevel(ApiCallback.getMyPay().getPlayerLevel());
        process.setEx_no(ApiCallback.getMyPay().getEx_no());
        process.setPayType("1");
        process.post(cpHandler);
        wxTipDialog = new MCTipDialog.Builder().setMessage("正在给微信下单..").show(ChoosePayActivity.this,
                getFragmentManager());
    }


    /**
     * App order request. It registers the same wxPayCallback as wftPayProcess before posting.
     */
    private void wxPayProcess() {
        ApiCallback.setWXCallback(wxPayCallback);
        WXAppOrderInfoProcess process = new WXAppOrderInfoProcess();
        process.setGoodsName(ApiCallback.getMyPay().getProductName());
        process.setGoodsPrice(ApiCallback.getMyPay().getGoodsPriceYuan());
        if (isUseKaQuan) {
            process.setKaQuanId(kaQuanId);
        }
        process.setGoodsDesc(ApiCallback.getMyPay().getProductDesc());
        process.setExtend(ApiCallback.getMyPay().getExtend());
        process.setServer(ApiCallback.getMyPay().getPlayerServer());
        process.setLevel(ApiCallback.getMyPay().getPlayerLevel());
        process.setRole(ApiCallback.getMyPay().getPlayerRole());
        process.setPayType("1");
        process.post(cpHandler);
        wxTipDialog = new MCTipDialog.Builder().setMessage("正在给微信下单..").show(ChoosePayActivity.this,
                getFragmentManager());
    }

    // jdwap订单处理
    private void jdPayProcess() {
        JDWapOrderInfoProcess process = new JDWapOrderInfoProcess();
        process.setGoodsName(ApiCallback.getMyPay().getProductName());
        process.setGoodsPrice(ApiCallback.getMyPay().getGoodsPriceYuan());
        if (isUseKaQuan) {
            process.setKaQuanId(kaQuanId);
        }
        process.setGoodsDesc(ApiCallback.getMyPay().getProductDesc());
        process.setExtend(ApiCallback.getMyPay().getExtend());
        process.setServer(ApiCallback.getMyPay().getPlayerServer());
        process.setRole(ApiCallback.getMyPay().getPlayerRole());
        process.setLevel(ApiCallback.getMyPay().getPlayerLevel());
        process.setEx_no(ApiCallback.getMyPay().getEx_no());
        process.setPayType("1");
        process.post(cpHandler);
        wxTipDialog = new MCTipDialog.Builder().setMessage("正在下单..").show(ChoosePayActivity.this,
                getFragmentManager());
    }

    // zfb saoma
    private void zfbSmPayProcess() {
        paytype = 1;
        SaoMaOrderInfoProcess process = new SaoMaOrderInfoProcess();
        process.setGoodsName(ApiCallback.getMyPay().getProductName());
        process.setGoodsPrice(ApiCallback.getMyPay().getGoodsPriceYuan());
        if (isUseKaQuan) {
            process.setKaQuanId(kaQuanId);
        }
        process.setExtend(ApiCallback.getMyPay().getExtend());
        process.setServer(ApiCallback.getMyPay().getPlayerServer());
        process.setRole(ApiCallback.getMyPay().getPlayerRole());
        process.setLevel(ApiCallback.getMyPay().getPlayerLevel());
        process.setEx_no(ApiCallback.getMyPay().getEx_no());
        process.setPayType("1");
        process.setType("020");
        process.post(cpHandler);
        wxTipDialog = new MCTipDialog.Builder().setMessage("正在下单..").show(ChoosePayActivity.this,
                getFragmentManager());
    }

    // 微信扫码
    private void wxSmPayProcess() {
        paytype = 2;
        SaoMaOrderInfoProcess process = new SaoMaOrderInfoProcess();
        process.setGoodsName(ApiCallback.getMyPay().getProductName());
        process.setGoodsPrice(ApiCallback.getMyPay().getGoodsPriceYuan());
        if (isUseKaQuan) {
            process.setKaQuanId(kaQuanId);
        }
        process.setExtend(ApiCallback.getMyPay().getExtend());
        process.setServer(ApiCallback.getMyPay().getPlayerServer());
        process.setRole(ApiCallback.getMyPay().getPlayerRole());
        process.setLevel(ApiCallback.getMyPay().getPlayerLevel());
        process.setEx_no(ApiCallback.getMyPay().getEx_no());
        process.setPayType("1");
        process.setType("010");
        process.post(cpHandler);
        wxTipDialog = new MCTipDialog.Builder().setMessage("正在下单..").show(ChoosePayActivity.this,
                getFragmentManager());
    }

    /**
     * The level goes through setPlayer_level here. Case 129 opens the returned HTML in
     * WFTWebActivity under YLFORORDERNUM.
     */
    private void ylPayProcess() {
        YLOrderInfoProcess process = new YLOrderInfoProcess();
        process.setGoodsName(ApiCallback.getMyPay().getProductName());
        process.setGoodsPrice(ApiCallback.getMyPay().getGoodsPriceYuan());
        if (isUseKaQuan) {
            process.setKaQuanId(kaQuanId);
        }
        process.setGoodsDesc(ApiCallback.getMyPay().getProductDesc());
        process.setExtend(ApiCallback.getMyPay().getExtend());
        process.setServer(ApiCallback.getMyPay().getPlayerServer());
        process.setRole(ApiCallback.getMyPay().getPlayerRole());
        process.setPlayer_level(ApiCallback.getMyPay().getPlayerLevel());
        process.setPayType("1");
        process.post(cpHandler);
        wxTipDialog = new MCTipDialog.Builder().setMessage("正在给银联下单..").show(ChoosePayActivity.this,
                getFragmentManager());
    }

    /**
     * Stores the order number for later verification and appends the signature fields to the order
     * info. Example: order info a=1 with sign xyz gives a=1&sign="xyz"&sign_type="RSA". A null
     * result or empty order info only shows a toast.
     */
    protected void handlerZfbPayResult(final ZFBVerificationResult vResult) {
        String payInfo = "";
        if (vResult != null && !TextUtils.isEmpty(vResult.getOrderInfo())) {
            mcTradeNo = vResult.getOrderNumber();
            payInfo = vResult.getOrderInfo() + "&sign=\"" + vResult.getSign() + "\"" + "&sign_type=\"RSA\"";
            MCLog.e(TAG, "payInfo = " + payInfo);

            Runnable payRunnable = new Runnable() {

                @Override
                public void run() {
                }
            };
            Thread payThread = new Thread(payRunnable);
            payThread.start();
        } else {
            Toast.makeText(this, "支付宝订单异常", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * An empty status becomes "-1" and so takes the failure branch. Only "9000" and "8000" start
     * verification and disable the pay button. Any other status reports failure (0) and closes.
     */
    protected void handlerZfbSDKResult(PayResult result) {
        String resultStatus = "-1";
        if (!TextUtils.isEmpty(result.getResultStatus()))
            resultStatus = result.getResultStatus();

        if (TextUtils.equals(resultStatus, "9000") || TextUtils.equals(resultStatus, "8000")) {
            MCLog.e(TAG, "fun#handlerZfbSDKResult 支付结果 --resultStatus =" + resultStatus);
            verificationOrderInfo();
            buttonPay.setEnabled(false);
        } else {
            MCLog.e(TAG, "fun#handlerZfbSDKResult 支付失败 --resultStatus = "
                    + resultStatus + " Result = " + result.getResult());
            ApiCallback.getMyPay().getPck().callback(0); // 充值失败
            Toast.makeText(this, "支付失败", Toast.LENGTH_SHORT).show();
            finish();
        }

    }

    /**
     * Only logs the token id from the order reply.
     */
    protected void handlerWFTOrderInfo(WFTOrderInfoEntity info) {
        MCLog.e(TAG, "[handlerWFTOrderInfo] TokenId:" + info.getTokenId());
    }

    PlatformYoukeRegisterCallBack youkeCallback = new PlatformYoukeRegisterCallBack() {

        // An empty account or password only shows a toast and leaves the dialog open. Otherwise
        // registration starts, and its reply arrives as case 3 or 4.
        @Override
        public void platformRegister(String account, String psw, String sysid, String syspwd, String realname, String idcard) {
            if (TextUtils.isEmpty(account) || TextUtils.isEmpty(psw)) {
                ToastUtil.showToast(ChoosePayActivity.this, "用户名和密码不能为空");
            } else {
                startYoukeRegist(account, psw, sysid, syspwd, realname, idcard);
            }
        }
    };

    // 身份证实名信息提交
    PlatformIdcardCallBack idcardCallback = new PlatformIdcardCallBack() {


        // Sends the real name and id number. Case 132 or 133 takes the reply.
        @Override
        public void platformIdcard(String realname, String creditno) {
            IdcardProcess process = new IdcardProcess();
            process.setRealname(realname);
            process.setCreditno(creditno);
            process.post(cpHandler);
        }

        @Override
        public void startUserRegister(String account, String psw, String inviter, String realname, String idcard) {

        }

        @Override
        public void startPhoneRegister(String account, String psw, String code, String message,
                                       String inviter, String realname, String idcard) {
        }
    };
    /**
     * Icon that opens the coupon popup. initView assigns it and attaches its click listener.
     */
    private ImageView choosekaQuan;


    /**
     * 注册游客账号
     */
    private void startYoukeRegist(String account, String psw, String sysid, String syspwd, String realname, String idcard) {
        RegisterProcess registerProcess = new RegisterProcess(this);
        registerProcess.setAccount(account);
        registerProcess.setPassword(psw);
        registerProcess.setSysid(sysid);
        registerProcess.setSyspwd(syspwd);
        registerProcess.setInviter("");
        registerProcess.post(cpHandler);
        PersonalCenterModel.getInstance().channelAndGame.setSyspwd("");
    }

    /**
     * Created while the activity object is built on the main thread, so every reply is handled on
     * the UI thread. msg.what chooses the action, and msg.obj carries a type tied to that code:
     * UserRegister for 3, PaySwitchInfo for 69, UserPTBInfo for 24, a String for most others.
     * Codes not listed fall through to default and are ignored.
     */
    @SuppressLint("HandlerLeak")
    public Handler cpHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 3: // 注册成功
                    // The reply is stored first, because the identity step in cases 132 and
                    // tryClick needs it later.
                    registerSuccess = (UserRegister) msg.obj;
                    if (youkeRegisterDialog != null) {
                        youkeRegisterDialog.dismiss();
                    }
                    // When MCHConstant reports "1", identity verification comes before the
                    // registration is completed; otherwise the registration is completed straight
                    // away.
                    String isrz = MCHConstant.getInstance().getRz();
                    if (!TextUtils.isEmpty(isrz) && isrz.equals("1")) {
                        // 显示身份证
                        showIdcardDialog();
                    } else {
                        registerSuccess(registerSuccess);
                    }
                    break;
                case 4: // 注册失败
                    String errorStr = (String) msg.obj;
                    // A missing or empty server message falls back to a default failure text.
                    errorStr = TextUtils.isEmpty(errorStr) ? "注册失败" : errorStr;
                    ToastUtil.showToast(ChoosePayActivity.this, errorStr);
                    break;
                case 18:
                    MCLog.e(TAG, "PASSTHROUGH_SUCCESS");
                    break;
                case 19:
                    MCLog.e(TAG, "PASSTHROUGH_FAIL");
                    break;
                // A fetched balance opens the same PTB dialog that paySelect opens from cached
                // values.
                case 24: // 获取平台币成功
                    if (ptbInfoDialog != null) {
                        ptbInfoDialog.dismiss();
                    }
                    UserPTBInfo p = (UserPTBInfo) msg.obj;
                    handlerPtbInfo(p);
                    break;
                case 25: // 获取平台币失败
                    if (ptbInfoDialog != null) {
                        ptbInfoDialog.dismiss();
                    }
                    Toast.makeText(ChoosePayActivity.this, "获取平台币,网络异常", Toast.LENGTH_SHORT).show();
                    break;
                // The payment reply goes to handlerPTBPayResult, which dismisses the waiting
                // dialog and, on success, opens the result page.
                case 22: // 平台币支付完成
                    PTBPayResult ptbPayResult = (PTBPayResult) msg.obj;
                    handlerPTBPayResult(ptbPayResult);
                    break;
                // The server's error text is shown as given, and the screen stays open.
                case 23: // 平台币支付失败
                    if (ptbTipDialog != null) {
                        ptbTipDialog.dismiss();
                    }
                    String errorInfo = (String) msg.obj;
                    Toast.makeText(ChoosePayActivity.this, errorInfo, Toast.LENGTH_SHORT).show();
                    break;
                // zfbsdk
                case 7:
                    if (zfbTipDialog != null) {
                        zfbTipDialog.dismiss();
                    }
                    Tracking.setPaymentStart(MCHConstant.getInstance().getOut_trade_no(), "zfbpay", "CNY",
                            Float.parseFloat(resultPrice));
                    ZFBVerificationResult vResult = (ZFBVerificationResult) msg.obj;
                    handlerZfbPayResult(vResult);
                    break;
                case 9:
                    // The raw String in msg.obj is parsed into a PayResult before the status
                    // check.
                    PayResult zfbPayResult = new PayResult((String) msg.obj);
                    handlerZfbSDKResult(zfbPayResult);
                    break;
                case 8:
                    if (zfbTipDialog != null) {
                        zfbTipDialog.dismiss();
                    }
                    Toast.makeText(ChoosePayActivity.this, "支付失败", Toast.LENGTH_SHORT).show();
                    break;
                case 16:
                    handlerVerificationResult();
                    break;
                // Opens the returned HTML for the result. onActivityResult verifies it under
                // ZFBFORORDERNUM.
                case 71: // zfb wap
                    if (zfbWTipDialog != null) {
                        zfbWTipDialog.dismiss();
                    }

                    Tracking.setPaymentStart(MCHConstant.getInstance().getOut_trade_no(), "zfbpay", "CNY",
                            Float.parseFloat(resultPrice));
                    String zhtml = (String) msg.obj;
                    Intent zIntent = new Intent(ChoosePayActivity.this, ZFBWapActivity.class);
                    zIntent.putExtra("html", zhtml);
                    startActivityForResult(zIntent, ZFBFORORDERNUM);
                    break;
                case 72:
                    if (zfbWTipDialog != null) {
                        zfbWTipDialog.dismiss();
                    }
                    Toast.makeText(ChoosePayActivity.this, "支付失败", Toast.LENGTH_SHORT).show();
                    break;
                case 65: // 订单验证成功
                    // The pay button is disabled before closing, so no second order can start from
                    // this screen.
                    buttonPay.setEnabled(false);
                    handlerVerificationResult();
                    break;
                case 132: // 身份证认证成功
                    // After identity success, a pending registration is completed. registerSuccess
                    // then logs in again and closes the screen.
                    if (idcardDialog != null) {
                        idcardDialog.dismiss();
                    }
                    if (registerSuccess != null) {
                        registerSuccess(registerSuccess);
                    }
                    String successMsg = (String) msg.obj;
                    ToastUtil.showToast(ChoosePayActivity.this, successMsg);
                    break;
                case 133: // 身份证认证失败
                    String idcardErr = (String) msg.obj;
                    ToastUtil.showToast(ChoosePayActivity.this, idcardErr);
                    break;
                // The YL reply is opened under YLFORORDERNUM, the same code that JD uses.
                case 129: // 银联
                    if (wxTipDialog != null) {
                        wxTipDialog.dismiss();
                    }

                    Tracking.setPaymentStart(MCHConstant.getInstance().getOut_trade_no(), "yinlianpay", "CNY",
                            Float.parseFloat(resultPrice));
                    String yl = (String) msg.obj;
                    Intent yintent = new Intent(ChoosePayActivity.this, WFTWebActivity.class);
                    yintent.putExtra("html", yl);
                    startActivityForResult(yintent, YLFORORDERNUM);
                    break;
                // The tracking label depends on MCHConstant.getIsZfbPay, because zfbPayProcess and
                // wftPayProcess both end here.
                case 34:
                    if (wxTipDialog != null) {
                        wxTipDialog.dismiss();
                    }
                    String html = (String) msg.obj;
                    String payName = "";
                    if (MCHConstant.getInstance().getIsZfbPay()) {
                        payName = "zfbpay";
                    } else {
                        payName = "weixinpay";
                    }
                    Tracking.setPaymentStart(MCHConstant.getInstance().getOut_trade_no(), payName, "CNY",
                            Float.parseFloat(resultPrice));
                    Intent intent = new Intent(ChoosePayActivity.this, WFTWebActivity.class);
                    intent.putExtra("html", html);
                    startActivityForResult(intent, FORORDERNUM);
                    break;
                // Dismisses the waiting dialog and shows the server's error text.
                case 35:
                    String wftError = (String) msg.obj;
                    if (wxTipDialog != null) {
                        wxTipDialog.dismiss();
                    }
                    Toast.makeText(ChoosePayActivity.this, wftError, Toast.LENGTH_SHORT).show();
                    break;
                case 17:
                    Toast.makeText(ChoosePayActivity.this, "支付失败", Toast.LENGTH_SHORT).show();
                    break;
                // Same ending as case 65: disable paying, then report success and close.
                case 121:
                    buttonPay.setEnabled(false);
                    handlerVerificationResult();
                    break;
                // Enables the pay button again so the user can retry. An empty error shows no
                // toast.
                case 66:
                    if (wxTipDialog != null) {
                        wxTipDialog.dismiss();
                    }
                    String verifyError = (String) msg.obj;
                    buttonPay.setEnabled(true);
                    if (!TextUtils.isEmpty(verifyError)) {
                        Toast.makeText(ChoosePayActivity.this, verifyError, Toast.LENGTH_SHORT).show();
                    }
                    break;
                // The pay button is disabled first. Both paths start the next page and close this
                // screen straight away.
                case 87:
                    buttonPay.setEnabled(false);
                    if (wxTipDialog != null) {
                        wxTipDialog.dismiss();
                    }

                    // The == test compares String references. It matches when paySelect has
                    // assigned the literal "2", because identical literals share one instance.
                    if (isWeb == "2") {
                        // 扫码支付
                        String maCodeUrl = (String) msg.obj;
                        // 下单成功，跳转到扫码页面
                        if (paytype == 1) {
                            Tracking.setPaymentStart(
                                    MCHConstant.getInstance().getOut_trade_no(), "zfbpay", "CNY", Float.parseFloat(resultPrice));
                        } else if (paytype == 2) {
                            Tracking.setPaymentStart(
                                    MCHConstant.getInstance().getOut_trade_no(), "weixinpay", "CNY", Float.parseFloat(resultPrice));
                        }
                        Intent i = new Intent(ChoosePayActivity.this, MCSaoMaActivity.class);
                        i.putExtra("maUrl", maCodeUrl);
                        i.putExtra("resultPrice", resultPrice);
                        startActivity(i);
                        ChoosePayActivity.this.finish();
                    } else {
                        // H5支付
                        Tracking.setPaymentStart(MCHConstant.getInstance().getOut_trade_no(), "zfbpay", "CNY",
                                Float.parseFloat(resultPrice));
                        String h5Url = (String) msg.obj;
                        Intent h5Intent = new Intent(ChoosePayActivity.this, ZFBWapActivity.class);
                        h5Intent.putExtra("html", h5Url);
                        startActivityForResult(h5Intent, ZFBFORORDERNUM);
                        ChoosePayActivity.this.finish();
                    }
                    break;
                // Order failure for the scan-code and H5 path: dismisses the waiting dialog and
                // shows the server's text.
                case 88:
                    if (wxTipDialog != null) {
                        wxTipDialog.dismiss();
                    }
                    String text = (String) msg.obj;
                    Toast.makeText(ChoosePayActivity.this, text, Toast.LENGTH_SHORT).show();
                    break;
                // 跳转到实名认证界面
                case 103:
                    // d exists at this point, because only its confirm button posts
                    // ShiMingProcess.
                    d.cancel();
                    String shiMingUrl = (String) msg.obj;
                    // Opens MCSMRZActivity with the verification URL and closes the pay screen.
                    Intent smIntent = new Intent(context, MCSMRZActivity.class);
                    smIntent.putExtra("html", shiMingUrl);
                    startActivity(smIntent);
                    finish();
                    break;
                // A network error on the switch request cancels the loading dialog and closes the
                // screen, because no layout has been set.
                case 70: // 网络错误 finish自己
                    String internetErrorMsg = (String) msg.obj;
                    ChoosePayActivity.this.progressDialog.cancel();
                    ToastUtil.showToast(ChoosePayActivity.this, internetErrorMsg);
                    ChoosePayActivity.this.finish();
                    break;
                case 69: // 获取支付开关和卡券成功
                    // The loading dialog is cancelled before the null check, so a null reply
                    // leaves an empty window with only a toast.
                    ChoosePayActivity.this.progressDialog.cancel();
                    if (msg.obj != null) {
                        // Inflating again on every 69 reply drops the old views, and initView
                        // rebinds them.
                        setContentView(DialogUtil.getIdByName(ChoosePayActivity.this.getApplication(), "layout",
                                "activity_mch_choose_pay"));
                        initView();
                        payCode = "1";
                        PaySwitchInfo dto = (PaySwitchInfo) msg.obj;
                        kaQuanList = dto.getCoupon_list();
                        // user_rank must parse as an int.
                        userRank = Integer.parseInt(dto.getUser_rank());
                        // Below rank 3 the list is replaced by an empty one, so clicks on the
                        // coupon icon later show "no coupons".
                        if (userRank < 3) {
                            kaQuanRl.setVisibility(View.GONE);
                            kaQuanList = new ArrayList<Data>();
                        } else {
                            kaQuanRl.setVisibility(View.VISIBLE);
                            kaQuanList = dto.getCoupon_list();
                        }
                        // With no coupons, all coupon state is reset to the undiscounted price. A
                        // refresh after a child page returns therefore drops an earlier choice.
                        if (kaQuanList == null || kaQuanList.size() == 0) {
                            kaQuanContent.setText("无可用卡券");
                            yuanJiaRl.setVisibility(View.GONE);
                            isUseKaQuan = false;
                            upTo = "";
                            cute = "";
                            resultPrice = ApiCallback.getMyPay().getGoodsPriceYuan();
                        } else {
                            // The first coupon in the reply is applied automatically. It comes
                            // from the same list just stored in kaQuanList.
                            Data data = dto.getCoupon_list().get(0);
                            kaQuanContent.setText("已减去" + data.getCute() + "(满" + data.getUpto() + "减" + data.getCute() + ")");
                            kaQuanId = data.getCoupon_id();
                            yuanJiaRl.setVisibility(View.VISIBLE);
                            yuanJia.setText(ApiCallback.getMyPay().getGoodsPriceYuan());
                            // Example: price "30.00" and cute "5" give 25.0, which formats to
                            // "25.00" and becomes resultPrice. With cute "40" the result is
                            // -10.00, which is not above 0, so the label shows ¥0.00. resultPrice
                            // then becomes "0" and PTB is checked.
                            float f = Float.parseFloat(ApiCallback.getMyPay().getGoodsPriceYuan())
                                    - Float.parseFloat(data.getCute());
                            String result = new DecimalFormat("0.00").format(f);
                            isUseKaQuan = true;
                            upTo = data.getUpto();
                            cute = data.getCute();

                            if (Float.parseFloat(result) > 0) {
                                resultPrice = result;
                            } else {
                                resultPrice = "0.00";
                            }
                            jiaGe.setText("¥" + resultPrice);

                            // The label keeps "0.00", but the field is stored as "0", the form the
                            // zero checks expect.
                            if (resultPrice.equals("0.00")) {
                                resultPrice = "0";
                            }

                            // Checking PTB fires payTypeChangeListener, which shows btnPtbPay.
                            if (Float.parseFloat(resultPrice) == 0) {
                                radioPTB.setChecked(true);
                            }
                        }
                        // 游客隐藏卡券属性
                        String loginCode = PreSharedManager.getString(LOGIN_CODE, context);
                        // Guests lose the coupon row here even when the rank check made it
                        // visible, although a coupon may already have been applied.
                        if (loginCode.equals("youke")) {
                            kaQuanRl.setVisibility(View.GONE);
                        }
                        // The switches are applied after the coupon handling. showPayTip then
                        // prompts guests, whose account is empty.
                        initPaySwitch(dto.getReturn_msg());
                        showPayTip();
                    } else {
                        ToastUtil.showToast(ChoosePayActivity.this, "请求错误");
                    }

                    break;
                case 84: // 京东支付
                    if (wxTipDialog != null) {
                        wxTipDialog.dismiss();
                    }
                    Tracking.setPaymentStart(MCHConstant.getInstance().getOut_trade_no(), "jdpay", "CNY",
                            Float.parseFloat(resultPrice));

                    String jhtml = (String) msg.obj;
                    Intent jIntent = new Intent(ChoosePayActivity.this, JdWapActivity.class);
                    jIntent.putExtra("html", jhtml);
                    jIntent.putExtras(mBundle);
                    startActivityForResult(jIntent, YLFORORDERNUM);
                    break;
                case 1130: // 需要实名认证
                    ChoosePayActivity.this.progressDialog.cancel();
                    rz = true;
                    String loginCode = PreSharedManager.getString(LOGIN_CODE, context);
                    if (loginCode.equals("youke")) {
                        showPayTip();
                    } else {
                        showRenZheng();
                    }
                    break;

                case 86:
                    mBundle = msg.getData();
                    break;
                default:
                    break;
            }
        }

        // Acts only when the shared account is empty. The "paytip" preference value "no" turns the
        // prompt off. mpayType from getYkpay chooses both the text and what mmNeedGoClick does:
        // "1" closes the screen, any other value moves on to showRenZheng.
        private void showPayTip() {
            if (TextUtils.isEmpty(PersonalCenterModel.getInstance().getAccount())) {
                String tip = "";
                String payTip = PreSharedManager.getString("paytip", ChoosePayActivity.this);
                if (!payTip.equals("no")) {
                    mpayType = MCHConstant.getInstance().getYkpay();
                    if(mpayType.equals("1")){
                        tip = "根据《关于规范网络游戏运营加强事中事后监管工作的通知》规定，游客账号不允许提供充值，建议您升级为正式账号再进行充值，保护您的账号安全。";
                    }else{
                        tip = "您还是试玩账号，建议您尽快注册成为正式账号，以保证账号安全。";
                    }
                    zhifuYoukeDialog = new PlatformZhifuYoukeDialog.Builder().setMmGoClick(mmNeedGoClick)
                            .setMmRegisterClick(youkeRegister).show(ChoosePayActivity.this, tip, getFragmentManager());
                }
            }

        }

        // Requires at least 11 characters; character 0 is not read. Positions 1 to 10 switch ZFB,
        // ZFBWAP, WX, YL, PTB, WXAPP, JD, ZFBSM, ZFBWebSM and WXSM, and only "1" makes an option
        // visible. Example: "01100100000" shows only ZFB, ZFBWAP and PTB.
        private void initPaySwitch(String returnMsg) {
            String switches = returnMsg.substring(0, 11);
            String zfb = switches.substring(1, 2);
            radioZFB.setVisibility("1".equals(zfb) ? View.VISIBLE : View.GONE);
            String wx = switches.substring(3, 4);
            radioWX.setVisibility("1".equals(wx) ? View.VISIBLE : View.GONE);
            String yinlian = switches.substring(4, 5);
            radioYL.setVisibility("1".equals(yinlian) ? View.VISIBLE : View.GONE);
            String zfbwap = switches.substring(2, 3);
            radioZFBWAP.setVisibility("1".equals(zfbwap) ? View.VISIBLE : View.GONE);
            String ptb = switches.substring(5, 6);
            radioPTB.setVisibility("1".equals(ptb) ? View.VISIBLE : View.GONE);
            String wxapp = switches.substring(6, 7);
            radioWXAPP.setVisibility("1".equals(wxapp) ? View.VISIBLE : View.GONE);
            String jd = switches.substring(7, 8);
            radioJD.setVisibility("1".equals(jd) ? View.VISIBLE : View.GONE);
            String zfbsm = switches.substring(8, 9);
            radioZFBSM.setVisibility("1".equals(zfbsm) ? View.VISIBLE : View.GONE);
            String zfbweb = switches.substring(9, 10);
            radioZFBWebSM.setVisibility("1".equals(zfbweb) ? View.VISIBLE : View.GONE);
            String wxsm = switches.substring(10);
            radioWXSM.setVisibility("1".equals(wxsm) ? View.VISIBLE : View.GONE);
        }
    };

    /**
     * Set by showPayTip and read by mmNeedGoClick. That listener is attached only to the dialog
     * showPayTip opens, so the field is set before any click.
     */
    private String mpayType;

    /**
     * 去完善资料的点击事件
     */
    View.OnClickListener mmNeedGoClick = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            // When the guest pay type is "1", the dialog and the screen both close. Otherwise the
            // dialog closes and the real-name prompt opens, which shows only when rz is set.
            if (zhifuYoukeDialog != null) {

                if(mpayType.equals("1")){
                    zhifuYoukeDialog.dismiss();
                    finish();
                }else{
                    zhifuYoukeDialog.dismiss();
                    showRenZheng();
                }

            }

        }
    };

    View.OnClickListener youkeRegister = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            // Replaces the guest tip with the quick-registration dialog.
            showYkRegister();
        }
    };
    View.OnClickListener mXieyiClick = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            // Opens the registration protocol from MCHConstant in HfiveWebActivity, starting it in
            // a new task.
            Intent intent = new Intent(ChoosePayActivity.this,HfiveWebActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.putExtra("html",MCHConstant.getInstance().getReg_protocol());
            startActivity(intent);
        }
    };

    View.OnClickListener dismissClick = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            // Backing out of registration closes the register dialog and the whole pay screen.
            if (youkeRegisterDialog != null) {
                youkeRegisterDialog.dismiss();
            }
            finish();
        }
    };



    /**
     * Back closes everything through dismissClick, submission goes through youkeCallback, and the
     * protocol link goes through mXieyiClick.
     */
    private void showYkRegister() {
        youkeRegisterDialog = new PlatformYoukeRegisterDialog.Builder()
                .setBackdClick(dismissClick)
                .setQuickRegisterCallback(youkeCallback)
                .setMmXieyiClick(mXieyiClick)
                .show(ChoosePayActivity.this, getFragmentManager());
    }

    View.OnClickListener tryClick = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            // Skipping identity verification still completes a stored registration, which logs in
            // again and closes the screen.
            if (idcardDialog != null) {
                idcardDialog.dismiss();
            }
            if (registerSuccess != null) {
                registerSuccess(registerSuccess);
            }
        }


    };

    // 显示身份证认证对话框
    private void showIdcardDialog() {

        // Submission goes through idcardCallback, and the back action goes through tryClick.
        idcardDialog = new PlatformIdcardDialog.Builder().setBackdClick(tryClick)
                .setIdcardCallback(idcardCallback).show(ChoosePayActivity.this, getFragmentManager());
    }

    /**
     * For request codes 111, 222 and 333, exactly one verifying branch runs: each request code
     * pairs with complementary result tests, and 333 ignores the result code. The order number is
     * taken from the result when it matches RESULT_NUM, and from out_trade_no otherwise. Every
     * call, whatever the request code, then asks for the switches again.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == FORORDERNUM && resultCode == WFTWebActivity.RESULT_NUM) {
            // Verification uses the order number the web page returned.
            mcTradeNo = data.getStringExtra("num");
            buttonPay.setEnabled(false);
            if (!TextUtils.isEmpty(mcTradeNo)) {
                WFTWebVerifyPayProcess process = new WFTWebVerifyPayProcess();
                process.setOrderPayNum(mcTradeNo);
                process.post(cpHandler);
            } else {
                Toast.makeText(this, "onActivityResult+支付失败", Toast.LENGTH_SHORT).show();
            }
        }

        // This branch alone verifies through ZFBWapVerifyPayProcess.
        if (requestCode == ZFBFORORDERNUM && resultCode == ZFBWapActivity.RESULT_NUM) { // zfb wap 支付宝 验证
            mcTradeNo = data.getStringExtra("num");
            buttonPay.setEnabled(false);
            if (!TextUtils.isEmpty(mcTradeNo)) {
                ZFBWapVerifyPayProcess process = new ZFBWapVerifyPayProcess();
                process.setOrderPayNum(mcTradeNo);
                process.post(cpHandler);
            } else {
                Toast.makeText(this, "onActivityResult+支付失败", Toast.LENGTH_SHORT).show();
            }
        }

        if (requestCode == YLFORORDERNUM) {
            // The YL and JD pages return no number, so the out_trade_no stored in MCHConstant is
            // verified.
            mcTradeNo = MCHConstant.getInstance().getOut_trade_no();
            buttonPay.setEnabled(false);
            if (!TextUtils.isEmpty(mcTradeNo)) {
                WFTWebVerifyPayProcess process = new WFTWebVerifyPayProcess();
                process.setOrderPayNum(mcTradeNo);
                process.post(cpHandler);
            } else {
                Toast.makeText(this, "onActivityResult+支付失败", Toast.LENGTH_SHORT).show();
            }
        }

        // Any other result from the H5 page, such as the user backing out, still checks the stored
        // out_trade_no.
        if (requestCode == ZFBFORORDERNUM && resultCode != ZFBWapActivity.RESULT_NUM) {
            mcTradeNo = MCHConstant.getInstance().getOut_trade_no();
            buttonPay.setEnabled(false);
            if (!TextUtils.isEmpty(mcTradeNo)) {
                WFTWebVerifyPayProcess process = new WFTWebVerifyPayProcess();
                process.setOrderPayNum(mcTradeNo);
                process.post(cpHandler);
            } else {
                Toast.makeText(this, "onActivityResult+支付失败", Toast.LENGTH_SHORT).show();
            }
        }

        // Same fallback for the FORORDERNUM page when it does not return RESULT_NUM.
        if (requestCode == FORORDERNUM && resultCode != WFTWebActivity.RESULT_NUM) {
            mcTradeNo = MCHConstant.getInstance().getOut_trade_no();
            buttonPay.setEnabled(false);
            if (!TextUtils.isEmpty(mcTradeNo)) {
                WFTWebVerifyPayProcess process = new WFTWebVerifyPayProcess();
                process.setOrderPayNum(mcTradeNo);
                process.post(cpHandler);
            } else {
                Toast.makeText(this, "onActivityResult+支付失败", Toast.LENGTH_SHORT).show();
            }
        }

        // Reply 69 inflates the layout again through initView, which also enables the pay button
        // again.
        PaySwitchProcess process = new PaySwitchProcess();
        process.setPay_amount(ApiCallback.getMyPay().getGoodsPriceYuan());
        process.post(cpHandler);
    }

    /**
     * Status "1" with both credentials saves them, marks the login as "putong" and forces a fresh
     * login. A failure reply shows the server text. The literal text "null" is shown as "account
     * already registered".
     */
    private void registerSuccess(UserRegister register) {
        String status = register.getStatus();
        if (status.equals("1")) { // 成功

            String userName = register.getUserName();
            String password = register.getPassword();
            if (!TextUtils.isEmpty(userName) && !TextUtils.isEmpty(password)) {
                saveUserInfoToPre(userName, password, "");
                ToastUtil.showToast(this, "注册成功");
                // The account and password are also saved under the "ing_" keys; the login code
                // changes from guest to a normal account.
                PreSharedManager.setString("ing_password", register.getPassword(), context);
                PreSharedManager.setString("ing_account", register.getUserName(), context);
                PreSharedManager.setString("logincode", "putong", context);
                reLogin();
            } else {
                ToastUtil.showToast(this, "注册失败");
            }
        } else {
            String registerResult = register.getRegisterResult();
            if (!TextUtils.isEmpty(registerResult)) {
                if ("null".equals(registerResult)) {
                    ToastUtil.showToast(this, "账号已被注册");
                    return;
                }
                ToastUtil.showToast(this, register.getRegisterResult());
            }
        }
    }

    /**
     * Clears every identity field of the shared model and the saved passwords, closes the socket,
     * starts the SDK's re-login, and closes this screen without an animation.
     */
    private void reLogin() {
        PersonalCenterModel.getInstance().channelAndGame.setUserId("");
        PersonalCenterModel.getInstance().channelAndGame.setNikeName("");
        PersonalCenterModel.getInstance().channelAndGame.setFanli(0.0f);
        PersonalCenterModel.getInstance().channelAndGame.setPhoneNumber("");
        PersonalCenterModel.getInstance().channelAndGame.setPassword("");
        PersonalCenterModel.getInstance().channelAndGame.setAccount("");
        PersonalCenterModel.getInstance().channelAndGame.setSysid("");
        PersonalCenterModel.getInstance().channelAndGame.setSyspwd("");
        PreSharedManager.setString("password", "", ChoosePayActivity.this);
        PreSharedManager.setString("ykpassword", "", ChoosePayActivity.this);
        ToastUtil.showToast(ChoosePayActivity.this.context, "请重新登录");
        // webSocket is set to null after disconnecting, so a later connection creates a new
        // socket.
        MyWebSocket.disConnect();
        MyWebSocket.webSocket = null;
        MCApiFactory.getMCApi().getRelogin().doClick();
        finish();
        overridePendingTransition(0, 0);
    }

    /**
     * The user name is stored as sysid. The user id is passed as "", which clears it before the
     * re-login.
     */
    private void saveUserInfoToPre(String userName, String password, String userId) {
        PersonalCenterModel.getInstance().channelAndGame.setSysid(userName);
        PersonalCenterModel.getInstance().channelAndGame.setPassword(password);
        PersonalCenterModel.getInstance().channelAndGame.setUserId(userId);
        PreSharedManager.setString("account", userName, this);
        PreSharedManager.setString("password", password, this);
    }

    // 实名认证
    private void showRenZheng() {

        // Shows nothing unless case 1130 set rz. Cancel closes the dialog and the screen.
        if (rz) {
            d = DialogUtil.mch_alert_renzheng(ChoosePayActivity.this, "提示",
                    "根据《关于规范网络游戏运营加强事中事后监管工作的通知》规定，玩家需实名认证后才可进行消费", getApplicationContext(),
                    "立即前往", "取消", new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            // Guests must register first. Other users fetch the verification URL,
                            // which case 103 opens.
                            String loginCode = PreSharedManager.getString("logincode", context);
                            if (loginCode.equals("youke")) {
                                showYkRegister();
                            } else {
                                ShiMingProcess process = new ShiMingProcess();
                                process.post(cpHandler);
                            }
                        }
                    }, new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            d.cancel();
                            finish();
                        }
                    });
            d.show();
        }
    }

    /**
     * Builds a new focusable popup on every open. It is as wide as kaQuanlayout and as tall as its
     * rows, and it closes on an outside touch.
     */
    private void initPopup() {
        int width = kaQuanlayout.getWidth();
        kaQuanListView = new ListView(context);
        kaQuanListView.setAdapter(new MCPayKaQuanAdapter(context, kaQuanList));
        // 设置宽度，高度根据子布局来判断
        mPopup = new PopupWindow(kaQuanListView, width, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        // 点击外部可关闭
        mPopup.setOutsideTouchable(true);
        // 设置PopupWinodw弹窗的背景图
        mPopup.setBackgroundDrawable(getResources().getDrawable(MCHInflaterUtils.getDrawable(context, "qw_list_bg")));
        // Keeps mShowing false once the popup is dismissed.
        mPopup.setOnDismissListener(new PopupWindow.OnDismissListener() {

            @Override
            public void onDismiss() {
                mShowing = false;
            }
        });

        // 设置子布局控件item的点击事件
        kaQuanListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {


            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // A row index equal to kaQuanList.size() is treated as "no coupon". The price
                // falls back to the undiscounted value formatted with two decimals, and it is
                // stored as "0" when it is not above zero.
                if (position == kaQuanList.size()) { // 不选卡卷
                    isUseKaQuan = false;
                    yuanJiaRl.setVisibility(View.GONE);
                    float jiageFloat = Float.parseFloat(ApiCallback.getMyPay().getGoodsPriceYuan());
                    String jiageStr = new DecimalFormat("0.00").format(jiageFloat);
                    jiaGe.setText("¥" + jiageStr);
                    kaQuanContent.setText("不使用卡券");
                    if (Float.parseFloat(jiageStr) > 0) {
                        resultPrice = jiageStr;
                    } else {
                        resultPrice = "0";
                    }
                    mPopup.dismiss();
                    return;
                }

                // A coupon row applies the same price arithmetic as case 69, using the coupon at
                // that index.
                yuanJiaRl.setVisibility(View.VISIBLE);
                Data data = kaQuanList.get(position);
                kaQuanId = data.getCoupon_id();
                kaQuanContent.setText("已减去" + data.getCute() + "(满" + data.getUpto() + "减" + data.getCute() + ")");

                // Example: price 30 with cute "12.5" gives 17.5, which formats to "17.50" and
                // becomes resultPrice.
                float f = Float.parseFloat(ApiCallback.getMyPay().getGoodsPriceYuan())
                        - Float.parseFloat(data.getCute());
                String result = new DecimalFormat("0.00").format(f);
                isUseKaQuan = true;
                upTo = data.getUpto();
                cute = data.getCute();
                if (Float.parseFloat(result) > 0) {
                    resultPrice = result;
                } else {
                    resultPrice = "0.00";
                }

                jiaGe.setText("¥" + resultPrice);

                if (resultPrice.equals("0.00")) {
                    resultPrice = "0";
                }

                // A free result checks PTB through the change listener before the popup closes.
                if (Float.parseFloat(resultPrice) == 0) {
                    radioPTB.setChecked(true);
                }
                mPopup.dismiss();
            }
        });

    }
}
