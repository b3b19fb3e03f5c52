/*
 * Sends requests through one static AsyncHttpClient that all callers share, turning string maps
 * into RequestParams; a null map sends no parameters. Answers come back through the handler that
 * was passed in.
 */
package com.miridex.app.util;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.Map;

public class HttpUtil {

    private static final AsyncHttpClient client = new AsyncHttpClient();

    public static void newGet(String url, Map<String, String> params, AsyncHttpResponseHandler handler) {
        client.get(url, toRequestParams(params), handler);
    }

    public static void newUrlEncodedPost(String url, Map<String, String> params, AsyncHttpResponseHandler handler) {
        client.post(url, toRequestParams(params), handler);
    }

    public static void newMultipartPost(String url, Map<String, String> params, Map<String, File> files,
                                        AsyncHttpResponseHandler handler) {
        RequestParams requestParams = toRequestParams(params);
        // Multipart is forced even when there are no files, so the form fields are sent as parts.
        requestParams.setForceMultipartEntityContentType(true);
        if (files != null) {
            for (Map.Entry<String, File> entry : files.entrySet()) {
                try {
                    requestParams.put(entry.getKey(), entry.getValue());
                } catch (FileNotFoundException e) {
                    // A missing file fails the request through the handler with status 0 and
                    // nothing is sent; any files after it are not added.
                    handler.sendFailureMessage(0, null, null, e);
                    return;
                }
            }
        }
        client.post(url, requestParams, handler);
    }

    private static RequestParams toRequestParams(Map<String, String> params) {
        return params == null ? new RequestParams() : new RequestParams(params);
    }
}
