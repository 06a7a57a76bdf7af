/*
 * Posts events to the reporting server using Retrofit over OkHttp. A Retrofit built lazily from
 * the static base URL backs ReportService, which has one endpoint for a single event and one for a
 * batch. Each request carries timestamp and sid headers taken from Session. An OkHttp interceptor
 * adds Connection: close and gzip-compresses any body that has no Content-Encoding yet. Posts run
 * asynchronously through enqueue and report to the caller's Callback.
 */
package com.cm.datareportlib;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.Interceptor;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import okio.BufferedSink;
import okio.GzipSink;
import okio.Okio;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;
import retrofit2.http.Body;
import retrofit2.http.HeaderMap;
import retrofit2.http.POST;

// http client
//优化:使用okhttp拦截器，gzip压缩传输数据
class HttpReporter {

    private static HttpReporter instance;
    private static String baseUrl = "";

    private static HttpReporter getInstance() {
        if (instance == null) {
            instance = new HttpReporter();
        }
        return instance;
    }

    /**
     * Static and built on first use, so a setBaseUrl call after the first send does not change
     * where requests go.
     */
    private static Retrofit retrofit;

    interface ReportService {
        @POST("api/v2/record")
        Call<ReportResponse> postEvent(@Body ReportEvent event, @HeaderMap Map<String, String> headers);

        @POST("api/v2/records")
        Call<ReportResponse> postEvents(@Body ReportBatch batch, @HeaderMap Map<String, String> headers);
    }

    /**
     * Wraps a body so that writeTo streams it through a GzipSink. A length of -1 tells OkHttp the
     * size is unknown, so it sends the body chunked.
     */
    private RequestBody compressBody(final RequestBody body){
        return new RequestBody() {
            @Override public MediaType contentType() {
                return body.contentType();
            }
            @Override public long contentLength() {
                return -1; // We don't know the compressed length in advance!
            }
            @Override public void writeTo(BufferedSink sink) throws IOException {
                BufferedSink gzipSink = Okio.buffer(new GzipSink(sink));
                body.writeTo(gzipSink);
                // Closing the gzip sink flushes it and writes the gzip trailer; without the close,
                // the compressed body would be incomplete.
                gzipSink.close();
            }
        };
    }

    private Retrofit getRetrofit() {
        if (retrofit == null) {
            // A connection attempt gives up after 5 seconds, while reading and writing may each
            // take up to 5 minutes.
            OkHttpClient client = new OkHttpClient.Builder()
                    .connectTimeout(5, TimeUnit.SECONDS)
                    .readTimeout(5, TimeUnit.MINUTES)
                    .writeTimeout(5, TimeUnit.MINUTES)
                    .addInterceptor(new Interceptor() {
                        @Override
                        public Response intercept(Chain chain) throws IOException {
                            Request originalRequest = chain.request();
                            Request request = originalRequest.newBuilder()
                                    .addHeader("Connection", "close")
                                    .build();
                            // Requests with no body, or with an encoding already set, pass through
                            // uncompressed, so nothing is compressed twice.
                            if (request.body() == null || request.header("Content-Encoding") != null) {
                                return chain.proceed(request);
                            }

                            Request compressedRequest = request.newBuilder()
                                    .header("Content-Encoding", "gzip")
                                    .method(originalRequest.method(), compressBody(originalRequest.body()))
                                    .build();
                            return chain.proceed(compressedRequest);
                        }
                    })
                    .retryOnConnectionFailure(true)
                    .build();

            // Retrofit requires the base URL to be a valid URL ending in '/'; otherwise build
            // throws.
            retrofit = new Retrofit.Builder()
                    .baseUrl(baseUrl)
                    .client(client)
                    .addConverterFactory(GsonConverterFactory.create())
                    .build();
        }
        return retrofit;
    }

    public static void setBaseUrl(String url) {
        baseUrl = url;
    }


    // 发送单条事件
    public static void sendEvent(ReportEvent event, Callback<ReportResponse> callback) {
        // A new service proxy is created on each call; the enqueued post reports to callback on
        // completion.
        getInstance().getRetrofit().create(ReportService.class).postEvent(event, getHeaders()).enqueue(callback);
    }

    // 发送多条事件的包装
    public static void sendEvents(List<ReportEvent> events, Callback<ReportResponse> callback) {
        ReportService service = getInstance().getRetrofit().create(ReportService.class);
        ReportBatch batch = new ReportBatch();

        // The batch takes its base from the first event only, and the other events' bases are
        // dropped; an empty list throws here.
        batch.base = events.get(0).base;
        batch.events = new ArrayList<>();
        for (ReportEvent event : events) {
            batch.events.add(event.event);
        }

        service.postEvents(batch, getHeaders()).enqueue(callback);
    }

    private static HashMap<String, String> getHeaders() {
        HashMap<String, String> headers = new HashMap<>();
        // Timestamp and sid are read from Session each time a request is built.
        headers.put("timestamp", "" + Session.getTimestamp());
        headers.put("sid", "" + Session.getSid());
        headers.put("Content-type","application/json;charset=UTF-8");
        return headers;
    }
}
