package com.hikvision.petrel.common.dispatch;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.hikvision.petrel.common.net.HttpsUtils;

import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.Executor;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;
import org.json.JSONException;
import org.json.JSONObject;
import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;

/**
 * One POST to the platform: the parameters go out as a JSON object through {@link ApiService},
 * and the reply is handed to a {@link Dispatcher} on the main thread.
 * <p>
 * With a result type the reply is read as {"code": .., "msg": .., "data": ..}: code 200 hands
 * data, parsed into the result class, to dispatch (null when the reply has no data object);
 * any other code goes to dispatchCode. Without a result type dispatch gets the whole reply
 * text, whatever its code.
 */
public class ApiRequest {

    /**
     * Result type: data is one JSON object, parsed into the result class.
     */
    public static final int RESULT_OBJECT = 3;

    /**
     * The platform's code for a request that succeeded.
     */
    public static final int CODE_SUCCESS = 200;

    private static final MediaType JSON = MediaType.parse("application/json; charset=utf-8");

    private static final Handler MAIN_HANDLER = new Handler(Looper.getMainLooper());

    /**
     * Runs Retrofit's callbacks on OkHttp's own thread, so the reply is read and parsed there;
     * only the Dispatcher calls are posted to the main thread.
     */
    private static final Executor DIRECT = new Executor() {
        @Override
        public void execute(Runnable command) {
            command.run();
        }
    };

    private static OkHttpClient client;

    private final String baseUrl;
    private final String path;
    private final Map<String, String> params;
    private final int resultType;
    private final Class<?> resultClass;

    private ApiRequest(Builder builder) {
        this.baseUrl = builder.baseUrl;
        this.path = builder.path;
        this.params = new LinkedHashMap<>(builder.params);
        this.resultType = builder.resultType;
        this.resultClass = builder.resultClass;
    }

    /**
     * Sends the request. With a result type the dispatcher's type must match the result class;
     * without one it gets the reply text.
     */
    public <T> void execute(Dispatcher<T> dispatcher) {
        send(dispatcher, resultClass != null);
    }

    /**
     * Sends the request and hands the reply text to dispatch, ignoring any result type.
     */
    @SuppressWarnings({"rawtypes", "unchecked"})
    public void executeForString(Dispatcher dispatcher) {
        send(dispatcher, false);
    }

    private <T> void send(final Dispatcher<T> dispatcher, final boolean parseResult) {
        ApiService service;
        try {
            service = new Retrofit.Builder()
                    .baseUrl(baseUrl)
                    .client(getClient())
                    .callbackExecutor(DIRECT)
                    .build()
                    .create(ApiService.class);
        } catch (IllegalArgumentException | NullPointerException e) {
            // No usable server address (not set yet, or malformed).
            postMessage(dispatcher, e.getMessage());
            return;
        }
        RequestBody body = RequestBody.create(JSON, new Gson().toJson(params));
        service.postJson(path, body).enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                if (!response.isSuccessful()) {
                    postCode(dispatcher, response.code(), response.message(), false);
                    return;
                }
                String text;
                try {
                    ResponseBody responseBody = response.body();
                    text = responseBody == null ? "" : responseBody.string();
                } catch (IOException e) {
                    postMessage(dispatcher, e.getMessage());
                    return;
                }
                if (parseResult) {
                    handleResult(dispatcher, text);
                } else {
                    postResult(dispatcher, text);
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                postMessage(dispatcher, t.getMessage());
            }
        });
    }

    private <T> void handleResult(Dispatcher<T> dispatcher, String text) {
        if (resultType != RESULT_OBJECT) {
            postMessage(dispatcher, "Unsupported result type " + resultType);
            return;
        }
        try {
            JSONObject json = new JSONObject(text);
            int code = json.optInt("code");
            if (code != CODE_SUCCESS) {
                postCode(dispatcher, code, json.optString("msg"), true);
                return;
            }
            JSONObject data = ResponseParser.getData(json);
            Object result = data == null ? null : ResponseParser.parseObject(data.toString(), resultClass);
            postResult(dispatcher, result);
        } catch (JSONException | JsonParseException e) {
            postMessage(dispatcher, e.getMessage());
        }
    }

    private static <T> void postResult(final Dispatcher<T> dispatcher, final Object result) {
        MAIN_HANDLER.post(new Runnable() {
            @SuppressWarnings("unchecked")
            @Override
            public void run() {
                dispatcher.dispatch((T) result);
            }
        });
    }

    /**
     * @param platformCode true for a code from the reply body; its known codes are turned into
     *                     the app's prompt (and handled, e.g. a session timeout logs out) on the
     *                     main thread, otherwise the server's message is kept
     */
    private static void postCode(final Dispatcher<?> dispatcher, final int code, final String msg,
                                 final boolean platformCode) {
        MAIN_HANDLER.post(new Runnable() {
            @Override
            public void run() {
                String message = platformCode ? ResponseParser.getResultMessage(code) : "";
                dispatcher.dispatchCode(code, TextUtils.isEmpty(message) ? msg : message);
            }
        });
    }

    private static void postMessage(final Dispatcher<?> dispatcher, final String msg) {
        MAIN_HANDLER.post(new Runnable() {
            @Override
            public void run() {
                dispatcher.dispatchMessage(msg);
            }
        });
    }

    /**
     * One client for all requests. The platform uses a self-signed certificate, often on a bare
     * IP address, so any certificate and host name are accepted.
     */
    private static synchronized OkHttpClient getClient() {
        if (client == null) {
            HttpsUtils.SslParams sslParams = HttpsUtils.getSslParams();
            client = new OkHttpClient.Builder()
                    .sslSocketFactory(sslParams.sslSocketFactory, sslParams.trustManager)
                    .hostnameVerifier(HttpsUtils.getHostnameVerifier())
                    .build();
        }
        return client;
    }

    public static class Builder {
        private String baseUrl;
        private String path;
        private final Map<String, String> params = new LinkedHashMap<>();
        private int resultType;
        private Class<?> resultClass;

        /**
         * @param baseUrl server root ending with '/', e.g. "https://host:443/"
         */
        public Builder baseUrl(String baseUrl) {
            this.baseUrl = baseUrl;
            return this;
        }

        /**
         * @param path path relative to the base URL, e.g. "msp/petrel/login"
         */
        public Builder path(String path) {
            this.path = path;
            return this;
        }

        public Builder param(String key, String value) {
            params.put(key, value);
            return this;
        }

        /**
         * Makes execute read the reply's data as the given class.
         *
         * @param type how data is read; {@link #RESULT_OBJECT} (3) is the one kind there is
         * @param cls  class data is parsed into
         */
        public Builder resultType(int type, Class<?> cls) {
            this.resultType = type;
            this.resultClass = cls;
            return this;
        }

        public ApiRequest build() {
            return new ApiRequest(this);
        }
    }
}
