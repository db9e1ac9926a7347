/*
 * Holds process-wide settings in static fields: the group name, screen and bar sizes, the station
 * JSON and the fixed app type. initialize must run from an Activity before the sizes or GROUP_NAME
 * are read; until then the sizes are 0 and GROUP_NAME is null. loginByStation fetches station
 * info, saves its lbs search type to a preference store, then points every URL endpoint at the
 * station's domain. loginByGroupAPI posts the group name and key and succeeds only on result code
 * "000".
 */
package com.welvivan.app;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.WindowManager;

import com.welvivan.db.LocalSharePreference;
import com.welvivan.module.JSONParser;
import com.welvivan.net.HttpRequest;

import java.util.HashMap;

import org.json.JSONObject;

public class Config
{
    public static final String device = "android";

    /**
     * Set only by initialize, from the group_name string resource.
     */
    public static String GROUP_NAME;
    /**
     * Last parsed station response; a failed loginByStation leaves the previous value in place.
     */
    public static JSONObject station = null;

    /**
     * Shared by all loginByStation calls and never cleared; the same three keys are overwritten
     * each time.
     */
    private static HashMap<String, String> params = new HashMap<String, String>();

    public static float screen_width = 0f;
    public static float screen_height = 0f;
    public static float navi_height = 0f;
    public static float tabbar_height = 0f;
    public static float banner_height = 0f;

    public static enum AppType {
        WELVIVAN,
        GROUP
    }
    /**
     * Fixed when compiled; getAppTypeName and getAppType both derive from it.
     */
    public static final AppType APP_TYPE = AppType.GROUP;

    public static void initialize(Activity activity)
    {
        GROUP_NAME = GetGroupName(activity.getApplicationContext());

        DisplayMetrics metrics = new DisplayMetrics();
        WindowManager wm = activity.getWindowManager();
        Display display = wm.getDefaultDisplay();
        display.getMetrics(metrics);

        Resources r = activity.getResources();
        // Approximates the status bar as 25dp, rounded up to whole pixels. At density 3.0 that is
        // 75 px, so a 1920 px display height gives a screen_height of 1845.
        int statusbarHeight = (int) Math.ceil(25 * r.getDisplayMetrics().density);

        screen_width = display.getWidth();
        screen_height = display.getHeight() - statusbarHeight;

        // getDimension already returns pixels scaled for the current display.
        navi_height =   Util.getPixelByDipID(activity.getBaseContext(), R.dimen._navi_height);
        tabbar_height = Util.getPixelByDipID(activity.getBaseContext(), R.dimen.tab_height);
        banner_height = Util.getPixelByDipID(activity.getBaseContext(), R.dimen.banner_height);
    }

    //welvivan or group app
    public static String getAppTypeName()
    {
        // This label is sent as the app_type request parameter.
        return (APP_TYPE == AppType.GROUP) ? "group" : "welvivan";
    }

    public static AppType getAppType()
    {
        return APP_TYPE;
    }

    public static boolean loginByStation(Context context, String groupName, boolean readCache, boolean requirCache)
    {
        boolean result = false;
        try
        {
            params.put("st_name", groupName);
            params.put("app_type", Config.getAppTypeName());
            params.put("ver", "3");

            String jsonString = HttpRequest.getString(context, URL.STATION_INFO, HttpRequest.Method.POST, params, readCache, requirCache);
            // Null or invalid text makes the JSONObject constructor throw. That is caught, returns
            // false and keeps the earlier station.
            station = new JSONObject(jsonString);
            android.util.Log.d("test", URL.STATION_INFO + " , " + params);

            LocalSharePreference cachedLocalWelvivanAPI = new LocalSharePreference(context, "WELVIVAN_API_DB");
            // Saved before the domain switch, under LBS_SEARCH_TYPE in the WELVIVAN_API_DB store.
            cachedLocalWelvivanAPI.addValueEditor("LBS_SEARCH_TYPE", JSONParser.getJSONString(JSONParser.getJSONObject(station, "lbs"), "search_type"));
            cachedLocalWelvivanAPI.commit();
            android.util.Log.d("test", "station = " + jsonString);

            if(station != null)
            {
                // URL.setDomain ignores a null or empty domain, so the endpoints then keep their
                // current host.
                URL.setDomain(JSONParser.getJSONString(station, "domain"));
                android.util.Log.d("test", "station domain = " + JSONParser.getJSONString(station, "domain"));
                result = true;
            }
            else
            {
                result = false;
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        return result;
    }

    public static boolean loginByGroupAPI(Context context)
    {
        boolean result = false;
        HashMap<String, String> requestParam = new HashMap<String, String>();

        String groupName = "";
        LocalSharePreference sp;

        // IsEmpty trims its input, so a null, empty or blank GROUP_NAME falls back to the name
        // cached under CACHE_GROUP_NAME.
        if(Util.IsEmpty(GROUP_NAME).equals(""))
        {
            sp = new LocalSharePreference(context, "CACHE_GROUP_NAME");
            groupName = (String)sp.getValue("GROUP_NAME", "");
        }
        else groupName = Util.IsEmpty(GROUP_NAME);

        requestParam.put("gr_nm", groupName);
        requestParam.put("gr_key", context.getResources().getString(R.string.group_key));
        requestParam.put("jver", "1");


        String jsonString = HttpRequest.getString(context, URL.GROUP_LOGIN_FOR_APP, HttpRequest.Method.POST, requestParam, false, false);
        android.util.Log.d("test", URL.GROUP_LOGIN_FOR_APP + requestParam);

        // A null body gives false without parsing.
        if (jsonString != null)
        {
            try
            {
                JSONObject json = new JSONObject(jsonString);
                String resultCode = HttpRequest.getWelvivanAPI2ResultCode(json);

                // Any other result code, or a parse error, leaves result false.
                if(resultCode.equals("000"))
                {
                    result = true;
                }
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
        }
        return result;
    }

    private static String GetGroupName(Context c)
    {
        Resources r = c.getResources();
        // getText returns a CharSequence, so a styled string resource would make this cast throw.
        return (String) r.getText(R.string.group_name);
    }
}
