/*
 * Keeps a TCP session with a camera: start() runs a sender on a single-thread executor. The sender
 * connects, starts a receiver thread, then writes a heartbeat string every 2 seconds. The receiver
 * reads status blocks and passes them to parseReceiveData. Both loops share the running flag and
 * the socket field. stop() clears the flag, and closing the socket also ends the receiver. A reply
 * for command 3020 goes out as a Handler message and to the StringCallback listener.
 */
package com.garvevel.util;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.garvevel.cckit.CCKit;
import com.garvevel.helper.StringCallback;
import com.garvevel.model.ParseResult;
import com.yanzhenjie.nohttp.tools.IOUtils;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.lang.ref.WeakReference;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 轮询查询相机状态
 */

public class StatusMonitor {

    // 线程池
    private final ExecutorService executor = Executors.newSingleThreadExecutor();

    /**
     * volatile, so a stop() called from another thread is seen by both loops.
     */
    private volatile boolean running = true;
    /**
     * The sender writes this before it starts the receiver thread, and each session sets it back
     * to null when it ends.
     */
    private Socket socket;

    @Deprecated
    private WeakReference<Handler> handlerRef;

    // 状态变化回调
    private StringCallback statusListener;

    /**
     * 启动心跳包接收发送
     */
    public void start() {
        // Undoes an earlier stop(). Single-thread executor: a second start call waits until the
        // first heartbeat loop ends.
        running = true;
        executor.execute(new Runnable() {
            @Override
            public void run() {
                OutputStream outputStream = null;
                socket = new Socket();
                try {
                    // Waits at most 5000 ms to connect. A failure lands in the IOException catch,
                    // and the finally still marks the heartbeat as disconnected.
                    socket.connect(new InetSocketAddress("192.168.1.254", 3333), 5000);
                    // 独立线程用于接收数据
                    new Thread(receiveTask).start();
                    // 发送数据直接运行在 executor 线程
                    outputStream = socket.getOutputStream();
                    // 循环发送心跳
                    while (running && outputStream != null) {
                        // Written with no line terminator, every 2 seconds, until stop() or a
                        // write error.
                        outputStream.write("send SocketHB".getBytes());
                        outputStream.flush();
                        AppLog.debug("Heartbeat send SocketHB");
                        Thread.sleep(2000);
                    }
                } catch (IOException ex) {
                    ex.printStackTrace();
                } catch (InterruptedException e) {
                    e.printStackTrace();
                } finally {
                    // Closing the socket makes the receiver's blocking readLine throw, so the
                    // receiver thread then cleans up its own side.
                    IOUtils.closeQuietly(outputStream);
                    IOUtils.closeQuietly(socket);
                    socket = null;
                    // Runs on every exit path, including a failed connect.
                    CCKit.getInstance().getCameraState().heartbeatConnected = false;
                }
            }

        });
    }

    public void stop() {
        running = false;
    }

    /**
     * 独立线程，专门用来接收相机的消息
     */
    private Runnable receiveTask = new Runnable() {
        @Override
        public void run() {
            InputStream inputStream = null;
            BufferedReader reader = null;
            // This session's socket: a later start may put a new one in the shared field.
            final Socket ownSocket = socket;
            try {
                inputStream = ownSocket.getInputStream();
                reader = new BufferedReader(new InputStreamReader(inputStream));
                StringBuilder sb = new StringBuilder();
                // 可以循环读取消息
                while (running) {
                    // Clears the buffer so each pass parses only one block.
                    sb.delete(0, sb.length());
                    // 读到 3020 命令后的 <Status> 行为止
                    String line;
                    boolean isStartLine = false;
                    // Lines are appended with no separators. Reading stops at the first <Status>
                    // line after a <Cmd>3020</Cmd> line, or at end of stream. In the second case
                    // the partial text is still parsed.
                    while ((line = reader.readLine()) != null) {
                        AppLog.debug("Heartbeat receive line:" + line);
                        sb.append(line);
                        if (line.contains("<Cmd>3020</Cmd>")) {
                            isStartLine = true;
                        } else if (isStartLine && line.contains("<Status>")) {
                            break;
                        }
                    }
                    AppLog.debug("Heartbeat receive SocketHB");
                    parseReceiveData(sb.toString());
                    Thread.sleep(2000);
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                IOUtils.closeQuietly(reader);
                IOUtils.closeQuietly(inputStream);
                IOUtils.closeQuietly(ownSocket);
                if (socket == ownSocket) {
                    socket = null;
                }
            }
        }
    };

    public void parseReceiveData(String data) {
        AppLog.e("Heartbeat parseReceiveData:\n" + data);
        int index = data.indexOf("<?xml");
        // Cuts only when text comes before the declaration: "xx<?xml..." gives index 2 and keeps
        // the part from <?xml on. An index of 0 or -1 leaves data as it is.
        if (index > 0) {
            data = data.substring(index);
            AppLog.e("Heartbeat parseReceiveData\nindex:" + index + "\ndata:\n" + data);
        }
        ParseResult result = CameraResponseParser.parseResponse(data);
        if ("3020".equals(result.cmd)) {
            if (handlerRef != null && handlerRef.get() != null) {
                Handler handler = handlerRef.get();
                Bundle bundle = new Bundle();
                bundle.putString("status", result.status);
                Message message = handler.obtainMessage();
                message.what = 3020;
                // status must be an integer string. Otherwise parseInt throws, and in the receive
                // thread that ends the loop through its catch.
                message.arg1 = Integer.parseInt(result.status);
                message.setData(bundle);

                handler.sendMessage(message);
            }

            if (statusListener != null) {
                AppLog.e("Heartbeat notifyStatus:" + result.status);
                // When reached from receiveTask, this runs on that receive thread, not on the main
                // thread.
                statusListener.onValue(result.status);
            }
        }
    }

    public void setStatusListener(StringCallback listener) {
        statusListener = listener;
    }
}
