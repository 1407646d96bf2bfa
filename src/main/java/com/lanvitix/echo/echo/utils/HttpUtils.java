/*
 * Wraps one shared OkHttpClient for GET, form POST, multipart upload and file download requests.
 * Form posts send the session cookie held in BaseApplication.sessionCookie. sendCode and downFile
 * overwrite that cookie from the first Set-Cookie header they receive, so later posts send
 * whatever value was stored last. Methods taking an OkCallBack read the response on OkHttp's
 * worker thread, then deliver onSuccess or onFailure through the static Handler. doGet and doFile
 * pass the raw OkHttp Callback straight to the call, so it runs on the worker thread.
 */
package com.lanvitix.echo.echo.utils;

import android.content.Context;
import android.os.Handler;
import android.util.Log;

import com.lanvitix.echo.echo.base.BaseApplication;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URLConnection;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

public class HttpUtils {

    private static OkHttpClient client = null;
    /**
     * Bound to the Looper of the thread that first loads this class; every OkCallBack result is
     * posted to it.
     */
    static Handler handler = new Handler();

    private HttpUtils() {
    }

    /**
     * 双重检查锁定模式创建OKHttpClient对象
     *
     * @return
     */
    public static OkHttpClient getInstance() {
        // Creates the client lazily on first use and shares it across all requests, so its
        // timeouts (15 s connect, 20 s read and write) apply everywhere.
        if (client == null) {
            synchronized (HttpUtils.class) {
                if (client == null) {
                    client = new OkHttpClient.Builder().connectTimeout(15, TimeUnit.SECONDS)
                            .writeTimeout(20, TimeUnit.SECONDS)
                            .readTimeout(20, TimeUnit.SECONDS).build();
                }
            }
        }
        return client;
    }

    public static void doGet(String url, Callback responseCallback) {
        Request request = new Request.Builder()
                .url(url)
                .build();
        // Sends no session cookie, and responseCallback runs on OkHttp's worker thread rather than
        // through the Handler.
        getInstance().newCall(request).enqueue(responseCallback);
    }

    /**
     * 以表单方式使用post提交普通字段
     *
     * @param url
     * @param params
     * @param responseCallback
     */
    private static void doPost(String url, Map<String, String> params, Callback responseCallback) {
        // params must be non-null, since it is logged here and then iterated.
        Log.d("", params.toString());
        FormBody.Builder formBody = new FormBody.Builder();//构建表单对象
        // Each map entry becomes one form field.
        for (String key : params.keySet()) {//使用键值对的方式添加数据
            formBody.add(key, params.get(key));
        }
        // Attaches the stored session cookie as the cookie header on every form post.
        Request request = new Request.Builder()
                .url(url)
                .header("cookie", BaseApplication.sessionCookie)
                .post(formBody.build())//传递请求体
                .build();//生成请求对象
        //发送请求
        getInstance().newCall(request).enqueue(responseCallback);
    }


