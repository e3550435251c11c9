/*
 * Runs DownloadFileFromURL against a local JDK HTTP server and checks the saved file's name and
 * when a later download replaces it. The server answers every path with the current value of
 * served, so a test changes the remote file by reassigning that field between downloads.
 */
package com.telnenex.driverapp;

import android.os.Environment;

import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class DownloadFileFromURLTest {
    HttpServer server;
    /**
     * volatile because the server's handler thread reads it while the test thread writes it.
     */
    volatile String served;

    @Before
    public void serve() throws Exception {
        // Port 0 lets the system choose a free port; the test reads it back through getAddress().
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            byte[] bytes = served.getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, bytes.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(bytes);
            }
        });
        server.start();
    }

    @After
    public void stop() {
        server.stop(0);
    }

    @Test
    public void savesUnderTheNameAfterTheUnderscoreUnlessTheSizeIsTheSame() throws Exception {
        // The saved name is the part of the last path segment after the underscore: 12_route.pdf
        // is stored as driverapp/route.pdf under external storage.
        String url = "http://127.0.0.1:" + server.getAddress().getPort() + "/manuals/12_route.pdf";
        File saved = new File(Environment.getExternalStorageDirectory(), "driverapp/route.pdf");

        served = "route v1";
        // doInBackground is called directly on the test thread, so the file is complete when the
        // call returns.
        new DownloadFileFromURL().doInBackground(url);
        assertEquals("route v1", Files.readString(saved.toPath()));

        // "route v2" has the same 8-byte length as the saved "route v1", so the file is left as it
        // was.
        served = "route v2";
        new DownloadFileFromURL().doInBackground(url);
        assertEquals("route v1", Files.readString(saved.toPath()));

        // "route v10" is 9 bytes, so the size differs and the file is overwritten.
        served = "route v10";
        new DownloadFileFromURL().doInBackground(url);
        assertEquals("route v10", Files.readString(saved.toPath()));
    }
}
