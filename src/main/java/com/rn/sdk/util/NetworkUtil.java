/*
 * Sends form-encoded HTTP POST requests and wraps the outcome in a NetworkResponse. A RequestData
 * is routed by its method, then retried up to a given count. Each attempt writes the body and
 * hands the open connection to getResponse, which reads the status and the body. Failures never
 * escape as exceptions and become exception, HTTP-error or empty-body responses instead.
 */
package com.rn.sdk.util;

import android.text.TextUtils;

import com.rn.sdk.Constants;
import com.rn.sdk.entity.NetworkResponse;
import com.rn.sdk.entity.request.RequestData;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class NetworkUtil {

    public static NetworkResponse doRequest(RequestData requestData) {
        return doRequest(requestData, 1);
    }

    /**
     * Only POST is handled, compared without regard to case; any other method, or a null request,
     * returns null.
     */
    public static NetworkResponse doRequest(RequestData requestData, int retryTimes) {
        if (requestData == null) {
            return null;
        }
        if ("POST".equalsIgnoreCase(requestData.getRequestMethod())) {
            return doPostRequest(requestData, retryTimes);
        }
        return null;
    }

    /**
     * Makes at most retryTimes attempts and stops at the first successful response. If every
     * attempt fails, the last failure is returned; a count of zero or less returns null without
     * sending anything.
     */
    public static NetworkResponse doPostRequest(RequestData requestData, int retryTimes) {
        NetworkResponse networkResponse = null;
        for (int i = 0; i < retryTimes; i++) {
            networkResponse = doPostRequest(requestData);
            if (networkResponse != null && networkResponse.isSuccess()) {
                return networkResponse;
            }
        }
        return networkResponse;
    }

    public static NetworkResponse doPostRequest(RequestData requestData) {
        return doPostRequest(requestData.getRequestUrl(), requestData.getRequestParams());
    }

    /**
     * Connect and read timeouts both come from Constants.TIME_OUT. A malformed URL, a null params
     * string or an I/O error is caught and reported through initException.
     */
    public static NetworkResponse doPostRequest(String url, String params) {
        HttpURLConnection conn = null;
        OutputStream os = null;
        DataOutputStream dos = null;
        NetworkResponse response = null;
        Logger.d("request url => " + url);
        try {
            URL requestUrl = new URL(url);
            conn = (HttpURLConnection) requestUrl.openConnection();
            conn.setDoInput(true);
            conn.setDoOutput(true);
            conn.setConnectTimeout(Constants.TIME_OUT);
            conn.setReadTimeout(Constants.TIME_OUT);
            conn.setRequestMethod("POST");
            conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            os = conn.getOutputStream();
            dos = new DataOutputStream(os);
            dos.write(params.getBytes("UTF-8"));
            dos.flush();
            response = getResponse(conn);
            return response;
        } catch (Exception e) {
            response = NetworkResponse.initException(e.getMessage());
            e.printStackTrace();
            return response;
        } finally {
            // Both streams are closed and the connection is released even when sending or reading
            // throws.
            IoUtil.closeStream(os);
            IoUtil.closeStream(dos);
            if (conn != null) {
                conn.disconnect();
            }
        }
    }

    private static NetworkResponse getResponse(HttpURLConnection conn) {
        InputStream is = null;
        ByteArrayOutputStream baos = null;
        NetworkResponse response = null;
        try {
            int responseCode = conn.getResponseCode();
            Logger.d("response code => " + responseCode);
            // Any status other than 200 is returned as an error without reading the body.
            if (responseCode != HttpURLConnection.HTTP_OK) {
                response = NetworkResponse.initHttpResponseCodeError(responseCode);
                return response;
            }
            is = conn.getInputStream();
            baos = new ByteArrayOutputStream();
            byte[] buffer = new byte[1024];
            int readed = 0;
            // read returns -1 at end of stream and never 0 for a non-empty buffer, so the loop
            // ends exactly when the body has been consumed.
            while ((readed = is.read(buffer)) > 0) {
                baos.write(buffer, 0, readed);
            }
            String serverRes = new String(baos.toByteArray(), "utf-8");
            Logger.d("server raw response => " + serverRes);
            // A 200 reply with an empty body is marked through initNullResponse instead of being
            // reported as a success.
            if (TextUtils.isEmpty(serverRes)) {
                response = NetworkResponse.initNullResponse();
            } else {
                response = NetworkResponse.initSuccessResponse(serverRes);
            }
            return response;
        } catch (Exception e) {
            response = NetworkResponse.initException(e.getMessage());
            e.printStackTrace();
            return response;
        } finally {
            IoUtil.closeStream(baos);
            IoUtil.closeStream(is);
        }
    }
}
