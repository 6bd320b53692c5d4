/*
 * An AsyncTask that sends name/value parameters as a form-encoded query over HTTP or HTTPS and
 * turns the text reply into a NetResponse. Callers configure it with addParam and the chained
 * setters, then execute it. onPreExecute checks SSL readiness and tells the listener the request
 * started. doInBackground lets the subclass fill parameters through prepareParams, sends them, and
 * passes the raw body to parseResponse. onPostExecute gives the result to handleResponse, may show
 * a toast, and then routes the result to the listener. The static send methods can also be called
 * directly with explicit settings.
 */
package net;

import android.os.AsyncTask;
import android.text.TextUtils;

import app.host.ConnectionConfigurator;
import app.host.RequestListener;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

import javax.net.ssl.HttpsURLConnection;

import utils.Logger;
import utils.ToastUtils;

/**
 * The Object arguments given to execute are never read by doInBackground, and no progress is
 * published.
 */
public abstract class HttpTask extends AsyncTask<Object, Void, NetResponse> {
    private boolean useSsl = false;
    private boolean encodeParams = true;
    /**
     * Used both to URL-encode parameter values and as the character encoding of the request body
     * and the response reader.
     */
    private String charset = "utf-8";
    private String url;
    private NetParams.HttpMethod method = NetParams.HttpMethod.Post;
    /**
     * The default of 10 seconds applies separately to connecting and to reading; zero or a
     * negative value leaves the connection's own defaults in place.
     */
    private int timeoutMillis = 10 * 1000;
    private ConnectionConfigurator connectionConfigurator;
    /**
     * Because this is a HashMap, a repeated key replaces the earlier value and the order of pairs
     * in the query is not fixed.
     */
    private Map<String, String> params = new HashMap<String, String>(10);
    private RequestListener callback;
    private static boolean sslReady;

    public HttpTask(String url) {
        this.url = url;
    }

