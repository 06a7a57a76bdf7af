/*
 * JUnit rule that runs a MockWebServer on port 8765 for the length of one test. Its dispatcher
 * answers any path starting with /api/v2/record with a success body. Every other request gets
 * whatever serverList holds at that moment, so a test can swap that response between requests.
 * flushReports makes the report library send its stored events, then drains recorded requests
 * until the batch post arrives, and returns that batch's unzipped events.
 */
package com.fenledex.vpn;

import com.cm.datareportlib.Report;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.InputStreamReader;
import java.util.concurrent.TimeUnit;
import java.util.zip.GZIPInputStream;

import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

import org.junit.rules.ExternalResource;

/**
 * The app's server (server_url's port) for a test: it serves serverList and answers every report
 * with success.
 */
public class AppServer extends ExternalResource {
    public static final String SERVERS = "[{\"country\":\"Singapore\",\"ccode\":\"SG\"},"
            + "{\"country\":\"United States\",\"ccode\":\"US\"},{\"country\":\"Japan\",\"ccode\":\"JP\"}]";
    public final MockWebServer web = new MockWebServer();
    /**
     * Volatile because dispatch runs on the mock server's own threads while tests assign a new
     * response from the test thread.
     */
    public volatile MockResponse serverList = new MockResponse().setBody(SERVERS);

    @Override
    protected void before() throws Throwable {
        web.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                // The prefix matches both /api/v2/record and /api/v2/records; every other path
                // gets the server list.
                return request.getPath().startsWith("/api/v2/record")
                        ? new MockResponse().setBody("{\"success\":true}") : serverList;
            }
        });
        web.start(8765);
    }

    @Override
    protected void after() {
        try {
            web.shutdown();
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Flushes the reports the app stored and returns the events of the batch that was sent.
     */
    public JsonArray flushReports() throws Exception {
        Report.getInstance().flush();
        while (true) {
            RecordedRequest request = web.takeRequest(10, TimeUnit.SECONDS);
            // Requests taken before the batch, such as server-list fetches, are dropped; each wait
            // lasts at most 10 seconds.
            if (request.getPath().equals("/api/v2/records")) {
                return body(request).getAsJsonArray("events");
            }
        }
    }

    public static JsonObject body(RecordedRequest request) throws Exception {
        // Report bodies arrive gzip-compressed; a body that is not gzip makes GZIPInputStream
        // throw.
        return new JsonParser().parse(new InputStreamReader(
                new GZIPInputStream(request.getBody().inputStream()), "UTF-8")).getAsJsonObject();
    }
}
