/*
 * Polls the server for the logged-in user and reports each outcome to a Handler. post builds the
 * signed parameters, short-circuits when no user is logged in or no network is connected, then
 * sends a blocking POST and parses the JSON reply. Code 160 carries either a LunXunInfo or a
 * String error text, and code 153 carries a LunXunInfo, so receivers must check the obj type.
 */
package com.weldatra.paysdk.http.process;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Message;

import com.weldatra.paysdk.bean.PersonalCenterModel;
import com.weldatra.paysdk.config.MCHConstant;
import com.weldatra.paysdk.entity.LunXunInfo;
import com.weldatra.paysdk.server.MCHLunXunService;
import com.weldatra.paysdk.utils.MCLog;
import com.weldatra.paysdk.utils.RequestParamUtil;
import com.weldatra.paysdk.utils.TimeStampUtil;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 轮询
 * 
 */
public class LunXunProcess {

	private static final String TAG = "LunXunProcess";
	private Context context;
	public Context getContext() {
		return context;
	}
	public void setContext(Context context) {
		this.context = context;
	}
	
	/**
	 * Without a handler, no result could be delivered, so the call only logs and returns.
	 */
	public void post(Handler handler) {
		if (handler == null) {
			MCLog.e(TAG, "fun#post handler is null");
			return;
		}
		
		// The map is used only to compute the sign. The URL repeats its fields and reuses the same
		// timestamp, so the signed and sent times match.
		Map<String, String> map = new HashMap<String, String>();
		map.put("client", "1");
		map.put("deviceid", MCHConstant.getInstance().getTrueImeiId());
		map.put("game_id",  MCHConstant.getInstance().getGameId());
		map.put("timestamp", TimeStampUtil.getTimeStamp());
		// A null or empty user id is normalised to "", so the equals check below cannot throw.
		if (PersonalCenterModel.getInstance().getUserId() != null && 
				!PersonalCenterModel.getInstance().getUserId().equals("")) {
			map.put("user_id", PersonalCenterModel.getInstance().getUserId());
		} else {
			map.put("user_id", "");
		}
		

		// 当用户未登录时，不需要轮询
		if (map.get("user_id").equals("")) {
			// When no user is logged in, no request is made. The receiver gets code 160 with a 60
			// polling time.
			LunXunInfo info = new LunXunInfo();
			info.setMessage("用户未登陆！");
			info.setTime(60);
			noticeResult(handler,160,info);
			return;
		}
		// user_id is non-empty here. The other values are read again from MCHConstant rather than
		// from the map.
		String url = MCHConstant.getInstance().getLunXunUrl() + "?client=" + "1"
				+ "&deviceid=" + MCHConstant.getInstance().getTrueImeiId()
				+ "&game_id=" + MCHConstant.getInstance().getGameId()
				+ "&user_id=" + PersonalCenterModel.getInstance().getUserId()
				+ "&timestamp=" + map.get("timestamp")
				+ "&sign=" + RequestParamUtil.getRequestParamString2(map);
		
		// The network check reads the service's static context, not the context set through
		// setContext.
		if (!isNetworkAvalible(MCHLunXunService.context)) {
			noticeResult(handler, 160, "LX_网路异常！");
			return;
		}

		HttpURLConnection httpUrl = null;
		InputStream is = null;
		String result = "";
		try {
			httpUrl = (HttpURLConnection) new URL(url.trim()).openConnection();
			httpUrl.setRequestMethod("POST");
			httpUrl.setConnectTimeout(6000);
			httpUrl.setReadTimeout(6000);
			// getResponseCode performs the POST. The connection runs on the calling thread with
			// 6-second connect and read timeouts.
			int responseCode = httpUrl.getResponseCode();
			if (responseCode != 200) {
				httpUrl.disconnect();
				noticeResult(handler, 160, "LX_访问服务器异常！");
				return;
			}
			is = httpUrl.getInputStream();
			result = inputStream2String(is);

			 JSONObject jsonObject = new JSONObject(result);
			 String status =jsonObject.optString("status");
			 String msg=jsonObject.optString("msg");
			 // For example, {"status":"0","msg":"fail","datas":{"polling_time":"30"}} gives code
			 // 160 with time 30. Status "0" with msg "success" falls through to code 153.
			 if (status.equals("0") && !msg.equals("success")) {
				 LunXunInfo info = new LunXunInfo();
				 info.setStatusCode(status);
				 info.setTime(Integer.parseInt(jsonObject.optJSONObject("datas").optString("polling_time")));
				 noticeResult(handler, 160, info);
				 httpUrl.disconnect();
				 is.close();
			 }else {
				 LunXunInfo info = new LunXunInfo();
				 info.setStatusCode(status);
				 info.setMessage(msg);
				 // Only status "300" may omit datas. Any other status with a missing or
				 // non-numeric polling_time throws, and the generic catch reports code 160.
				 if (!status.equals("300")) {
					 info.setTime(Integer.parseInt(jsonObject.optJSONObject("datas").optString("polling_time")));
				}
				 noticeResult(handler, 153, info);
				 httpUrl.disconnect();
				 is.close();
			}

		} catch (MalformedURLException e) {
			e.printStackTrace();
			noticeResult(handler, 160, "LX_发生异常！");
		} catch (IOException e) {
			e.printStackTrace();
			noticeResult(handler, 160, "LX_发生异常！");
		} catch (JSONException e) {
			e.printStackTrace();
			noticeResult(handler, 160, "LX_数据解析异常！");
		} catch (Exception e) {
			noticeResult(handler, 160, "LX_发生异常！");
		} finally {
			// The finally block always closes the connection and stream, even after the success
			// paths already did.
			if (httpUrl != null) {
				httpUrl.disconnect();
				if (is != null) {
					try {
						is.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}
			
		}
	}
	
	/**
	 * Returns true as soon as any reported network is CONNECTED. A null manager or a null list
	 * gives false.
	 */
	public boolean isNetworkAvalible(Context context) {
		ConnectivityManager connectivity = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		
		if (connectivity == null) {
			return false;
		}
		
		NetworkInfo info[] = connectivity.getAllNetworkInfo();
		
		if (info != null) {
			for (int i = 0; i < info.length; i++) {
				if (info[i].getState() == NetworkInfo.State.CONNECTED) {
					return true;
				}
			}
		}
		return false;
	}
	
	/**
	 * Reads one byte at a time until end of stream, then decodes with the platform default
	 * charset.
	 */
	public static String inputStream2String(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		int i = -1;
		while ((i = in.read()) != -1) {
			out.write(i);
		}
		return out.toString();
	}
	
	/**
	 * 最终的结果是要通知这个handler
	 * 
	 * @param code
	 * @param obj
	 */
	private void noticeResult(Handler handler, int code, Object obj) {
		Message message = new Message();
		message.what = code;
		message.obj = obj;
		if (handler != null)
			handler.sendMessage(message);
	}
}
