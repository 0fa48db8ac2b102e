/*
 * Offers the user an update of the host app, no sooner than 24 hours after the offer was last
 * shown for the same app id. upDate reads the activity, app id and extra config from the layout,
 * checks a timestamp in SharedPreferences and schedules IfUpdate on the layout's scheduler.
 * IfUpdate compares the configured package, minimum SDK level and version with the installed app,
 * then fetches update details over HTTP and passes the body to parseUpdateJsonString. That method
 * fills the update field and sends a message to a main-looper handler, which shows a dialog,
 * starts UpdateService if the user accepts, and stores the time of the offer. The activity,
 * keyAdMogo, extra and update fields are set by upDate and the background task and are read later
 * on the main thread, so upDate must run first.
 */
package com.adsmogo.util;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.adsmogo.adview.AdsMogoLayout;
import com.adsmogo.controller.service.UpdateService;
import com.adsmogo.model.obj.Extra;
import com.adsmogo.model.obj.Update;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Random;
import java.util.concurrent.TimeUnit;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONObject;

public class AdsMogoUpDate {
    private final int UPDATE_DOWN = 1;
    /**
     * In milliseconds: 1000 * 60 * 60 * 24 = 86,400,000.
     */
    private static int UPDATE_DIALOG_TIME = 1000 * 60 * 60 * 24; // 24小时

    Activity activity;
    String keyAdMogo;
    AdsMogoLayout adsMogoLayout;
    Extra extra;
    Update update;

    String startDownload;
    @SuppressLint("HandlerLeak")
    private Handler updateHandler = new Handler(Looper.getMainLooper()) {
        public void handleMessage(Message msg) {
            int what = msg.what;
            switch (what) {
            case UPDATE_DOWN:
                
                // These escaped labels are the defaults; they are swapped for the English ones
                // below unless the country code equals "cn", ignoring case.
                String verNameTit =
                    "\u7248\u672c\u540d\u79f0:";
                String verTimeTit = "\u53d1\u5e03\u65f6\u95f4:";
                String verDialogTit =
                    "\u53d1\u73b0\u65b0\u7248\u672c\u5e94\u7528";
                String downloadBtn =
                    "\u7acb\u5373\u66f4\u65b0";
                String holdOn =
                    "\u4ee5\u540e\u518d\u8bf4";
                // Kept in a field rather than a local so the click listener below reads the label
                // chosen in this message.
                startDownload =
                    "\u5f00\u59cb\u4e0b\u8f7d";
                
                if(!adsMogoLayout.configCenter.getCountryCode().equalsIgnoreCase("cn")) {
                    verNameTit = "Version:";
                    verTimeTit = "Release Date:";
                    verDialogTit = "New Version";
                    downloadBtn = "Update";
                    startDownload = "Downloading";
                    holdOn = "Remind me later";
                }
                
                try {
                    // For example, version "2.0" gives "Version:2.0", then a newline, "Release
                    // Date:" with the date, a blank line and the description.
                    String updateInfo = verNameTit + update.version
                            + "\n" + verTimeTit + update.date + "\n\n" + update.description;
                    AlertDialog.Builder updateBuilder = new AlertDialog.Builder(
                            activity);
                    updateBuilder
                            .setTitle(verDialogTit)
                            .setMessage(updateInfo)
                            .setPositiveButton(downloadBtn,
                                    new DialogInterface.OnClickListener() {
                                        public void onClick(
                                                DialogInterface dialog,
                                                int whichButton) {        
                                            // 弹出文字
                                            Toast.makeText(activity, "\""+update.appName+ "\"" + startDownload,
                                                    Toast.LENGTH_SHORT).show();
                                            // UpdateService gets the app name and download link as
                                            // the extras "mogo_title" and "mogo_link".
                                            Intent updateIntent = new Intent(activity, UpdateService.class); 
                                            updateIntent.putExtra("mogo_title", update.appName);    
                                            updateIntent.putExtra("mogo_link", update.download_url);   
                                            activity.startService(updateIntent);  
                                        }
                                    }).setNegativeButton(holdOn, null).show();
                    
                    // The time is written when the dialog appears, whether or not the user
                    // accepts; upDate compares against it to hold back the next offer.
                    SharedPreferences adMogoPrefs = activity.getSharedPreferences(
                            keyAdMogo, Context.MODE_PRIVATE);
                    SharedPreferences.Editor adMogoEditor = adMogoPrefs.edit();
                    adMogoEditor
                        .putLong("mogo_update_time", System
                                .currentTimeMillis());
                    adMogoEditor.commit();
                } catch (Exception e) {
                    Log.e(AdsMogoUtil.ADMOGO, "Show Update Dialog", e);
                }
                
                break;
            }
            super.handleMessage(msg);
        }
    };

    public AdsMogoUpDate(AdsMogoLayout adsMogoLayout) {
        this.adsMogoLayout = adsMogoLayout;
        
    }

    public void upDate() {

        // Stops quietly when the layout's reference no longer yields an activity.
        activity = adsMogoLayout.activityReference.get();
        if (activity == null) {
            return;
        }

        keyAdMogo = adsMogoLayout.configCenter.getAppid();
        
        extra = adsMogoLayout.configCenter.adsMogoConfigDataList.getCurConfigData()
                .getExtra();
        // The app id also names the preferences file, so without it there is nowhere to read the
        // last offer time.
        if (TextUtils.isEmpty(keyAdMogo) || extra == null) {
            return;
        }

        SharedPreferences adMogoPrefs = activity.getSharedPreferences(keyAdMogo,
                Context.MODE_PRIVATE);
        // The default of 0 means a first run always passes the time check as long as a package
        // name is configured.
        Long updateTime = adMogoPrefs.getLong("mogo_update_time",
                0);
        long nowTime = System.currentTimeMillis();
        
        // Strictly greater: if the last offer was at T, a call at T + 86,400,001 ms goes ahead and
        // a call at T + 86,400,000 does not.
        if (nowTime > updateTime + UPDATE_DIALOG_TIME
                && !TextUtils.isEmpty(extra.packageName)) {
            adsMogoLayout.scheduler.schedule(new IfUpdate(),0,TimeUnit.SECONDS);
        }
    }

