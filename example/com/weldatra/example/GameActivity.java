package com.weldatra.example;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.weldatra.paysdk.GPUserResult;
import com.weldatra.paysdk.IGPUserObsv;
import com.weldatra.paysdk.MCApiFactory;
import com.weldatra.paysdk.bean.DoRelogin;
import com.weldatra.paysdk.callback.CheckCurrentStatusCallback;
import com.weldatra.paysdk.callback.ReloginCallback;
import com.weldatra.paysdk.entity.OrderInfo;
import com.weldatra.paysdk.payCallback;

import java.util.ArrayList;
import java.util.List;

/**
 * The example game: the part a game plays with the SDK and no more. It initialises the SDK, logs
 * the player in through the SDK's own dialogs, starts the floating button, and sells one item
 * through the SDK's pay screen. It prints what it receives as "[game]" lines.
 */
public class GameActivity extends Activity {

    /** The login result the observer received (null until then). */
    GPUserResult login;
    /** Every code the pay callback received, in order. */
    final List<Integer> payCodes = new ArrayList<Integer>();
    /** The game's own "buy" button, enabled once the player is logged in. */
    Button buyButton;
    private TextView status;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        status = new TextView(this);
        buyButton = new Button(this);
        buyButton.setText("Buy 60 gems (6 yuan)");
        buyButton.setEnabled(false);
        buyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                buy();
            }
        });
        root.addView(status);
        root.addView(buyButton);
        setContentView(root);

        // The game's channel data, as the platform hands it out with the SDK.
        MCApiFactory.getMCApi().setChannelInfo("1", "100", "示例游戏", "gamekey", "paykey", "qqkey", "", this);
        MCApiFactory.getMCApi().CheckTheCurrentStatus(this, new CheckCurrentStatusCallback() {
        });
        say("SDK initialised: setChannelInfo(appId 1, game 100 \"示例游戏\"), CheckTheCurrentStatus");

        // The SDK calls this hook after a logout in its user centre and after a guest upgrade: a game must set it.
        DoRelogin relogin = new DoRelogin();
        relogin.callCP(new ReloginCallback() {
            @Override
            public void relogin() {
                say("relogin");
                startLogin();
            }
        });
        MCApiFactory.getMCApi().outToLogin(relogin);
        startLogin();
    }

    private void startLogin() {
        MCApiFactory.getMCApi().startlogin(this, new IGPUserObsv() {
            @Override
            public void onFinish(GPUserResult result) {
                login = result;
                say("onFinish errCode=" + result.getmErrCode() + " account=" + result.getAccountNo()
                        + " token=" + result.getToken());
                if (result.getmErrCode() == 1) {
                    MCApiFactory.getMCApi().startFloating(GameActivity.this);
                    say("startFloating");
                    buyButton.setEnabled(true);
                }
            }
        });
        say("startlogin");
    }

    /** Sells one item: an order of the game's own, paid through the SDK. */
    private void buy() {
        OrderInfo order = new OrderInfo();
        order.setProductName("60 gems");
        order.setProductDesc("60 gems for the example game");
        order.setAmount(6);
        order.setEx_no("game-" + System.currentTimeMillis());
        order.setPlayer_server("s1");
        order.setPlayer_role("hero");
        order.setPlayer_level("1");
        order.setExtendInfo("example");
        say("pay " + order.getProductName() + ", " + order.getAmount() + " yuan, game order " + order.getEx_no());
        MCApiFactory.getMCApi().pay(this, getFragmentManager(), order, new payCallback() {
            @Override
            public void callback(int code) {
                payCodes.add(code);
                say("pay callback(" + code + ")");
            }
        });
    }

    @Override
    protected void onDestroy() {
        MCApiFactory.getMCApi().onDestroy();
        super.onDestroy();
    }

    private void say(String line) {
        status.setText(line);
        System.out.println("[game] " + line);
    }
}
