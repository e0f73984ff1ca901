/*
 * Static bridge that sends events from the script side to the Umeng MobclickAgent analytics API
 * and passes a few ad and launch-screen calls on to AppActivity. init must run first, because
 * every event call reads the shared jsContext. Each event method turns a JSON parameter string
 * into a map and sends it with onEventObject, or sends a bare onEvent when there are no
 * parameters. bdEvent and analyticEvent also build a derived event ID from chosen parameter values
 * and report it on its own, sometimes returning before the map is sent.
 */
package jsModule;

import android.content.Context;

import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.cocos2dx.javascript.AppActivity;
import org.json.JSONObject;

public class JsApi {
    /**
     * Context shared by every MobclickAgent call in this class; it stays null until init is
     * called.
     */
    public static Context jsContext = null;

    public static void init(Context context) {
        jsContext = context;
    }

    /**
     * Sends eventID with no parameters; the name suggests role data, but none is passed.
     */
    public static void setRoleInfo(String eventID) {
        MobclickAgent.onEvent(jsContext, eventID);
    }

    public static void bdEvent(String eventID, String eventParams) {
        Map<String, Object> map = new HashMap<String, Object>();
        // A null string, an empty string, or the literal two-character string "" all count as no
        // parameters.
        if (null == eventParams || eventParams.length() <= 0 || "\"\"".equals(eventParams)) {
            MobclickAgent.onEvent(jsContext, eventID);
        } else {
            try {
                int newPlayer = 0;
                JSONObject json = new JSONObject(eventParams);
                String key;
                Object value;
                // The loop copies every JSON key into map and also builds eventIDNew by appending
                // "_" plus a chosen key's value, so {"ad_position":"home"} on gt_ad_button_show
                // gives gt_ad_button_show_home.
                Iterator i = json.keys();
                String eventIDNew = eventID;
                while (i.hasNext()) {
                    key = (String) i.next();
                    value = json.get(key);
                    if (eventID.equals("gt_ad_button_show")) {
                        if (key.equals("ad_position")) {
                            eventIDNew = eventIDNew + "_" + value;
                        }
                    }
                    else if (eventID.equals("gt_ad_button_click")) {
                        if (key.equals("ad_position")) {
                            eventIDNew = eventIDNew + "_" + value;
                        }
                    }
                    else if (eventID.equals("gt_ad_show_success")) {
                        if (key.equals("ad_position")) {
                            eventIDNew = eventIDNew + "_" + value;
                        }
                    }
                    else if (eventID.equals("gt_ad_show_err")) {
                        if (key.equals("ad_position")) {
                            eventIDNew = eventIDNew + "_" + value;
                        }
                    }
                    else if (eventID.equals("gt_guide")) {
                        if (key.equals("guide_id")) {
                            eventIDNew = eventIDNew + "_" + value;
                        }
                    }
                    else if(eventID.equals("gt_module_conversion"))//新手引导登陆，需要判断 gt_module_conversion事件
                    {
                        // newPlayer is checked only after the loop, so it works whether module_id
                        // comes before or after module_name in the JSON.
                        if (key.equals("module_id")){newPlayer=value.toString().equals("new_player")?1:0;}//module_id是new_player时记为1说明是新手，否则为0
                        if (key.equals("module_name")) {eventIDNew = eventIDNew + "_" + value;}
                    }
                    map.put(key, value);
                }

                // Guide events, and conversion events with newPlayer set, send only the suffixed
                // ID and return, so the parameter map is never uploaded for them.
                if (eventID.equals("gt_guide"))//上报新手引导
                {
                    System.out.println("新手引导================================" + eventIDNew);
                    MobclickAgent.onEvent(jsContext, eventIDNew);
                    return;
                }
                else if (eventID.equals("gt_module_conversion")&&newPlayer==1)//上报登陆，只在新手的情况下上报
                {
                    System.out.println("登陆================================" + eventIDNew);
                    MobclickAgent.onEvent(jsContext, eventIDNew);
                    return;
                }
                else if (eventID.equals("gt_ad_button_show"))//上报广告按钮显示
                {
                    System.out.println("广告按钮显示================================" + eventIDNew);
                    MobclickAgent.onEvent(jsContext, eventIDNew);
                }
                else if (eventID.equals("gt_ad_button_click"))//上报广告按钮点击
                {
                    System.out.println("广告按钮点击================================" + eventIDNew);
                    MobclickAgent.onEvent(jsContext, eventIDNew);
                }
                else if (eventID.equals("gt_ad_show_success"))//上报广告显示成功
                {
                    System.out.println("广告显示成功================================" + eventIDNew);
                    MobclickAgent.onEvent(jsContext, eventIDNew);
                }
                else if (eventID.equals("gt_ad_show_err"))//上报广告显示失败
                {
                    System.out.println("广告显示失败================================" + eventIDNew);
                    MobclickAgent.onEvent(jsContext, eventIDNew);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Reached for ad events, for conversion events that are not a new player, for any
            // other event ID, and after a parse error.
            MobclickAgent.onEventObject(jsContext, eventID, map);
        }
    }

    /**
     * Copies every top-level JSON key and value into the map unchanged and sends them under
     * eventID.
     */
    public static void logEvent(String eventID, String eventParams) {
        Map<String, Object> map = new HashMap<String, Object>();
        if (null == eventParams || eventParams.length() <= 0 || "\"\"".equals(eventParams)) {
            MobclickAgent.onEvent(jsContext, eventID);
        } else {
            try {
                JSONObject json = new JSONObject(eventParams);
                String key;
                Object value;
                Iterator i = json.keys();
                while (i.hasNext()) {
                    key = (String) i.next();
                    value = json.get(key);
                    map.put(key, value);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            MobclickAgent.onEventObject(jsContext, eventID, map);
        }
    }

    public static void analyticEvent(String eventID, String eventParams) {
        Map<String, Object> map = new HashMap<String, Object>();
        if (null == eventParams || eventParams.length() <= 0 || "\"\"".equals(eventParams)) {
            MobclickAgent.onEvent(jsContext, eventID);
        } else {
            try {
                JSONObject json = new JSONObject(eventParams);
                String key;
                Object value;
                boolean canSend = false;
                int success = 0;
                Iterator i = json.keys();
                String eventIDNew = eventID;
                while (i.hasNext()) {
                    key = (String) i.next();
                    value = json.get(key);
                    // Only quest events get special handling: score picks the level ID and decides
                    // canSend, and is_success "yes" sets success.
                    if (eventID.equals("quest")) {
                        if (key.equals("score")) {
                            // A score that is not an integer makes parseInt throw; the catch below
                            // then sends whatever map was built so far.
                            Integer grade = Integer.parseInt(value.toString());
                            System.out.println("_grade================================" + grade);
                            // Scores below 15 are always reported; from 15 up, only multiples of 5
                            // are, so 20 is sent and 17 is not.
                            if (grade < 15)
                            {
                                System.out.println("canSend================================" + canSend);
                                canSend=true;
                            }
                            else
                            {
                                if (grade % 5 == 0) { System.out.println("canSend================================" + canSend);canSend = true;}
                                else {canSend = false;}
                            }
                            // The derived ID ignores the original event name: a score of 20 gives
                            // level_20.
                            eventIDNew = "level_" + value.toString();
                        } else if (key.equals("is_success")) {
                            if (value.toString().equals("yes")) {
                                success = 1;
                            }
                        }
                    }
                    map.put(key, value);
                }

                //上传等级提升
                if (eventID.equals("quest")&&canSend&&success==1)
                {
                    System.out.println("等级提升================================" + eventIDNew);
                    MobclickAgent.onEvent(jsContext, eventIDNew);
                    return;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Other events, and quest events that fail the level check, send their full parameter
            // map under the original ID.
            MobclickAgent.onEventObject(jsContext, eventID, map);
        }
    }

    /**
     * Same as logEvent: copies every JSON key into the map and sends it under eventID, with no
     * derived ID.
     */
    public static void afEvent(String eventID, String eventParams) {
     Map<String, Object> map = new HashMap<String, Object>();
     if (null == eventParams || eventParams.length() <= 0 || "\"\"".equals(eventParams)) {
         MobclickAgent.onEvent(jsContext, eventID);
     } else {
         try {
             JSONObject json = new JSONObject(eventParams);
             String key;
             Object value;
             Iterator i = json.keys();
             while (i.hasNext()) {
                 key = (String) i.next();
                 value = json.get(key);
                 map.put(key, value);
             }
         } catch (Exception e) {
             e.printStackTrace();
         }
         MobclickAgent.onEventObject(jsContext, eventID, map);
     }
    }

    /**
     * Starts ad preloading with versionCode and returns true in every case; versionCodeAppId is
     * not read.
     */
    public static boolean showRad(String versionCode,String versionCodeAppId)
    {
     AppActivity.preLoadAd(versionCode);
     return true;
    }

    /**
     * Returns the AppActivity.inited flag, which the log line treats as whether the video ad has
     * finished loading.
     */
    public static boolean hasRad()
    {
      System.out.println("判断视频是否与加载成功================================" + AppActivity.inited);
      return AppActivity.inited;
    }
    /**
     * Asks AppActivity to remove the launch image.
     */
    public static void SplashScreen()
    {
     AppActivity.removeLaunchImage();
    }

    public static void playLoadAd()
    {

    }

}