    /**
     * Never throws: every exception, including a timeout or an error status raised by
     * getInputStream, is turned into the string form of the error JSON array.
     */
    public static String sendHttp(boolean encodeParams, String charset, String urlStr, NetParams.HttpMethod method,
                                  ConnectionConfigurator configurator, int timeoutMillis, Map<String, String> params) {
        HttpURLConnection connection = null;

        try {
            StringBuilder builder = new StringBuilder();

            if (params != null && params.size() > 0) {
                for (Map.Entry<String, String> entry : params.entrySet()) {
                    if (entry.getValue() == null) {
                        continue;
                    }
                    builder.append("&").append(entry.getKey()).append("=");
                    builder.append(encodeParams ? URLEncoder.encode(entry.getValue(), charset) : entry.getValue());
                }

                // Each pair is written with a leading "&", so the first one is removed; e.g. {a:"x
                // y", b:null} gives "&a=x+y" and then "a=x+y", with b skipped because its value is
                // null.
                if (builder.length() > 0) {
                    builder.deleteCharAt(0);
                }
            }

            switch (method) {
                case Post:
                    connection = (HttpURLConnection) new URL(urlStr).openConnection();
                    if (timeoutMillis > 0) {
                        connection.setConnectTimeout(timeoutMillis);
                        connection.setReadTimeout(timeoutMillis);
                    }

                    // The configurator runs after the timeouts are set, so it can override them,
                    // and before getOutputStream, after which request properties can no longer be
                    // changed.
                    if (configurator != null) {
                        configurator.configure(connection);
                    }
                    connection.setDoOutput(true);
                    BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(connection.getOutputStream(), charset));
                    writer.write(builder.toString());
                    writer.flush();
                    break;
                case Get:
                    // A "?" is always appended, so an empty parameter map gives a URL that ends in
                    // "?".
                    connection = (HttpURLConnection) new URL(urlStr + "?" + builder.toString()).openConnection();
                    if (timeoutMillis > 0) {
                        connection.setConnectTimeout(timeoutMillis);
                        connection.setReadTimeout(timeoutMillis);
                    }

                    if (configurator != null) {
                        configurator.configure(connection);
                    }
                    break;
            }

            String line;
            // For GET the request is actually sent here, and an HTTP error status makes
            // getInputStream throw, which leads to the error payload.
            BufferedReader reader = new BufferedReader(new InputStreamReader(connection.getInputStream(), charset));
            builder = new StringBuilder();
            // readLine strips line terminators, so a body with several lines is joined with no
            // separators.
            while ((line = reader.readLine()) != null) {
                builder.append(line);
            }
            Logger.logClassMessages(HttpTask.class, builder.toString());
            return builder.toString();
        } catch (SocketTimeoutException b) {
            // timeouts are answered with the error payload without logging
            return NetParams.createErrorJsonArray().toString();
        } catch (Exception e) {
            Logger.printException(HttpTask.class, e);
            return NetParams.createErrorJsonArray().toString();
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    /**
     * Builds the query and request the same way as sendHttp, but lets any exception reach the
     * caller instead of returning the error payload.
     */
    public static String sendHttps(boolean encodeParams, String charset, String urlStr, NetParams.HttpMethod method,
                                   ConnectionConfigurator configurator, int timeoutMillis, Map<String, String> params) throws IOException {
        HttpsURLConnection connection = null;
        try {
            StringBuilder builder = new StringBuilder();

            if (params != null && params.size() > 0) {
                for (Map.Entry<String, String> entry : params.entrySet()) {
                    if (entry.getValue() == null) {
                        continue;
                    }
                    builder.append("&").append(entry.getKey()).append("=");
                    builder.append(encodeParams ? URLEncoder.encode(entry.getValue(), charset) : entry.getValue());
                }

                if (builder.length() > 0) {
                    builder.deleteCharAt(0);
                }
            }

            BufferedWriter writer;

            switch (method) {
                case Post:
                    connection = (HttpsURLConnection) new URL(urlStr).openConnection();
                    if (timeoutMillis > 0) {
                        connection.setConnectTimeout(timeoutMillis);
                        connection.setReadTimeout(timeoutMillis);
                    }

                    if (configurator != null) {
                        configurator.configure(connection);
                    }

                    connection.setDoOutput(true);
                    writer = new BufferedWriter(new OutputStreamWriter(connection.getOutputStream(), charset));
                    writer.write(builder.toString());
                    writer.flush();
                    break;
                case Get:
                    connection = (HttpsURLConnection) new URL(urlStr + "?" + builder.toString()).openConnection();
                    if (timeoutMillis > 0) {
                        connection.setConnectTimeout(timeoutMillis);
                        connection.setReadTimeout(timeoutMillis);
                    }

                    if (configurator != null) {
                        configurator.configure(connection);
                    }
                    break;
            }

            // Logs the URL plus the query even for POST, where the query was sent as the body.
            Logger.logClassMessages(HttpTask.class, urlStr + "?" + builder.toString());
            String line;
            BufferedReader reader = new BufferedReader(new InputStreamReader(connection.getInputStream(), charset));
            builder = new StringBuilder();
            while ((line = reader.readLine()) != null) {
                builder.append(line);
            }

            return builder.toString();

        } catch (Exception e) {
            e.toString();
            // Rethrown so that doInBackground logs it and returns a default NetResponse.
            throw e;
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    public static boolean isSslReady() {
        return sslReady;
    }


    /**
     * The value is turned into a string when it is added, so later changes to the object are not
     * seen; the task itself is returned so calls can be chained.
     */
    public HttpTask addParam(String key, Object value) {
        params.put(key, value.toString());
        return this;
    }

    @Override
    protected NetResponse doInBackground(Object[] objects) {
        try {
            // Runs on the background thread and gets the live map, so anything the subclass adds
            // or removes here is included in the request.
            prepareParams(params);
            String result;
            // useSsl selects the HTTPS path; with the default of false, sendHttp is used.
            if (useSsl) {
                result = sendHttps(encodeParams, charset, url, method, connectionConfigurator, timeoutMillis, params);
            } else {
                result = sendHttp(encodeParams, charset, url, method, connectionConfigurator, timeoutMillis, params);
            }
            return parseResponse(result);

        } catch (Exception e) {
            Logger.printException(HttpTask.class, e);
            // A fresh NetResponse has status "connect_fail", so onPostExecute treats this case as
            // a failure.
            return new NetResponse();
        }
    }

    /**
     * Receives either the raw response body or, after an HTTP failure, the string form of the
     * error JSON array.
     */
    protected abstract NetResponse parseResponse(String result);

    @Override
    protected void onPostExecute(NetResponse response) {
        // handleResponse runs first, so any change it makes to status or toast decides whether a
        // toast is shown and which callback is called.
        handleResponse(response);
        // toast defaults to "", so a toast appears only if parsing or handling put text into it.
        if (response.status.equals("connect_fail") && !TextUtils.isEmpty(response.toast)) {
            ToastUtils.showError(response.toast);
        }
        if (callback == null) {
            return;
        }

        // Only "operate_success" reaches onSuccess and every other status goes to onFail; onFinish
        // follows either, but none of these runs when no callback is set.
        switch (response.status) {
            case "operate_success":
                callback.onSuccess(response);
                break;
            default:
                callback.onFail(response);
                break;
        }
        callback.onFinish();
    }

    protected abstract void handleResponse(NetResponse response);


    public HttpTask setCallback(RequestListener callback) {
        this.callback = callback;
        return this;
    }

    protected abstract void prepareParams(Map<String, String> params);

    public HttpTask setEncodeParams(boolean encodeParams) {
        this.encodeParams = encodeParams;
        return this;
    }

    public HttpTask setConnectionConfigurator(ConnectionConfigurator connectionConfigurator) {
        this.connectionConfigurator = connectionConfigurator;
        return this;
    }

    public HttpTask setTimeout(int millis) {
        this.timeoutMillis = millis;
        return this;
    }


    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        if (useSsl && !isSslReady()) {
            throw new RuntimeException("SSL has not init");
        }

        if (callback != null) {
            callback.onStart();
        }
    }
}
