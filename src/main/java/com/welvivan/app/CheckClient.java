/*
 * Decides whether the app should react to server-side changes by comparing locally stored version
 * numbers with numbers fetched over HTTP. updateStationVer compares a cached station-info version
 * with the server's value and stores the newer one. checkUpdateClient compares the installed
 * versionCode with the "install" items of the client-update response and saves that response's
 * item array in jsonItem. checkClearCache and increaseUpdateVersion work on that saved array, so
 * they see data only after checkUpdateClient has parsed a valid response. Both counters live in
 * the one preference store opened in the constructor.
 */
package com.welvivan.app;

import android.content.Context;
import android.content.pm.PackageInfo;

import com.welvivan.db.LocalSharePreference;
import com.welvivan.net.HttpRequest;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class CheckClient
{

    /**
     * Name of the preference store; STATION_VERSION and UPDATE_VERSION below are the two keys kept
     * in it.
     */
    private final String CHECK_CLIENT = "SharedPreferences_CheckClient";
    private final String STATION_VERSION = "stationVersion";
    private final String UPDATE_VERSION = "updateVersion";

    /**
     * Every read and write of the two counters goes through this store, and each write is followed
     * by commit so the value is persisted.
     */
    private LocalSharePreference cachedLocalCheckClient;

    private Context m_context;
    /**
     * Item array from the last client-update response that passed validation. It stays null until
     * then and is replaced on each later valid response.
     */
    private JSONArray jsonItem;
    /**
     * Request map reused by getStationInfoVer; checkUpdateClient builds its own local map instead.
     */
    private HashMap<String, String> params;

    public CheckClient(Context context)
    {
        m_context = context;
        params = new HashMap<String, String>();
        cachedLocalCheckClient = new LocalSharePreference(m_context, CHECK_CLIENT);
    }

    private int getCachedStationVersionData()
    {
        // Returns 0 when nothing has been stored yet, so any positive server version counts as
        // newer on the first run.
        return (Integer) cachedLocalCheckClient.getValue(STATION_VERSION, 0);
    }

    private void setCacheStationVersionData(int ver)
    {
        cachedLocalCheckClient.addValueEditor(STATION_VERSION, ver);
        cachedLocalCheckClient.commit();
    }

    private int getStationInfoVer()
    {
        int ver = 0;

        try
        {
            // Resets the shared map before refilling it, so each request carries only these three
            // parameters.
            params.clear();
            params.put("st_name", Config.GROUP_NAME);
            params.put("app_type", Config.getAppTypeName());
            params.put("ver", "1");

            String jsonString = HttpRequest.getString(m_context, URL.STATION_INFOMATION_VERSION, HttpRequest.Method.GET, params, false, false);
            JSONObject json = new JSONObject(jsonString);
            String siVer = json.getString("si_ver");
            ver = Integer.parseInt(siVer);
        }
        catch (Exception e)
        {
            // Any failure, such as no network, a missing "si_ver" or non-numeric text, leaves ver
            // at 0. Because the cached value starts at 0 and only grows, updateStationVer never
            // treats 0 as newer.
            e.printStackTrace();
        }

        return ver;
    }

    public boolean updateStationVer()
    {
        int cachedStationVer = getCachedStationVersionData();
        int currentStationVer = getStationInfoVer();

        boolean result = false;

        // The comparison is strict. Example: cached 3 and server 5 stores 5 and returns true; a
        // second call that again gets 5 returns false.
        if (cachedStationVer < currentStationVer)
        {
            setCacheStationVersionData(currentStationVer);
            result = true;
        }

        return result;
    }

    private boolean isInstallType(JSONObject json)
    {
        boolean result = false;

        try
        {
            // The type must match "install" exactly, case included. A missing "type" throws, which
            // is caught and gives false.
            if (json.getString("type").compareTo("install") == 0) result = true;
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }

        return result;
    }

    public boolean checkUpdateClient() throws Exception
    {
        int nowBuild = 0;

        try
        {
            PackageInfo packageInfo = m_context.getPackageManager().getPackageInfo(m_context.getPackageName(), 0);
            nowBuild = packageInfo.versionCode;
        }
        catch (Exception e)
        {
            e.printStackTrace();
            // A failure to read the installed build is rethrown to the caller, unlike network and
            // parse failures below, which only give false.
            throw e;
        }

        HashMap<String, String> params = new HashMap<String, String>();

        try
        {
            params.put("device", Config.device);
            params.put("ver", "1");
            params.put("client_ver", Integer.toString(nowBuild));
            params.put("group_name", Config.GROUP_NAME);

            String jsonString = HttpRequest.getString(m_context, URL.CLIENT_UPDATE, HttpRequest.Method.GET, params, false, false);
            android.util.Log.d("test", "URL.CLIENT_UPDATE = " + URL.CLIENT_UPDATE);
            if (jsonString == null) return false;

            JSONObject json = new JSONObject(jsonString);
            // A rejected response returns before jsonItem is assigned, so the array from an
            // earlier call is kept.
            if (!HttpRequest.isValidResponse(json)) return false;

            jsonItem = json.getJSONArray("item");

            for (int i = 0; i < jsonItem.length(); i++)
            {
                if (isInstallType(jsonItem.getJSONObject(i)))
                {
                    // Returns at the first install item whose ver is above the installed build.
                    // Example: installed 12 and items [clear_cache 20, install 13] gives true. A
                    // non-numeric ver throws, ends the loop and gives false.
                    int serverBuildNumber = Integer.parseInt(jsonItem.getJSONObject(i).getString("ver"));

                    if ( nowBuild < serverBuildNumber)
                    {
                        return true;
                    }
                }
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }

        return false;
    }

    private void setUpdateVersion(int value)
    {
        cachedLocalCheckClient.addValueEditor(UPDATE_VERSION, value);
        cachedLocalCheckClient.commit();
    }

    private int getUpdateVersion()
    {
        // A stored 0 means "not yet seeded", which initializeUpdateVersion relies on.
        return (Integer) cachedLocalCheckClient.getValue(UPDATE_VERSION, 0);
    }

    private boolean isClearCacheType(JSONObject json)
    {
        boolean result = false;

        try
        {
            if (json.getString("type").compareTo("clear_cache") == 0) result = true;
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }

        return result;
    }

    public void initializeUpdateVersion(Context context) throws Exception
    {
        int updateVer = 0;

        try
        {
            updateVer = getUpdateVersion();

            // Seeds the counter only once. On the first run it becomes the installed versionCode,
            // for example 12, and later calls leave it unchanged.
            if (updateVer == 0)
            {
                PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
                updateVer = packageInfo.versionCode;
                setUpdateVersion(updateVer);
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
            throw e;
        }
    }

    public boolean checkClearCache()
    {
        boolean result = false;

        if (jsonItem != null)
        {
            try
            {
                for (int i = 0; i < jsonItem.length(); i++)
                {
                    if (isClearCacheType(jsonItem.getJSONObject(i)))
                    {
                        int ver = Integer.parseInt(jsonItem.getJSONObject(i).getString("ver"));
                        int updateVer = getUpdateVersion();

                        // Only clear_cache items count, and the first one above the stored counter
                        // ends the search. Example: stored 12 and an item with ver 14 gives true.
                        if (updateVer < ver)
                        {
                            result = true;
                            break;
                        }
                    }
                }
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
        }
        return result;
    }

    public void increaseUpdateVersion()
    {
        int ver = 0;

        try
        {
            for (int i = 0; i < jsonItem.length(); i++)
            {
                // Takes the largest ver over all items, whatever their type, starting from 0.
                // Example: items 13 and 14 store 14, so the same items no longer trigger
                // checkClearCache. A parse failure is caught before setUpdateVersion, so nothing
                // is stored.
                if (ver < Integer.parseInt(jsonItem.getJSONObject(i).getString("ver")))
                {
                    ver = Integer.parseInt(jsonItem.getJSONObject(i).getString("ver"));
                }
            }

            setUpdateVersion(ver);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }
}