    private class IfUpdate implements Runnable {

        @Override
        public void run() {
            try {
                String packageName = activity.getPackageName();
                int versionCode = activity.getPackageManager().getPackageInfo(
                        packageName, 0).versionCode;

                // Build.VERSION.SDK is a string; a parse failure is caught by the handler at the
                // end of run.
                int SDKversion = Integer.parseInt(Build.VERSION.SDK);
                // All three must hold: the configured package matches the installed one ignoring
                // case, the device API level is at least the configured one, and the configured
                // version is above the installed versionCode (e.g. installed 5, configured 6
                // passes).
                if (extra.packageName.equalsIgnoreCase(packageName)
                        && SDKversion >= extra.SDKversion
                        && extra.version > versionCode) {

                    // Seeded with the configured values; parseUpdateJsonString accepts the
                    // server's answer only if its verNum is not below this versionCode.
                    update = new Update();
                    update.packageName = extra.packageName;
                    update.versionCode = extra.version;     

                    HttpClient httpClient = new DefaultHttpClient();
                    // The URL from getUrl is used as a format string, with the app id as its
                    // argument.
                    HttpGet httpGet = new HttpGet(String.format(getUrl(), keyAdMogo));
                    HttpResponse httpResponse = httpClient.execute(httpGet);

                    Log.d(AdsMogoUtil.ADMOGO, httpResponse.getStatusLine().toString());
                    HttpEntity httpEntity = httpResponse.getEntity();
                    if (httpEntity != null
                            && httpResponse.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
                        InputStream inputStream = httpEntity.getContent();
                        String respString = convertStreamToString(inputStream);
                        // A body of "[]" means there is no update; newlines are removed first
                        // because convertStreamToString adds one after every line.
                        boolean ifEmpty = respString.replace("\n", "")
                                .equals("[]");
                        if (!ifEmpty) {
                            parseUpdateJsonString(respString);   
                        }
                    }
                    httpClient.getConnectionManager().shutdown();
                }
            } catch (Exception e) {
                Log.w(AdsMogoUtil.ADMOGO,
                    "Caught ClientProtocolException in update()", e);
            }
            
        }
        
    }
    
    /**
     * Reads the whole stream line by line and adds "\n" after each line, so "a\r\nb" becomes
     * "a\nb\n". Returns null if a read or the close fails, and closes the stream in every case.
     */
    private String convertStreamToString(InputStream is) {   
        BufferedReader reader = new BufferedReader(new InputStreamReader(is), 8192);
        StringBuilder sb = new StringBuilder();   
        String line = null;   
        try {   
            while ((line = reader.readLine()) != null) {   
                sb.append(line + "\n");   
            }   
        } catch (IOException e) {   
            Log.e(AdsMogoUtil.ADMOGO,"Caught IOException in convertStreamToString()", e);
            return null;
        } finally {   
            try {   
                is.close();   
            } catch (IOException e) {   
                Log.e(AdsMogoUtil.ADMOGO,"Caught IOException in convertStreamToString()", e);
                return null;
            }   
        } 
         
        return sb.toString();   
    }

    private void parseUpdateJsonString(String json) {

        try {
            JSONObject jsonObject = new JSONObject(json);
            // Needs a non-empty "package" and a server verNum at least the configured version:
            // with 6 configured, 6 or 7 is accepted and 5 ends without a dialog. A missing key
            // throws JSONException, which is logged.
            if (!TextUtils.isEmpty(jsonObject.getString("package"))) {
                if (update.versionCode <= jsonObject.getInt("verNum")) {
                    update.packageName = jsonObject.getString("package");
                    update.versionCode = jsonObject.getInt("verNum");
                    update.description = jsonObject.getString("des");
                    update.download_url = jsonObject.getString("url");
                    update.version = jsonObject.getString("verName");
                    update.date = jsonObject.getString("date");             
                    try {
                        // The app name comes from the installed app's label; if the lookup fails,
                        // appName is left as it was and the dialog is still shown.
                        update.appName = activity.getPackageManager()
                                .getPackageInfo(activity.getPackageName(), 0).applicationInfo
                                .loadLabel(activity.getPackageManager())
                                .toString();
                    } catch (PackageManager.NameNotFoundException e) {
                        
                    }               
                    // The dialog cannot be shown from this background thread, so a message carries
                    // the request to the main-looper handler.
                    Message message = new Message();
                    message.what = UPDATE_DOWN;
                    updateHandler.sendMessage(message);                   
                    return;
                }
            }
        } catch (Exception e) {
            Log.e(AdsMogoUtil.ADMOGO,"Caught JSONException in parseUpdateJsonString()", e);
        }

    }

    private static String getUrl() {
        Random random = new Random();
        int domainRandom = (int)(random.nextDouble() *  AdsMogoRequestDomain.getThirdDomains().size());
        return "http://cfg." + AdsMogoRequestDomain.getSecondDomain()+AdsMogoRequestDomain.getThirdDomains().get(domainRandom) + AdsMogoRequestDomain.urlUpdate;
    }

}
