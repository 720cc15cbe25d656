/*
 * Checks the device-information array and the web downloader against what the engine receives. The
 * first test writes an Android ID into secure settings and reads chosen slots of the
 * sixteen-element array by reflection. The second serves a body from a local HTTP server and waits
 * for the engine message that carries it. It then stops the server and checks that a failed fetch
 * sends nothing more.
 */
package com.galvarex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.os.Build;
import android.provider.Settings;

import com.galvarex.fkfk.MainActivity;
import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.net.InetSocketAddress;

@RunWith(RobolectricTestRunner.class)
public class DeviceInfoTest {

    @Test public void systemInformationFillsItsSlots() throws Exception {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The ID is set before GetSystemInformation runs, so slot 10 holds it as written and slot
        // 9 holds its hash as computed by ParametersTest.sha1.
        Settings.Secure.putString(activity.getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2c3");
        String[] info = (String[]) Engine.call(SIFDeviceInfo.class, "GetSystemInformation");
        assertEquals(16, info.length);
        assertEquals(String.valueOf(Build.VERSION.SDK_INT), info[2]);
        assertEquals(Build.MODEL, info[4]);
        assertEquals("1.0.0", info[8]);
        assertEquals(ParametersTest.sha1("a1b2c3"), info[9]);
        assertEquals("a1b2c3", info[10]);
        assertEquals("0", info[15]);
    }

    @Test public void downloaderSendsTheBodyToTheEngine() throws Exception {
        Robolectric.buildActivity(MainActivity.class).setup();
        // Port 0 lets the system pick a free port, which is read back through getAddress for each
        // download URL.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            byte[] body = "news=42".getBytes();
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
        try {
            SIFWebDownloader.DownloadFromURL("http://127.0.0.1:" + server.getAddress().getPort() + "/news");
            Engine.await("nativeGenericMessage(downloader data =>news=42, 0)");
            server.stop(0);
            SIFWebDownloader.DownloadFromURL("http://127.0.0.1:" + server.getAddress().getPort() + "/gone");
            // The failure shows up only as a log line, so the loop polls for it for up to about
            // two seconds (200 tries of 10 ms) before counting engine calls.
            for (int i = 0; i < 200 && ShadowLog.getLogsForTag(Logger.TAG).stream().noneMatch(l -> l.msg.equals("Unable to Connect")); i++) Thread.sleep(10);
            // Exactly one downloader message means the failed download never reached the engine.
            assertEquals(1, Engine.calls().stream().filter(c -> c.contains("downloader")).count());
        } finally {
            server.stop(0);
        }
    }
}
