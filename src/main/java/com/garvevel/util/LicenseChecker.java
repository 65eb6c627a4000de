/*
 * Checks the app's license with a remote service and stores the verdict in SharedPreferences.
 * checkLicense runs on a new background thread and reads the stored serial number, MAC address and
 * report flag. It sends the first two as HTTP Basic credentials to a URL built from the app suffix
 * and version name, then passes the JSON reply to parseResult. parseResult reduces the reply to
 * true or false and, when asked to report, raises a device event coded by the first check that
 * failed. checkLicense then writes that answer to both the legal and preLegal keys.
 */
package com.garvevel.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.util.Base64;

import app.resources.AppResources;

import com.garvevel.cckit.CCKit;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 证照检查
 */
public class LicenseChecker {

    private static ConnectivityManager.NetworkCallback networkCallback;

    /**
     * Checks run in a fixed order, and the first failure decides the event code. validationStatus
     * 0 gives "0", validationStatus 2 with realStatus 2 gives "2", and with realStatus 4 gives
     * "4". permissionStatus false gives "5", and a deadline already past gives "6". For example,
     * validationStatus 1, permissionStatus true and a future deadline return true with no event.
     */
    private static boolean parseResult(String strResult, boolean report, String sn, String macAddr) {
        try {
            JSONObject jsonObject = new JSONObject(strResult);
            boolean permissionStatus = jsonObject.getBoolean("permissionStatus");
            String validationStatus = jsonObject.getString("validationStatus");
            String realStatus = jsonObject.getString("realStatus");
            String deadline = jsonObject.getString("deadline");
            String licenseType = jsonObject.getString("licenseType");
            AppLog.log("SNUtil parseResult licenseType:" + licenseType + ", validationStatus:" + validationStatus + ", deadline:" + deadline + ", permission:" + permissionStatus);
            if ("0".equals(validationStatus)) {
                if (report) {
                    CCKit.getInstance().notifyDeviceEvent("0", sn, macAddr);
                }
                return false;
            } else if ("2".equals(validationStatus) && "2".equals(realStatus)) {
                if (report) {
                    CCKit.getInstance().notifyDeviceEvent("2", sn, macAddr);
                }
                return false;
            } else if ("2".equals(validationStatus) && "4".equals(realStatus)) {
                if (report) {
                    CCKit.getInstance().notifyDeviceEvent("4", sn, macAddr);
                }
                return false;
            } else if (!permissionStatus) {
                if (report) {
                    CCKit.getInstance().notifyDeviceEvent("5", sn, macAddr);
                }
                return false;
            } else {
                // The deadline is read as yyyy/MM/dd HH:mm:ss in the device's default locale and
                // time zone. Only a deadline strictly earlier than now fails; one equal to now
                // passes.
                SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss", Locale.getDefault());
                Date deadlineDate = sdf.parse(deadline);
                if (deadlineDate != null && deadlineDate.compareTo(new Date()) < 0) {
                    if (report) {
                        CCKit.getInstance().notifyDeviceEvent("6", sn, macAddr);
                    }
                    return false;
                }
            }
        } catch (JSONException | ParseException e) {
            e.printStackTrace();
        }
        // This line is reached after every check passes and also after a JSONException or
        // ParseException, such as a reply missing deadline. Both cases yield true.
        return true;
    }

    /**
     * Returns at once because all the work runs on a new thread. The verdict appears later in the
     * "myPref" preferences, not as a return value.
     */
    @Deprecated
    public static void checkLicense(final Context context) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                BufferedReader in = null;
                HttpURLConnection urlConnection = null;
                SharedPreferences preferences = context.getSharedPreferences("myPref", Context.MODE_PRIVATE);
                String sn = preferences.getString("sn", "");
                String macAddr = preferences.getString("macAddr", "");
                // add decides whether parseResult reports device events, and it defaults to false
                // when nothing has been stored.
                boolean add = preferences.getBoolean("add", false);
                // Basic auth credentials built from the stored serial number and MAC address
                String userInfo = sn + ":" + macAddr;
                // NO_WRAP keeps the encoded credentials on one line, as an HTTP header value
                // requires. getBytes uses the platform default charset.
                String encodeStr = new String(Base64.encode(userInfo.getBytes(), Base64.NO_WRAP));
                String appName = context.getString(AppResources.StringIds.app_suffix);
                String versionName = null;
                try {
                    PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
                    versionName = packageInfo.versionName;
                } catch (PackageManager.NameNotFoundException e) {
                    e.printStackTrace();
                }
                // If the package lookup failed, versionName stays null and the concatenation puts
                // the text "null" into the path.
                String v = appName + versionName;
                final String path = "https://activation.example/lav/" + v;
                AppLog.print("SNUtil path:" + path);
                StringBuilder result = new StringBuilder();
                try {
                    URL url = new URL(path);
                    urlConnection = (HttpURLConnection) url.openConnection();
                    urlConnection.setRequestProperty("Authorization", "Basic " + encodeStr);
                    in = new BufferedReader(new InputStreamReader(urlConnection.getInputStream()));
                    String line;
                    // Lines are appended without separators, and the JSON parser does not need the
                    // line breaks.
                    while ((line = in.readLine()) != null) {
                        result.append(line);
                    }
                    // The reader is closed again in finally. Closeable.close has no effect on a
                    // stream that is already closed.
                    in.close();
                    urlConnection.disconnect();

                    // legal and preLegal always receive the same value here.
                    if (!parseResult(result.toString(), add, sn, macAddr)) {
                        preferences.edit().putBoolean("legal", false).putBoolean("preLegal", false).apply();
                    } else {
                        preferences.edit().putBoolean("legal", true).putBoolean("preLegal", true).apply();
                    }
                } catch (Exception e) {
                    // Any failure, including an HTTP error status that makes getInputStream throw,
                    // skips the writes above and leaves the stored legal and preLegal values as
                    // they were.
                    e.printStackTrace();
                } finally {
                    try {
                        if (in != null) {
                            in.close();
                        }
                        if (urlConnection != null) {
                            urlConnection.disconnect();
                        }
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        }).start();
    }
}
