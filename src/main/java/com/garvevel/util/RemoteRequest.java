/*
 * Fetches text over HTTP: httpGet opens a GET connection and, only on status 200, hands the
 * response stream to readStreamToString, which buffers every byte and decodes it with the platform
 * default charset.
 */
package com.garvevel.util;

import com.yanzhenjie.nohttp.tools.IOUtils;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 远程请求类
 */

public class RemoteRequest {
    /*** 使用Get方式获取服务器数据
     * @param urlPath 远程地址
     * @return String 服务器返回的数据
      */
    public static String httpGet(String urlPath) {
        try {
            URL url = new URL(urlPath);
            HttpURLConnection conn = (HttpURLConnection) url.openConnection();
            // The timeout is in milliseconds, so 100000 waits up to 100 seconds for the connection
            // to open.
            conn.setConnectTimeout(100000);

            //设置请求方法
            conn.setRequestMethod("GET");
            //获得服务器响应的数据和状态码
            int code = conn.getResponseCode();
            //请求URL成功
            if (code == 200) {
                return readStreamToString(conn.getInputStream());
            } else {
                AppLog.info("LOGAN_LOG","request fail");
            }
        }catch (Exception e){
            AppLog.info("LOGAN_LOG","request fail");
            e.printStackTrace();
        }
        // Reached on any non-200 status or any exception, so a failure comes back as this literal
        // text rather than null.
        return "request fail";
    }
    /**
     * 把流转化为字符串
     */
    public static String readStreamToString(InputStream in) {
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[1024];
            int length = -1;
            while ((length = in.read(buffer)) != -1) {
                out.write(buffer, 0, length);
            }
            out.close();
            return new String(out.toByteArray());
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // Closed also when the read fails partway.
            IOUtils.closeQuietly(in);
        }
        // Only reached after a read or write exception, once the finally block has already closed
        // the stream.
        return null;
    }
}
