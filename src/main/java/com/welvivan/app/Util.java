/*
 * Static helpers for converting dp and sp to pixels, reading resources, normalizing null or blank
 * strings, and reading the WebView cookie string of the login domain. They also launch camera or
 * picker activities, resolve the results to file paths, and check whether the app is in the
 * foreground. CallLocalIntent and GetLocalIntent share request codes 501 to 504: the first starts
 * an activity with one of them, and the second, given the same code back, turns the result into a
 * file path. The cookie helpers split header-style strings of the form "name=value; name=value".
 */
package com.welvivan.app;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.ActivityManager.RunningAppProcessInfo;
import android.app.ActivityManager.RunningTaskInfo;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.content.CursorLoader;
import android.text.TextUtils;
import android.util.TypedValue;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.cookie.Cookie;
import org.apache.http.impl.cookie.BasicClientCookie;

public class Util {
	/**
	 * Each value maps to a request code in CallLocalIntent; SELECT_TEXT starts nothing.
	 */
	public static enum SEND_TYPE {
		SELECT_VIDEO,
		SELECT_PICTURE,
		SELECT_TEXT,
		SELECT_EXSITING_PICTURE,
		SELECT_EXSITING_VIDEO
	};

	public static BitmapFactory.Options getBitmapFactoryOption(){
		BitmapFactory.Options opt = new BitmapFactory.Options();
		// A sample size of 1 decodes at full resolution.
		opt.inSampleSize = 1;
		opt.inPurgeable = true;
		opt.inDither = true;
		return opt;
	}

	public static String getFileStorageDirectory(Context c) {
		// The directory is only named here, not created.
		return Environment.getExternalStorageDirectory() + "/" + c.getPackageName();
	}
	
