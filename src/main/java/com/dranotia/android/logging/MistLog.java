/*
 * Logs each message to android.util.Log and, while a remote address and sender are both set, also
 * queues "tag: msg" as a UDP datagram to port 514 of that address. enableRemoteLogging and
 * disableRemoteLogging change the two shared static fields under the class lock. log() reads both
 * fields without the lock. Sending runs on one background thread, so datagrams leave in the order
 * they were logged.
 */
package com.dranotia.android.logging;

import android.content.Context;
import android.util.Log;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The SDK's log: android.util.Log, and, while remote logging is on, each line also sent as a UDP
 * datagram to the given address (syslog port 514).
 */
public class MistLog {
    /**
     * Volatile, so a change made by enable or disable shows in log() on any thread.
     */
    private static volatile String remoteAddress;
    /**
     * Created by the first enable call and reused by later ones; disable shuts it down and clears
     * it.
     */
    private static ExecutorService remoteSender;

    public static void v(String tag, String msg) {
        log(Log.VERBOSE, tag, msg);
    }

    public static void d(String tag, String msg) {
        log(Log.DEBUG, tag, msg);
    }

    public static void i(String tag, String msg) {
        log(Log.INFO, tag, msg);
    }

    public static void w(String tag, String msg) {
        log(Log.WARN, tag, msg);
    }

    public static void e(String tag, String msg) {
        log(Log.ERROR, tag, msg);
    }

    public static void a(String tag, String msg) {
        log(Log.ASSERT, tag, msg);
    }

    /**
     * Calling it again only changes the target address; the existing sender thread keeps running.
     */
    public static synchronized void enableRemoteLogging(Context context, String ipAddress) {
        remoteAddress = ipAddress;
        if (remoteSender == null) {
            remoteSender = Executors.newSingleThreadExecutor();
        }
    }

    public static synchronized void disableRemoteLogging() {
        remoteAddress = null;
        if (remoteSender != null) {
            // shutdown lets datagrams already queued be sent, but takes no new ones.
            remoteSender.shutdown();
            remoteSender = null;
        }
    }

    private static void log(int priority, String tag, String msg) {
        // String.valueOf writes a null message as "null".
        Log.println(priority, tag, String.valueOf(msg));
        // Both fields are copied to locals, so the check and the send use the same pair even if
        // disable runs in between.
        final String address = remoteAddress;
        ExecutorService sender = remoteSender;
        if (address != null && sender != null) {
            // The text is encoded on the caller's thread; only the socket work goes to the sender.
            final byte[] line = (tag + ": " + msg).getBytes(StandardCharsets.UTF_8);
            sender.execute(() -> {
                // Each line gets a new socket, which the try block closes. The host name is
                // resolved on the sender thread, so a slow lookup never blocks the caller.
                try (DatagramSocket socket = new DatagramSocket()) {
                    socket.send(new DatagramPacket(line, line.length, InetAddress.getByName(address), 514));
                } catch (Exception e) {
                    // A failure goes only to Log.w and not through log(), so it never tries to
                    // send itself remotely.
                    Log.w("MistLog", "remote log failed: " + e.getMessage());
                }
            });
        }
    }
}
