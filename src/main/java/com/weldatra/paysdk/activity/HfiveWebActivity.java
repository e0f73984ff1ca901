/*
 * Shows the URL passed in the "html" extra inside a WebView under a title bar, choosing the title
 * and the header buttons from substrings of that URL. Navigation stays inside the WebView: back,
 * from the key or the header button, steps through history until backLeaves reports the first
 * page, no history or the local error page, and then finishes the screen. Pages call into the
 * activity through the "contact" JavaScript object to join a chat group, copy text, dial, close
 * the screen, bind a phone or start real-name verification. Verification and binding results come
 * back either as mHandler messages from the network processes or through onActivityResult, and
 * both paths reload the page.
 */
package com.weldatra.paysdk.activity;

import android.annotation.SuppressLint;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.media.AudioManager;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.webkit.JavascriptInterface;
import android.webkit.SslErrorHandler;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.weldatra.paysdk.bean.PersonalCenterModel;
import com.weldatra.paysdk.callback.PlatformIdcardCallBack;
import com.weldatra.paysdk.config.MCHConstant;
import com.weldatra.paysdk.dialog.DialogUtil;
import com.weldatra.paysdk.dialog.MCTipDialog;
import com.weldatra.paysdk.dialog.PlatformHuoDongGetTiShi;
import com.weldatra.paysdk.dialog.PlatformIdcardDialog;
import com.weldatra.paysdk.http.process.IdcardProcess;
import com.weldatra.paysdk.http.process.ShiMingProcess;
import com.weldatra.paysdk.utils.ToastUtil;

/**
 * 主要用来展示H5的界面的部分，或者其他的需要增加好返回键的界面
 * 防止直接点击进去无法返回上级目录的界面操作
 */
@SuppressLint("NewApi")
public class HfiveWebActivity extends FragmentActivity {
    private ProgressBar bar;
    private Context context;
    private WebView mwv;
    private String html;
    /**
     * Starts true and is switched by onResume and onPause. The audio listener only re-requests
     * focus while this is true.
     */
    private boolean isPause = true;
    private AudioManager mAudioManager;
    private MCTipDialog infoTip;
    private TextView textView;
    private PlatformIdcardDialog idcardDialog;
    /**
     * Request codes for startActivityForResult; onActivityResult switches on these two values.
     */
    private final int SMRZ_CODE = 11;
    private final int requestBindPhone = 10;
    /**
     * 实名认证结果处理
     */
    @SuppressLint("HandlerLeak")
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Every reply from the verification processes closes the ID dialog first, whatever the
            // message code.
            if (idcardDialog != null) {
                idcardDialog.dismiss();
            }
            switch (msg.what) {
                case 103:                    // 弹出实名认证界面

                    // For code 103, obj carries the verification page URL. It opens in
                    // MCSMRZActivity, and its return under SMRZ_CODE reloads this page.
                    String smrzUrl = (String) msg.obj;
                    Intent smrzIntent = new Intent(context, MCSMRZActivity.class);
                    smrzIntent.putExtra("html", smrzUrl);
                    startActivityForResult(smrzIntent, SMRZ_CODE);
                    
                    break;
                case 132:
                    
                    // Code 132 only reloads. Code 133 first toasts the text carried in obj, then
                    // reloads. Other codes do nothing beyond the dismiss above.
                    mwv.reload();
                    break;
                case 133:
                    String msgString = (String) msg.obj;
                    ToastUtil.showToast(context, msgString);
                    
                    mwv.reload();
                    break;
                
            }
        }
    };
    /**
     * 获取焦点变化事件
     */
    