    /**
     * 回调传出字符串
     *
     * @param url
     * @param params
     * @param callback
     */
    public static void doPostMain(Context context, String url, Map<String, String> params, final OkCallBack callback) {
        doPost(url, params, new Callback() {
            @Override
            public void onFailure(Call call, final IOException e) {
                postFailure(callback, e);
            }

            @Override
            public void onResponse(Call call, final Response response) throws IOException {
                // The body is read fully here on the worker thread, because reading it performs
                // network I/O; only the resulting string is handed to the Handler.
                final String data = response.body().string();
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        // Only status 200 counts as success; a 201 or 404 reaches onFailure as an
                        // IOException such as "HTTP 404".
                        if (response.code() == 200) {
                            callback.onSuccess(data);
                            Log.d("", data);
                        } else {
                            callback.onFailure(new IOException("HTTP " + response.code()));
                        }
                    }
                });
            }
        });
    }

    /**
     * 回调传出字符串
     *
     * @param url
     * @param params
     * @param callback
     */
    public static void doPostMain(final String url, Map<String, String> params, final OkCallBack callback) {
        // Same flow as the Context overload: form post with the session cookie, with the string
        // result delivered through the Handler.
        doPost(url, params, new Callback() {
            @Override
            public void onFailure(Call call, final IOException e) {
                postFailure(callback, e);
            }

            @Override
            public void onResponse(Call call, final Response response) throws IOException {
                final String data = response.body().string();
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (response.code() == 200) {
                            callback.onSuccess(data);
                            Log.d("", data);
                        } else {
                            callback.onFailure(new IOException("HTTP " + response.code()));
                        }
                    }
                });
            }
        });
    }

    /**
     * 回调传出字符串
     *
     * @param url
     * @param params
     * @param okCallBack
     */
    public static void sendCode(String url, Map<String, String> params, final OkCallBack okCallBack) {
        // Posts the form like doPostMain, but first saves the session cookie from the reply before
        // delivering the result.
        doPost(url, params, new Callback() {
            @Override
            public void onFailure(Call call, final IOException e) {
                postFailure(okCallBack, e);
            }

            @Override
            public void onResponse(Call call, final Response response) throws IOException {
                final String data = response.body().string();
                List<String> cookies = response.headers().values("Set-Cookie");
                if (cookies != null && cookies.size() > 0) {
                    // Only the first Set-Cookie header is used; any others are ignored.
                    String cookie = cookies.get(0);
                    // 只保留 name=value 部分，没有属性时取整个值
                    int end = cookie.indexOf(";");
                    // For "SID=abc; Path=/" this stores "SID=abc", replacing any earlier value;
                    // later form posts send it.
                    BaseApplication.sessionCookie = cookie.substring(0, end >= 0 ? end : cookie.length());
                }
                // Logs only whether a cookie is held, not its value.
                Log.d("", "session " + (BaseApplication.sessionCookie != null ? "set" : "not set"));
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (response.code() == 200) {
                            okCallBack.onSuccess(data);
                            Log.d("", data);
                        } else {
                            okCallBack.onFailure(new IOException("HTTP " + response.code()));
                        }
                    }
                });
            }
        });
    }

    /**
     * 提交普通字段和单个或多个文件使用post提交
     *
     * @param url
     * @param params
     * @param fileSet
     * @param responseCallback
     */
    public static void doFile(String url, Map<String, String> params, List<File> fileSet, String fileKey, Callback responseCallback) {
        MultipartBody.Builder builder = new MultipartBody.Builder().setType(MultipartBody.FORM);
        // Every file goes under the same fileKey, typed application/octet-stream, ahead of the
        // text fields; fileSet and params must be non-null.
        for (File file : fileSet) {
            RequestBody fileBody = RequestBody.create(MediaType.parse("application/octet-stream"), file);
            //参数分别为 请求key ，文件名称 ， RequestBody
            builder.addFormDataPart(fileKey, file.getName(), fileBody);
        }
        for (String key : params.keySet()) {//使用键值对的方式添加数据
            builder.addFormDataPart(key, params.get(key));
        }
        Log.d("", params.toString());
        // Unlike form posts, this request carries no session cookie, and responseCallback runs on
        // OkHttp's worker thread.
        Request request = new Request.Builder()
                .addHeader("Authorization", "")
                .url(url)
                .post(builder.build())
                .build();
        getInstance().newCall(request).enqueue(responseCallback);
    }

    private static String judgeType(String fileName) {
        // Looks up a MIME type from the file name's extension using the JDK file-name map, and
        // falls back to application/octet-stream when the extension is not in the map.
        String fileNameMap = URLConnection.getFileNameMap().getContentTypeFor(fileName);
        if (fileNameMap == null) {
            fileNameMap = "application/octet-stream";
        }
        return fileNameMap;
    }


    /**
     * 下载文件
     *
     * @param url
     * @param desFileDir
     * @param fileName
     * @param callback
     */
    public static void downFile(final String url, final String desFileDir, final String fileName, final OkCallBack callback) {
        // Plain GET without the session cookie, though a Set-Cookie in the reply still replaces
        // the stored one.
        final Request request = new Request.Builder().url(url).build();
        getInstance().newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                postFailure(callback, e);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                InputStream is = null;
                List<String> cookies = response.headers().values("Set-Cookie");
                if (cookies != null && cookies.size() > 0) {
                    String cookie = cookies.get(0);
                    // 只保留 name=value 部分，没有属性时取整个值
                    int end = cookie.indexOf(";");
                    BaseApplication.sessionCookie = cookie.substring(0, end >= 0 ? end : cookie.length());
                }
                Log.d("", "session " + (BaseApplication.sessionCookie != null ? "set" : "not set"));
                byte[] buf = new byte[2048];
                int len = 0;
                FileOutputStream fos = null;
                // The target is desFileDir/fileName; opening the stream overwrites any existing
                // file there.
                final File file = new File(desFileDir, fileName);
                try {
                    // A non-2xx status becomes an IOException, so it takes the same cleanup path
                    // as a failed read.
                    if (!response.isSuccessful()) throw new IOException("HTTP " + response.code());
                    is = response.body().byteStream();
                    fos = new FileOutputStream(file);
                    // Copies the body in 2048-byte chunks until read returns -1.
                    while ((len = is.read(buf)) != -1) {
                        fos.write(buf, 0, len);
                    }
                    fos.flush();
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            // onSuccess receives the saved file's path, not the body text.
                            callback.onSuccess(file.getPath());
                        }
                    });
                } catch (IOException e) {
                    e.printStackTrace();
                    // Closes the output first, then deletes the partial file and reports the error
                    // through the Handler.
                    if (fos != null) fos.close();
                    file.delete();
                    postFailure(callback, e);
                } finally {
                    // Runs on both paths to release the body stream, the file and the response;
                    // closing an already closed FileOutputStream has no effect.
                    if (is != null) is.close();
                    if (fos != null) fos.close();
                    response.close();
                }
            }
        });
    }

    /**
     * 在主线程回调失败
     */
    private static void postFailure(final OkCallBack callback, final IOException e) {
        // Moves the failure onto the Handler's thread, so OkCallBack sees failures on the same
        // thread as successes.
        handler.post(new Runnable() {
            @Override
            public void run() {
                callback.onFailure(e);
            }
        });
    }

    /**
     * 回调接口
     */
    public interface OkCallBack {
        /**
         * Receives the response body text, or the saved file path for downFile.
         */
        void onSuccess(String content);

        void onFailure(IOException e);
    }
}
