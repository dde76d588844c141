package com.wellatec.colorcall;

import android.Manifest;
import android.os.Looper;

import com.wellatec.colorcall.activitys.MainActivity;
import com.wellatec.colorcall.ads.AdConfig;
import com.wellatec.colorcall.ads.MyAdmobController;
import com.wellatec.colorcall.stubserver.ContentServer;
import com.wellatec.colorcall.utils.Contain;

import org.robolectric.Robolectric;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.concurrent.Callable;

import static org.robolectric.Shadows.shadowOf;

/**
 * Shared set-up of the app's tests: the content-server stand-in, permissions, and waiting for the
 * app's AsyncTasks and Glide loads.
 */
public class TestSupport {
    public static final String[] PERMISSIONS = {Manifest.permission.CALL_PHONE, Manifest.permission.READ_CONTACTS,
            Manifest.permission.WRITE_CONTACTS, Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_PHONE_STATE,
            Manifest.permission.ANSWER_PHONE_CALLS, Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO};
    private static ContentServer server;

    /**
     * Starts the content server once and points the app's addresses at it; resets the app's
     * static ad state left by an earlier test.
     */
    public static ContentServer server() throws Exception {
        if (server == null) {
            server = ContentServer.start(0);
        }
        Contain.setServer(server.url());
        AdConfig.adConfig = null;
        MyAdmobController.mInterstitialAd = null;
        MyAdmobController.flagQC = 1;
        return server;
    }

    public static void grantPermissions() {
        Shadows.shadowOf(App.get()).grantPermissions(PERMISSIONS);
    }

    /**
     * Launches the start screen with the permissions granted and waits until its theme grid is
     * filled from the feed.
     */
    public static ActivityController<MainActivity> launchMain() throws Exception {
        server();
        grantPermissions();
        final ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                android.support.v7.widget.RecyclerView rcv = controller.get().findViewById(R.id.rcv);
                return rcv.getAdapter().getItemCount() > 0;
            }
        });
        return controller;
    }

    /**
     * Runs the main looper until the condition holds (background threads go on meanwhile);
     * fails after ten seconds.
     */
    public static void idleUntil(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) return;
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out waiting");
            Thread.sleep(20);
        }
    }

    /**
     * Gives background work a moment and runs what it posted to the main looper.
     */
    public static void settle(long millis) throws Exception {
        long end = System.currentTimeMillis() + millis;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** A server that answers each request with a 200 promising 9000 bytes, sends 6 and hangs up. */
    public static String cutServer() throws Exception {
        final ServerSocket cut = new ServerSocket(0, 5, InetAddress.getByName("127.0.0.1"));
        Thread t = new Thread(() -> {
            try {
                while (true) {
                    try (Socket s = cut.accept()) {
                        BufferedReader in = new BufferedReader(new InputStreamReader(s.getInputStream()));
                        while (!in.readLine().isEmpty()) { }
                        s.getOutputStream().write("HTTP/1.1 200 OK\r\nContent-Length: 9000\r\n\r\npartial".getBytes());
                    }
                }
            } catch (Exception ignored) {
            }
        });
        t.setDaemon(true);
        t.start();
        return "http://127.0.0.1:" + cut.getLocalPort();
    }
}
