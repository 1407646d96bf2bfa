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

import okhttp3.aa;
import okhttp3.ab;
import okhttp3.e;
import okhttp3.f;
import okhttp3.q;
import okhttp3.v;
import okhttp3.w;
import okhttp3.x;
import okhttp3.z;

public class HttpUtils {

    private static x client = null;
    static Handler handler = new Handler();

    private HttpUtils() {
    }

    /**
     * 双重检查锁定模式创建OKHttpClient对象
     *
     * @return
     */
    public static x getInstance() {
        if (client == null) {
            synchronized (HttpUtils.class) {
                if (client == null) {
                    client = new x.a().a(15, TimeUnit.SECONDS)
                            .c(20, TimeUnit.SECONDS)
                            .b(20, TimeUnit.SECONDS).a();
                }
            }
        }
        return client;
    }

    public static void doGet(String url, f responseCallback) {
        z request = new z.a()
                .a(url)
                .c();
        getInstance().a(request).a(responseCallback);
    }

    /**
     * 以表单方式使用post提交普通字段
     *
     * @param url
     * @param params
     * @param responseCallback
     */
    private static void doPost(String url, Map<String, String> params, f responseCallback) {
        Log.d("", params.toString());
        q.a formBody = new q.a();//构建表单对象
        for (String key : params.keySet()) {//使用键值对的方式添加数据
            formBody.a(key, params.get(key));
        }
        z request = new z.a()
                .a(url)
                .b("cookie", BaseApplication.currentCity)
                .a(formBody.a())//传递请求体
                .c();//生成请求对象
        //发送请求
        getInstance().a(request).a(responseCallback);
    }


    /**
     * 回调传出字符串
     *
     * @param url
     * @param params
     * @param callback
     */
    public static void doPostMain(Context context, String url, Map<String, String> params, final OkCallBack callback) {
        doPost(url, params, new f() {
            @Override
            public void onFailure(e call, final IOException e) {
                callback.fiald(e);
            }

            @Override
            public void onResponse(e call, final ab response) {
                final String data = response.f().e();
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (response.b() == 200) {
                            callback.onSuccess(data);
                            Log.d("", data);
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
        doPost(url, params, new f() {
            @Override
            public void onFailure(e call, final IOException e) {
                callback.fiald(e);
            }

            @Override
            public void onResponse(e call, final ab response) {
                final String data = response.f().e();
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (response.b() == 200) {
                            callback.onSuccess(data);
                            Log.d("", data);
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
        doPost(url, params, new f() {
            @Override
            public void onFailure(e call, final IOException e) {
                okCallBack.fiald(e);
            }

            @Override
            public void onResponse(e call, final ab response) {
                final String data = response.f().e();
                List<String> data1 = response.e().b("Set-Cookie");
                if (data1 != null && data1.size() > 0) {
                    String cookie = data1.get(0);
                    // 只保留 name=value 部分，没有属性时取整个值
                    int end = cookie.indexOf(";");
                    BaseApplication.currentCity = cookie.substring(0, end >= 0 ? end : cookie.length());
                }
                Log.d("", "session " + (BaseApplication.currentCity != null ? "set" : "not set"));
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        okCallBack.onSuccess(data);
                        Log.d("", data);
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
    public static void doFile(String url, Map<String, String> params, List<File> fileSet, String token, f responseCallback) {
        w.a builder = new w.a().a(w.e);
        for (File file : fileSet) {
            aa fileBody = aa.a(v.b("application/octet-stream"), file);
            //参数分别为 请求key ，文件名称 ， RequestBody
            builder.a(token, file.getName(), fileBody);
        }
        for (String key : params.keySet()) {//使用键值对的方式添加数据
            builder.a(key, params.get(key));
        }
        Log.d("", params.toString());
        z request = new z.a()
                .a("Authorization", "")
                .a(url)
                .a(builder.a())
                .c();
        getInstance().a(request).a(responseCallback);
    }

    private static String judgeType(String fileName) {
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
        final z request = new z.a().a(url).c();
        getInstance().a(request).a(new f() {
            @Override
            public void onFailure(e call, IOException e) {
                callback.fiald(e);
            }

            @Override
            public void onResponse(e call, ab response) throws IOException {
                InputStream is = null;
                List<String> data1 = response.e().b("Set-Cookie");
                if (data1 != null && data1.size() > 0) {
                    String cookie = data1.get(0);
                    // 只保留 name=value 部分，没有属性时取整个值
                    int end = cookie.indexOf(";");
                    BaseApplication.currentCity = cookie.substring(0, end >= 0 ? end : cookie.length());
                }
                Log.d("", "session " + (BaseApplication.currentCity != null ? "set" : "not set"));
                byte[] buf = new byte[2048];
                int len = 0;
                FileOutputStream fos = null;
                try {
                    is = response.f().c();
                    final File file = new File(desFileDir, fileName);
                    fos = new FileOutputStream(file);
                    while ((len = is.read(buf)) != -1) {
                        fos.write(buf, 0, len);
                    }
                    fos.flush();
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            callback.onSuccess(file.getPath());
                        }
                    });
                } catch (IOException e) {
                    e.printStackTrace();
                } finally {
                    if (is != null) is.close();
                    if (fos != null) fos.close();
                }
            }
        });
    }

    /**
     * 回调接口
     */
    public interface OkCallBack {
        void onSuccess(String content);

        void fiald(IOException e);
    }
}
