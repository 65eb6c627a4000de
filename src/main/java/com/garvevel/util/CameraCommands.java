/*
 * Builds and queues HTTP requests that drive a camera through one fixed base URL. Each command is
 * a query with custom=1, a numeric cmd and at most one argument: par for numbers or str for text.
 * Every method creates a request through the CCKit singleton, adds its parameters, turns off cache
 * use and hands the request to CCKit.addRequest with the caller's what code and listener. Replies
 * therefore arrive later through that listener rather than as return values. The class keeps no
 * state of its own, and several deprecated methods build exactly the same request as a newer one
 * under another signature.
 */
package com.garvevel.util;

import com.garvevel.cckit.CCKit;
import com.yanzhenjie.nohttp.Priority;
import com.yanzhenjie.nohttp.RequestMethod;
import com.yanzhenjie.nohttp.rest.CacheMode;
import com.yanzhenjie.nohttp.rest.OnResponseListener;
import com.yanzhenjie.nohttp.rest.Request;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;
import java.util.TimeZone;

public class CameraCommands
{
    /**
     * Sends a command that takes no argument. The request carries only custom=1 and cmd, with
     * whatever timeouts and priority createStringRequest gives it.
     */
    public static void sendCommand(int what,
            int command,
            OnResponseListener listener) {

        Request<String> request = CCKit.getInstance().createStringRequest("http://192.168.1.254/?");
        request.add("custom", "1").add("cmd", command);
        // ONLY_REQUEST_NETWORK makes NoHttp contact the camera each time instead of answering from
        // its cache. Every method in this class sets it for the same reason.
        request.setCacheMode(CacheMode.ONLY_REQUEST_NETWORK);
        // what goes to addRequest beside the listener. NoHttp listener callbacks receive a what
        // value, which lets one listener serve several commands and tell their replies apart.
        CCKit.getInstance().addRequest(what, request, listener);
    }

    /** Takes a photo with the camera: command 1001, the camera's shutter. */
    public static void takeSnapshot(int what, OnResponseListener listener) {
        sendCommand(what, 1001, listener);
    }

    /**
     * Builds the same request as sendCommand, but sets both the connect and read timeouts to
     * timeoutInSec seconds, so 5 gives 5000 ms for each. The product is int arithmetic, so inputs
     * above 2147483 overflow.
     */
    public static void sendCommandWithTimeout(int what,
            int command, int timeoutInSec,
            OnResponseListener listener) {

        Request<String> request = CCKit.getInstance().createStringRequest("http://192.168.1.254/?");
        request.setConnectTimeout(timeoutInSec * 1000);
        request.setReadTimeout(timeoutInSec * 1000);
        request.add("custom", "1").add("cmd", command);
        request.setCacheMode(CacheMode.ONLY_REQUEST_NETWORK);
        CCKit.getInstance().addRequest(what, request, listener);
    }

    /**
     * Adds the numeric argument under the key par, so command c and param p produce custom=1,
     * cmd=c, par=p.
     */
    public static void sendCommandWithParam(int what,
            int command, int param,
            OnResponseListener listener) {

        Request<String> request = CCKit.getInstance().createStringRequest("http://192.168.1.254/?");
        request.add("custom", "1").add("cmd", command).add("par", param);
        request.setCacheMode(CacheMode.ONLY_REQUEST_NETWORK);
        CCKit.getInstance().addRequest(what, request, listener);
    }

    /**
     * Same shape as sendCommandWithParam, but the argument is text under the key str.
     */
    public static void sendCommandWithString(int what,
            int command, String str,
            OnResponseListener listener) {

        Request<String> request = CCKit.getInstance().createStringRequest("http://192.168.1.254/?");
        request.add("custom", "1").add("cmd", command).add("str", str);
        request.setCacheMode(CacheMode.ONLY_REQUEST_NETWORK);
        CCKit.getInstance().addRequest(what, request, listener);
    }

    /**
     * Sends the fixed command 3035. It uses createRequest with an explicit GET rather than
     * createStringRequest, with a 20-second connect timeout and a 10-second read timeout.
     */
    @Deprecated
    public static void queryStatus(int what, OnResponseListener<String> listener) {

        Request<String> request = CCKit.getInstance().createRequest("http://192.168.1.254/?", RequestMethod.GET);
        request.setConnectTimeout(20000);
        request.setReadTimeout(10000);
        request.add("custom", "1").add("cmd", 3035);
        request.setCacheMode(CacheMode.ONLY_REQUEST_NETWORK);
        CCKit.getInstance().addRequest(what, request, listener);
    }