private AudioManager.OnAudioFocusChangeListener audioFocusChangeListener = new AudioManager.OnAudioFocusChangeListener() {
        @Override  
        public void onAudioFocusChange(int focusChange) {  
        	
            // Only a full AUDIOFOCUS_LOSS while paused triggers a new request; transient losses
            // and losses while resumed are ignored.
            if ( isPause && (focusChange == AudioManager.AUDIOFOCUS_LOSS)) {
                
                requestAudioFocus();
            }
        }
};
View.OnClickListener tryClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Dismisses the ID dialog only if one exists.
            if (idcardDialog != null) {
                idcardDialog.dismiss();
            }
        }
    };
    /**
     * 实名认证
     */
    PlatformIdcardCallBack idcardCallback = new PlatformIdcardCallBack() {
        @Override
        public void platformIdcard(String realname, String idcard) {
            
            // Posts the entered name and ID number; the reply arrives in mHandler and is handled
            // by code there.
            IdcardProcess idcardProcess = new IdcardProcess();
            idcardProcess.setRealname(realname);
            idcardProcess.setCreditno(idcard);
            idcardProcess.post(mHandler);
        }

        // The registration callbacks are left empty, because this screen only submits ID details.
        @Override
        public void startPhoneRegister(String account, String password, String code, String message, String inviter, String realname, String idcard) {

        }

        @Override
        public void startUserRegister(String account, String password, String inviter, String realname, String idcard) {

        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must run before setContentView, because the platform rejects window feature requests
        // once content is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        context = HfiveWebActivity.this;
        mAudioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        // The layout and the view ids in initView are resolved by name at runtime through
        // DialogUtil, not through R constants.
        setContentView(DialogUtil.getIdByName(context, "layout", "zs_download_web"));
        // The URL is required, because initView calls contains and equals on it directly.
        html = getIntent().getStringExtra("html");
        initView(html);
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (mwv != null) {
            mwv.onResume();
        }
        isPause = false;
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (mwv != null) {
            mwv.onPause();
        }
        isPause = true;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releases the WebView, then gives up any audio focus this screen's listener holds.
        mwv.destroy();
        mAudioManager.abandonAudioFocus(audioFocusChangeListener);
    }

    //播放的时候使用
    private void requestAudioFocus(){
        //媒体资源的播放设置为AudioManager.STREAM_MUSIC
        mAudioManager.requestAudioFocus(audioFocusChangeListener,AudioManager.STREAM_MUSIC,AudioManager.AUDIOFOCUS_GAIN_TRANSIENT);
    }
    //打开的时候使用支持SetJavaScriptEnabled属性 添加支持JavaScript属性的方法
    @SuppressLint("SetJavaScriptEnabled")
    private void initView(String html) {
        bar = (ProgressBar) findViewById(DialogUtil.getIdByName(getApplication(), "id", "mch_pb"));
        textView = (TextView) findViewById(DialogUtil.getIdByName(getApplication(), "id", "tv_mch_header_title"));
        mwv = (WebView) findViewById(DialogUtil.getIdByName(getApplication(), "id", "zhushou_web"));
        ImageView ivHeaderClose = (ImageView) findViewById(DialogUtil.getIdByName(getApplication(), "id", "iv_mch_header_close"));
        ImageView ivHeaderBack = (ImageView) findViewById(DialogUtil.getIdByName(getApplication(), "id", "iv_mch_header_back"));
        // Titles are tested in this order and the first match wins. For example, a URL containing
        // both "h5/service" and "sdk_login" gets the customer-service title. The H5 game case also
        // locks portrait orientation and shows the close button.
        if(textView!=null&&html.contains("h5/service")){
            textView.setText("客服中心");
        }else if (textView!=null&&html.contains("h5/orders")){
            textView.setText("消费记录");
        }else if (textView!=null&&html.contains("front/renzhen")) {
            textView.setText("实名认证");
        }else if (textView!=null&&html.contains("front/info")) {
            textView.setText("游戏攻略");
        }else if (textView!=null&&html.contains("sdk_login")) {
            textView.setText("H5游戏");
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            ivHeaderClose.setVisibility(View.VISIBLE);
            ivHeaderBack.setVisibility(View.GONE);
        }else if (textView!=null&&html.contains("reg_protocol")){
            textView.setText("注册服务协议");
        }else if (textView!=null&&html.contains("front/login_record")){
            textView.setText("登录记录");
        }else if (textView!=null&&html.contains("front/activity")){
            textView.setText("活动");
            ivHeaderClose.setVisibility(View.VISIBLE);
            // This non-cancelable loading tip stays up until onPageFinished dismisses it.
            infoTip = new MCTipDialog.Builder().setMessage("活动加载中...").setCancelable(false).show(this, getFragmentManager());
        }
        if (ivHeaderBack != null) {
            ivHeaderBack.setVisibility(View.VISIBLE);
            ivHeaderBack.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Back walks web history only when the title is the H5 game or activity title;
                    // every other title finishes at once. The check compares the displayed title
                    // text, so changing those strings changes how back behaves.
                    if (textView.getText().equals("H5游戏")) {
                        if (backLeaves()) {
                            finish();
                        }else{
                            mwv.goBack();
                        }
                    }else if (textView.getText().equals("活动")) {
                        if (backLeaves()) {
                            finish();
                        }else{
                            mwv.goBack();
                        }
                    }else{
                        finish();

                    }

                }
            });
        }
        if (ivHeaderClose != null ) {
            ivHeaderClose.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finish();
                }
            });
        }
        WebSettings settings = mwv.getSettings();
        settings.setJavaScriptEnabled(true);
        // The mixed-content setting exists only from API 21. With it, HTTPS pages may not load
        // HTTP sub-resources.
        if (android.os.Build.VERSION.SDK_INT >= 21) {
            //不允许加载混合内容
            settings.setMixedContentMode(WebSettings.MIXED_CONTENT_NEVER_ALLOW);
        }
        mwv.setWebViewClient(new MyWebViewClient());
        // Exposed to page script as the global object contact, so pages can call each
        // @JavascriptInterface method of ContactPlugin.
        mwv.addJavascriptInterface(new ContactPlugin(), "contact");
        mwv.loadUrl(html);


    }
    /**
     * 进入QQ群
     */
    public boolean joinQQGroup(String qqkey) {
        Log.i("ym",qqkey);
        Intent intent = new Intent();
        // Appends the group key to a fixed URL-encoded deep link. startActivity throws when no
        // installed app handles the link, and the catch turns that into a toast and a false
        // result.
        intent.setData(Uri.parse("mqqopensdkapi://bizAgent/qm/qr?url=http%3A%2F%2Fqm.qq.com%2Fcgi-bin%2Fqm%2Fqr%3Ffrom%3Dapp%26p%3Dandroid%26k%3D" + qqkey));
        try {
            startActivity(intent);
            return true;
        } catch (Exception e) {
            // 未安装手Q或安装的版本不支持
            Toast.makeText(HfiveWebActivity.this, "未安装手Q或安装的版本不支持", Toast.LENGTH_SHORT).show();
            return false;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A return from verification always reloads. A return from phone binding reloads only if a
        // phone number is now stored, whatever resultCode says.
        switch (requestCode) {
        case SMRZ_CODE:

            mwv.reload();
            break;
        case requestBindPhone://绑定手机回调，绑定完成后判断用户信息
            if (!TextUtils.isEmpty(PersonalCenterModel.getInstance().getPhone())){
                mwv.reload();
            }
            break;
        }
    }
    /** Back leaves the screen on the first page, with no page behind (the URL may still be null), or on the error page. */
    private boolean backLeaves() {
        // Example: on the start URL, html equals getUrl, so back finishes. After one link,
        // canGoBack is true and the URLs differ, so back goes to the previous page.
        return html.equals(mwv.getUrl()) || !mwv.canGoBack() || "file:///android_asset/network_error.html".equals(mwv.getUrl());
    }

    //监听返回事件
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key is always consumed here; only other keys reach the superclass.
        if ((keyCode == KeyEvent.KEYCODE_BACK)) {
            if (backLeaves()){
                finish();
                return true;
            }
            mwv.goBack(); // 返回到上一级
            return true;
        } else return super.onKeyDown(keyCode, event);
    }

    class MyWebViewClient extends WebViewClient {
        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
            // The progress bar shows on every page start and is hidden again in onPageFinished.
            bar.setVisibility(View.VISIBLE);
        }
        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            super.onReceivedError(view, errorCode, description, failingUrl);
            // Any load error swaps in the bundled error page. backLeaves treats that page as an
            // exit point, so back does not return to the failed URL.
            view.loadUrl("file:///android_asset/network_error.html");
        }

        @Override
        public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
            // Cancelling means a page with any certificate error is not loaded.
            handler.cancel();
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // URLs with these chat, pay, app-launch or download markers go to the system as
            // ACTION_VIEW, and everything else loads in this WebView. Returning true in both
            // branches means the WebView never navigates on its own.
            if (url.contains("mqqwpa://")||url.contains("mobileqq")||url.contains("weixin://wap/pay?")||url.contains("platformapi/startapp")||url.contains("tp=download")) {
                Intent intent = new Intent();
                intent.setAction(Intent.ACTION_VIEW);
                intent.setData(Uri.parse(url));
                try {
                    startActivity(intent);
                } catch (Exception e) {
                    ToastUtil.showToast(HfiveWebActivity.this, "未安装对应应用");
                }
            } else {
                view.loadUrl(url);
            }
            return true;
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            // Dismisses the activity-page loading tip once a page finishes loading. infoTip is
            // only created for activity URLs, so for other pages this is skipped.
            if (infoTip != null) {
                infoTip.dismiss();
            }
            bar.setVisibility(View.GONE);
        }
    }
    /**
     * 供JS调用的接口
     * */

    public final class ContactPlugin {

        /**
         * 进入qq群聊
         */
        @JavascriptInterface
        public void qqgroup() {
            // The no-argument form uses the key stored in the shared constants; the overload below
            // takes the key from the page.
            joinQQGroup(MCHConstant.getInstance().getQqkey());
        }
        /**
         * 进入qq群聊，参数为群密钥
         */
        @JavascriptInterface
        public  void qqgroup(String qqgroup_key){
            joinQQGroup(qqgroup_key);
        }


        @JavascriptInterface
        public void copytext(String text) {
            ClipboardManager cmb = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
            // A null text is ignored: nothing is copied and no toast is shown.
            if (text != null) {
                cmb.setText(text);
                ToastUtil.showToast(HfiveWebActivity.this, "复制成功");
            }
        }
        /**
         * 支付完成
         */
        @JavascriptInterface
        public void paydone() {
            // paydone, pdShare and close all just finish this screen, with no result returned to
            // the caller.
            HfiveWebActivity.this.finish();
        }
        /**
         * 分享
         */
        @JavascriptInterface
        public void pdShare(){
            HfiveWebActivity.this.finish();
        }
        /**
         * 关闭H5游戏
         */
        @JavascriptInterface
        public void close(){
            HfiveWebActivity.this.finish();
        }

        /**
         * 身份验证
         */
        @JavascriptInterface
        public void identify() {

            // The reply code, handled in mHandler, decides whether the verification page opens or
            // the current page reloads.
            ShiMingProcess shiMingProcess = new ShiMingProcess();
            shiMingProcess.post(mHandler);
        }
        /**绑定手机号码*/
        @JavascriptInterface
        public void bindPhone() {
            Intent intent = new Intent(context, MCBindPhoneActivity.class);
            // Uses requestBindPhone so that onActivityResult reloads the page once a phone number
            // is stored.
            startActivityForResult(intent, requestBindPhone);
        }


        /**
         * 弹出提示框
         */
        @JavascriptInterface
        public void get_reward(String body) {

            // Shows the text supplied by the page in a dialog fragment tagged "huodong".
            PlatformHuoDongGetTiShi platformHuoDongGetTiShi = new PlatformHuoDongGetTiShi(context);
            platformHuoDongGetTiShi.setContentString(body);
            platformHuoDongGetTiShi.show(getFragmentManager(), "huodong");
            
        }
        @JavascriptInterface
        public void callPhone(String phone){
            // ACTION_DIAL only fills the dialer with the number and the user still places the
            // call. The new-task flag matches the starts used elsewhere for outside apps.
            Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + phone));
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
        }
    }

}