    public static float dip2px(Context c, float dipValue) {
    	// Unrounded result; for example, 10dp at density 2.75 gives 27.5.
    	return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dipValue, c.getResources().getDisplayMetrics());
    }
	
	public static int dip2px(Context context, int dipValue) {
		final float scale = context.getResources().getDisplayMetrics().density;
		// Rounds to the nearest pixel: 10dp at density 2.75 gives 27.5 + 0.5 = 28.0, so 28.
		return (int) (dipValue * scale + 0.5f);
	}
	
	public static int sp2px(Context context, int spValue) {
		final float scale = context.getResources().getDisplayMetrics().scaledDensity;
		// Truncates instead of rounding: 15sp at a scaled density of 1.3 gives 19.5, so 19.
		return (int) (spValue * scale);
	}
	
    /**
     * Same as getPixel: the dimension resource is converted to pixels for the current display.
     */
    public static float getPixelByDipID(Context c,int id) {
    	Resources r = c.getResources(); 
        return r.getDimension(id);
    }
    public static float getPixel(Context c,int id) {
    	Resources r = c.getResources(); 
        return r.getDimension(id);
    }

	public static int getColor(Context c,int id){
		Resources r = c.getResources(); 		
		return  r.getColor(id);
	}
	
	public static String getText(Context c,int id){
		Resources r = c.getResources(); 		
		return r.getText(id).toString();
	}
	
	public static String IsEmpty(String value)
	{
		// Returns "" for null or empty input; otherwise returns the trimmed text, so a blank
		// string also becomes "". Callers test the result against "".
		if (TextUtils.isEmpty(value))
		{
			return "";
		}
		return value.trim();
	}
	
	public static String S2Linux(String s) {
		// Null becomes "", and each CR becomes LF, so "a\r\nb" turns into "a\n\nb".
		return N2E(s).replace('\r', '\n');
	}

	public static String getCookie(Context c, String strURL){
		CookieSyncManager.createInstance(c);
		CookieManager cm = CookieManager.getInstance();
		Uri uri = Uri.parse(strURL);
		// Only the host part of strURL is passed to the cookie lookup, which returns null when it
		// has no cookies.
		return cm.getCookie(uri.getHost());
	}
	
	public static Cookie[] parseCookieString(String strCookie, String strDomain){
		try {
			Cookie[] arrCookie = null;
			ArrayList<Cookie> arrCookieList = new ArrayList<Cookie>();

			String[] arrToken = strCookie.split("; ");
			for(int i=0; i<arrToken.length; i++){
				// Splitting on every "=" keeps only the text up to a second "=", so "a=b=c" gives
				// name a and value b. A token without "=" gets an empty value.
				String[] arrPair = arrToken[i].split("=");
				
				// Each cookie gets the given domain, no expiry date and version 0.
				BasicClientCookie cookie = new BasicClientCookie(arrPair[0], arrPair.length > 1 ? arrPair[1] : "");
				cookie.setDomain(strDomain);
				cookie.setExpiryDate(null);
				cookie.setVersion(0);
				arrCookieList.add(cookie);
			}
			
			arrCookie = new Cookie[arrCookieList.size()];
			arrCookie = arrCookieList.toArray(arrCookie);
			
			return arrCookie;
		} catch (Exception e) {
		}

		// Any exception, for example a null strCookie, gives null instead of a partial array.
		return null;
	}
	
	public static boolean isLogin(Context c){
		try {
			String strCookie = getCookie(c, URL.LOGIN_DOMAIN);
			if(!IsEmpty(strCookie).equals("")){
				String[] arrToken = strCookie.split("; ");
				for(int i=0; i<arrToken.length; i++){
					String[] arrPair = arrToken[i].split("=");
					// The usr_auth value must be exactly "true" after trimming. A token without
					// "=" throws here, which is caught and ends the search with false.
					if(arrPair[0].equals("usr_auth") && IsEmpty(arrPair[1]).equals("true")){
						return true;
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return false;		
	}
	
	public static String getCookieUserID(Context c){
		String strCookie = getCookie(c, URL.LOGIN_DOMAIN);
		if(!IsEmpty(strCookie).equals("")){
			String[] arrToken = strCookie.split("; ");
			for(int i=0; i<arrToken.length; i++){
				String[] arrPair = arrToken[i].split("=");
				// The length check skips tokens without a value; the method returns null when the
				// cookie or the key is absent.
				if(arrPair[0].equals("mobile_login_id") && arrPair.length > 1){
					return arrPair[1];
				}
			}			
		}
		
		return null;		
	}
	
	public static String N2E(String s) {
		return s == null ? "" : s;
	}
	
	public static void CallLocalIntent(Context c ,SEND_TYPE type)
	{
		try {
			
			// c must be an Activity. Any other Context makes the cast throw, which is caught and
			// printed, so nothing starts.
			switch (type)
			{
				case SELECT_VIDEO:
				{
					Intent in = new Intent(MediaStore.ACTION_VIDEO_CAPTURE);
					((Activity)c).startActivityForResult(in, 504);
					// Codes 504, 503, 501 and 502 must match the branches of GetLocalIntent.
					break;
				}
				case SELECT_PICTURE:
				{
					Intent in = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
					((Activity)c).startActivityForResult(in, 503);
					break;
				}
				case SELECT_TEXT:
				{
					break;
				}
				
				case SELECT_EXSITING_PICTURE:
				{
					Intent in = new Intent(Intent.ACTION_GET_CONTENT);
					in.setType("image/*");
					((Activity)c).startActivityForResult(in, 501);
					break;
				}
				
				case SELECT_EXSITING_VIDEO:
				{
					Intent in = new Intent(Intent.ACTION_GET_CONTENT);
					in.setType("video/*");
					((Activity)c).startActivityForResult(in, 502);
					break;
				}
			}
			
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	public static String GetLocalIntent (Context c, Intent data, int cmd)
	{
		String path = null;
		Uri selectedImageUri = null;
		
		// For picks (501, 502) the returned content Uri is queried for its file path. For captures
		// (503, 504), data is not read; the newest MediaStore entry is used instead. Any other
		// code returns null. loadInBackground is called directly, so each query runs on the
		// calling thread.
		if (cmd == 501) {
	        selectedImageUri = data.getData();
	        String[] proj = { MediaStore.Images.Media.DATA };
	        CursorLoader loader = new CursorLoader(c, selectedImageUri, proj, null, null, null);
	        Cursor cursor = loader.loadInBackground();
	        if (cursor != null && cursor.moveToFirst()) {  				    
	            int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
			    path = cursor.getString(column_index);	
			    cursor.close();
			}
	        else if (cursor != null)
	        	cursor.close();
		}		
		else if (cmd == 503) {

			Uri uri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
		    String[] projection = {
		    		MediaStore.Images.Media.DATA
		    };
		    // Rows are sorted by ascending _ID, so moveToLast picks the entry with the highest id.
		    CursorLoader loader = new CursorLoader(c, uri, projection, null, null, MediaStore.MediaColumns._ID);
		    Cursor cursor = loader.loadInBackground();
			if (cursor != null && cursor.moveToLast()) {
				path = cursor.getString(0);
				cursor.close();				
			} else if (cursor != null)
	        	cursor.close();		
		}
		else if (cmd == 504) {

			Uri uri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
		    String[] projection = {
		    		MediaStore.Video.Media.DATA
		    };
		    CursorLoader loader = new CursorLoader(c, uri, projection, null, null, MediaStore.MediaColumns._ID);
		    Cursor cursor = loader.loadInBackground();
			if (cursor != null && cursor.moveToLast()) {
				path = cursor.getString(0);
				cursor.close();
			} else if (cursor != null)
	        	cursor.close();

		}
		else if (cmd == 502) {
	        selectedImageUri = data.getData();
	        String[] proj = { MediaStore.Video.Media.DATA };
	        CursorLoader loader = new CursorLoader(c, selectedImageUri, proj, null, null, null);
	        Cursor cursor = loader.loadInBackground();
	        if (cursor != null && cursor.moveToFirst()) {  				    
	            // Images.Media.DATA and Video.Media.DATA name the same MediaColumns.DATA column,
	            // so this lookup also works for video.
	            int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
			    path = cursor.getString(column_index);	
			    cursor.close();
			}
	        else if (cursor != null)
	        	cursor.close();

		}
		
		return path;
		
	}    
    
	public static boolean isForegroundProcess(Context context) {
		ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		List<RunningAppProcessInfo> appProcesses = activityManager.getRunningAppProcesses();
		if(appProcesses != null) {
			for(RunningAppProcessInfo appProcess : appProcesses) {
				// Only the first process whose name equals the package name is checked, and any
				// importance other than foreground gives false.
				if(appProcess.processName.equals(context.getPackageName())) {
					if(appProcess.importance == RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
						return true;
					} else {
						return false;
					}
				}
			}
		}
		return false;
	}    
    
	public static String getRunningTopClassNameOfMyPackage(Context context) {
		ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		List<RunningTaskInfo> taskInfo = activityManager.getRunningTasks(Integer.MAX_VALUE);
		if(taskInfo != null) {
			for(RunningTaskInfo appTask : taskInfo) {
				// Returns the class name of the top activity in the first listed task that belongs
				// to this package, or null if no task does.
				if( appTask.topActivity != null &&
					appTask.topActivity.getPackageName().equals( context.getPackageName() ) ) {
					return appTask.topActivity.getClassName();
				}
			}
		}
		return null;
	}    
}