    /**
     * Uses command 8021 and puts the query window in str as four dash-separated fields.
     */
    public static void queryPhotosBefore(long startTime, long endTime, int limit, int what, OnResponseListener listener) {
        // The fields are a start of 0, endTime in whole seconds, the limit and a final 2. For
        // example, endTime 90500 ms and limit 20 give "0-90-20-2", because integer division drops
        // the milliseconds.
        String condition = 0 + "-" + endTime / 1000 + "-" + limit + "-" + 2;
        Request<String> request = CCKit.getInstance().createStringRequest("http://192.168.1.254/?");
        request.add("custom", "1").add("cmd", 8021).add("str", condition);
        request.setCacheMode(CacheMode.ONLY_REQUEST_NETWORK);
        CCKit.getInstance().addRequest(what, request, listener);
    }

    /**
     * Uses the same command 8021 as queryPhotosBefore, but puts startTime into the first field and
     * ends the condition with 1 instead of 2.
     */
    public static void getVideos(long startTime, long endTime, int limit, int what, OnResponseListener listener) {
        AppLog.log("getVideos getNum:" + limit);
        // For example, startTime 3000 ms, endTime 12999 ms and limit 10 give "3-12-10-1". 12999 /
        // 1000 truncates to 12.
        String condition = startTime / 1000 + "-" + endTime / 1000 + "-" + limit + "-" + 1;
        Request<String> request = CCKit.getInstance().createStringRequest("http://192.168.1.254/?");
        request.add("custom", "1").add("cmd", 8021).add("str", condition);
        request.setCacheMode(CacheMode.ONLY_REQUEST_NETWORK);
        CCKit.getInstance().addRequest(what, request, listener);
    }

    /**
     * Sends the fixed command 3015 with no argument and no custom timeouts.
     */
    @Deprecated
    public static void queryInfo(int what, OnResponseListener listener) {

        Request<String> request = CCKit.getInstance().createStringRequest("http://192.168.1.254/?");
        request.add("custom", "1").add("cmd", 3015);
        request.setCacheMode(CacheMode.ONLY_REQUEST_NETWORK);
        CCKit.getInstance().addRequest(what, request, listener);
    }

    /**
     * Builds the same request as sendCommandWithString, but the string parameter comes before the
     * command. Moving callers over means reordering their arguments.
     */
    @Deprecated
    public static void sendStringCommand(int what, String string, int command, OnResponseListener listener) {

        Request<String> request = CCKit.getInstance().createStringRequest("http://192.168.1.254/?");
        request.add("custom", "1").add("cmd", command).add("str", string);
        request.setCacheMode(CacheMode.ONLY_REQUEST_NETWORK);
        CCKit.getInstance().addRequest(what, request, listener);
    }

    /**
     * Sends the fixed command 2017 with no argument.
     */
    @Deprecated
    public static void queryState(int what, OnResponseListener listener) {

        Request<String> request = CCKit.getInstance().createStringRequest("http://192.168.1.254/?");
        request.add("custom", "1").add("cmd", 2017);
        request.setCacheMode(CacheMode.ONLY_REQUEST_NETWORK);
        CCKit.getInstance().addRequest(what, request, listener);
    }

    /**
     * Sends fPath as str under the caller's cmd. It is the only method here that raises the
     * request to Priority.HIGHEST, which asks NoHttp's queue to start it ahead of lower-priority
     * requests still waiting.
     */
    @Deprecated
    public static void sendFileCommand(int what, String fPath, int cmd, OnResponseListener listener) {
        AppLog.log("lock fPath:" + fPath);
        Request<String> request = CCKit.getInstance().createStringRequest("http://192.168.1.254/?");
        request.setPriority(Priority.HIGHEST);
        request.add("custom", "1").add("cmd", cmd).add("str", fPath);
        request.setCacheMode(CacheMode.ONLY_REQUEST_NETWORK);
        CCKit.getInstance().addRequest(what, request, listener);
    }


    /**
     * Builds exactly the request sendCommand builds.
     */
    @Deprecated
    public static void sendSimpleCommand(int what, int command, OnResponseListener listener) {

        Request<String> request = CCKit.getInstance().createStringRequest("http://192.168.1.254/?");
        request.add("custom", "1").add("cmd", command);
        request.setCacheMode(CacheMode.ONLY_REQUEST_NETWORK);
        CCKit.getInstance().addRequest(what, request, listener);
    }

    /**
     * Sends the current date as text under a caller-supplied cmd, so the caller chooses which
     * camera command receives it.
     */
    public static void setDate(int what, int cmd, OnResponseListener listener) {
        TimeZone tz = TimeZone.getTimeZone("gmt");
        Calendar calendar = Calendar.getInstance(tz);
        // The pattern gives a four-digit year and a two-digit month and day joined by hyphens.
        // Locale.US keeps the digits ASCII whatever the device language.
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
        String dateString = format.format(calendar.getTime());
        AppLog.log("settingDate date:" + dateString);
        Request<String> request = CCKit.getInstance().createStringRequest("http://192.168.1.254/?");
        request.add("custom", "1").add("cmd", cmd).add("str", dateString);
        request.setCacheMode(CacheMode.ONLY_REQUEST_NETWORK);
        CCKit.getInstance().addRequest(what, request, listener);
    }

    /**
     * Works like setDate, but sends the current time of day as str.
     */
    public static void setTime(int what, int cmd, OnResponseListener listener) {
        TimeZone tz = TimeZone.getTimeZone("gmt");
        Calendar calendar = Calendar.getInstance(tz);

        // HH is the 24-hour clock, so a quarter past two in the afternoon is sent as 14:15:00, not
        // 02:15:00.
        SimpleDateFormat format = new SimpleDateFormat("HH:mm:ss", Locale.US);
        String timeString = format.format(calendar.getTime());
        AppLog.log("settingTime time:" + timeString);
        Request<String> request = CCKit.getInstance().createStringRequest("http://192.168.1.254/?");
        request.add("custom", "1").add("cmd", cmd).add("str", timeString);
        request.setCacheMode(CacheMode.ONLY_REQUEST_NETWORK);
        CCKit.getInstance().addRequest(what, request, listener);
    }

    /**
     * sendParamCommand, sendOptionCommand and sendValueCommand all build exactly the request that
     * sendCommandWithParam builds.
     */
    @Deprecated
    public static void sendParamCommand(int what, int command, int parameter, OnResponseListener listener) {

        Request<String> request = CCKit.getInstance().createStringRequest("http://192.168.1.254/?");
        request.add("custom", "1").add("cmd", command).add("par", parameter);
        request.setCacheMode(CacheMode.ONLY_REQUEST_NETWORK);
        CCKit.getInstance().addRequest(what, request, listener);
    }

    /**
     * Identical to sendParamCommand.
     */
    @Deprecated
    public static void sendOptionCommand(int what, int command, int parameter, OnResponseListener listener) {

        Request<String> request = CCKit.getInstance().createStringRequest("http://192.168.1.254/?");
        request.add("custom", "1").add("cmd", command).add("par", parameter);
        request.setCacheMode(CacheMode.ONLY_REQUEST_NETWORK);
        CCKit.getInstance().addRequest(what, request, listener);
    }

    /**
     * Identical to sendParamCommand.
     */
    @Deprecated
    public static void sendValueCommand(int what, int command, int parameter, OnResponseListener listener) {

        Request<String> request = CCKit.getInstance().createStringRequest("http://192.168.1.254/?");
        request.add("custom", "1").add("cmd", command).add("par", parameter);
        request.setCacheMode(CacheMode.ONLY_REQUEST_NETWORK);
        CCKit.getInstance().addRequest(what, request, listener);
    }

    /**
     * Maps the boolean to par 1 for true and par 0 for false.
     */
    @Deprecated
    public static void setOption(int what, int command, boolean value, OnResponseListener listener) {

        Request<String> request = CCKit.getInstance().createStringRequest("http://192.168.1.254/?");
        request.add("custom", "1").add("cmd", command).add("par", value ? 1 : 0);
        request.setCacheMode(CacheMode.ONLY_REQUEST_NETWORK);
        CCKit.getInstance().addRequest(what, request, listener);
    }

    /**
     * Equivalent to setOption with false, so par is always 0.
     */
    @Deprecated
    public static void disableOption(int what, int command, OnResponseListener listener) {

        Request<String> request = CCKit.getInstance().createStringRequest("http://192.168.1.254/?");
        request.add("custom", "1").add("cmd", command).add("par", 0);
        request.setCacheMode(CacheMode.ONLY_REQUEST_NETWORK);
        CCKit.getInstance().addRequest(what, request, listener);
    }

    /**
     * Equivalent to setOption with true, so par is always 1.
     */
    @Deprecated
    public static void enableOption(int what, int command, OnResponseListener listener) {

        Request<String> request = CCKit.getInstance().createStringRequest("http://192.168.1.254/?");
        request.add("custom", "1").add("cmd", command).add("par", 1);
        request.setCacheMode(CacheMode.ONLY_REQUEST_NETWORK);
        CCKit.getInstance().addRequest(what, request, listener);
    }
}
