/*
 * Sends HTTP requests for URLs registered in the Router registry. sendRequest looks up the Router,
 * lets its RouterFun approve the call and build a NetTask, and runs that task as a Request on a
 * ten-thread pool. Request encodes the parameters, sends them through HttpURLConnection and reads
 * the body. Each outcome is posted to a main-thread Handler, so listeners, interceptors and
 * RequestCallback run on the UI thread: first the begin callback, then a success or a failure.
 * Subclasses supply checkNetworkAvailable, and the returned Disposable lets a caller disconnect
 * the running connection.
 */
package com.zenvono.lib.network;

import android.os.Handler;
import android.os.Looper;

import com.zenvono.lib.router.Router;
import com.zenvono.lib.router.RouterFun;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 网络请求帮助类
 */
public abstract class NetHelper {
    /**
     * Error code passed to failure listeners and callbacks when checkNetworkAvailable returns
     * false; HTTP status codes use the same errCode parameter.
     */
    public static final int NET_NOT_AVAILABLE = 0;
    /**
     * Error code for any exception thrown while building, sending or reading the request, such as
     * a malformed URL or an I/O failure.
     */
    public static final int NET_ERROR = -1;

    // 拦截器集合
    private ArrayList<Interceptor> interceptors = new ArrayList<>();
    // 网络错误监听
    private ArrayList<OnErrorListener> errorListeners = new ArrayList<>();
    private Handler mHandler = new Handler(Looper.getMainLooper());     // 创建一个handler作为主线程ui线程的代言人
    /**
     * Requests beyond the ten that can run at once wait in the pool's queue.
     */
    private ExecutorService mPool = Executors.newFixedThreadPool(10);   // 创建包含10个线程的线程池


    /**
     * 注册拦截器
     */
    public void registerInterceptor(Interceptor interceptor) {
        // Duplicates are allowed; an interceptor added twice runs twice on each result, in
        // registration order.
        interceptors.add(interceptor);
    }

    /**
     * 解除拦截器
     */
    public void unregisterInterceptor(Interceptor interceptor) {
        // ArrayList.remove(Object) drops only the first entry equal to the argument.
        interceptors.remove(interceptor);
    }

    /**
     * 注册错误响应监听
     */
    public void registerErrorListener(OnErrorListener errorListener) {
        // Listeners are called in registration order, and a listener added twice is called twice.
        errorListeners.add(errorListener);
    }

    /**
     * 解除错误响应监听
     */
    public void unregisterErrorListener(OnErrorListener errorListener) {
        errorListeners.remove(errorListener);
    }

    /**
     * 检测网络是否可用
     */
    protected abstract boolean checkNetworkAvailable();


    /**
     * 发送请求
     */
    public Disposable sendRequest(String url, ParamsMap map, NetConfig config, RequestCallback<?> callback) {
        // Lookup is by exact URL string; an unregistered URL gives a Disposable wrapping null,
        // whose dispose does nothing, and no callback is ever called.
        Router router = Router.findRouter(url);
        Disposable disposable;
        if (router != null) {
            // handleRouter returns null when preCall rejects, which also gives a Disposable that
            // does nothing.
            disposable = new NetDisposable(handleRouter(router, config, map, callback));
        } else {
            disposable = new NetDisposable(null);
        }
        return disposable;
    }

    // 将网络请求提交到线程池执行
    private Request handleRequest(NetTask task) {
        Request worker = new Request(task);
        // Runs asynchronously, so a dispose that comes before run opens the connection finds
        // nothing to disconnect.
        mPool.execute(worker);
        return worker;
    }

    // 处理Router对象中的请求
    private Request handleRouter(Router router, NetConfig config, ParamsMap map, RequestCallback<?> callback) {
        Request request = null;
        RouterFun fun = router.getFun();
        // preCall is a gate: on false no task is built or submitted, and the caller's callback is
        // never invoked.
        if (fun.preCall(router.getUrl(), map, config)) {
            // The request uses the url, map, config and callback of the returned NetTask, not the
            // arguments passed here.
            NetTask task = fun.call(router.getUrl(), map, config, callback);
            request = handleRequest(task);
        }
        return request;
    }

    // 可取消请求的句柄
    public interface Disposable {
        void dispose();
    }

    // 错误监听接口
    public interface OnErrorListener {
        /**
         * errCode is NET_NOT_AVAILABLE, NET_ERROR, a non-200 HTTP status, or 200 when the body
         * could not be read; Request always passes an empty errMsg.
         */
        void onError(NetTask task, int errCode, String errMsg);
    }

    // 拦截器接口
    public interface Interceptor {
        /**
         * The return value replaces the result, so the next interceptor receives it.
         */
        String OnResult(NetTask task, String result);
    }

    // 用于断开请求连接
    private static class NetDisposable implements Disposable {
        Request request;

        public NetDisposable(Request request) {
            this.request = request;
        }

        @Override
        public void dispose() {
            if (request != null) {
                // Called from the caller's thread while run uses the connection on a pool thread;
                // if this makes run's I/O throw, the catch block reports NET_ERROR.
                request.disconnect();
            }
        }
    }

    /**
     * 发送一条请求网络的任务，用来回调给业务层
     */
    private class Request implements Runnable {

        /**
         * Volatile because the pool thread writes it while dispose reads it from another thread.
         */
        private volatile HttpURLConnection httpurlconnection;
        private NetTask mTask;

        Request(NetTask task) {
            mTask = task;
        }

        void disconnect() {
            if (httpurlconnection != null) {
                try {
                    httpurlconnection.disconnect();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }


        @Override
        public void run() {
            try {
                // Posted first; the Handler runs posts in order, so beginOnNetWork always precedes
                // the success or failure callback.
                mHandler.post(new NetRequestBefore(mTask));

                if (!checkNetworkAvailable()) {
                    mHandler.post(new NetRequestFail(mTask, NET_NOT_AVAILABLE, ""));
                    return;
                }


                ParamsMap map = mTask.map;
                // Removes "key" from the task's own map before encoding, so it is not sent; the
                // caller's ParamsMap is changed too.
                if (map.containsKey("key")) {
                    map.remove("key");
                }
                StringBuilder builder = new StringBuilder();
                // Values go in by their string form without encoding, in LinkedHashMap insertion
                // order; {a=1, b=2} becomes "a=1&b=2".
                for (Map.Entry<String, Object> entry : map.entrySet()) {
                    builder.append(entry.getKey()).append("=").append(entry.getValue()).append("&");
                }
                // 去掉末尾的"&"
                if (builder.length() > 0) {
                    builder.deleteCharAt(builder.length() - 1);
                }
                String params = builder.toString();

                String method = mTask.config.getMethod();
                // Only "POST" and "PUT", matched case-sensitively, send the parameters as a body;
                // any other method puts them in the query string.
                boolean isSupportOutPut = method.equals("POST") || method.equals("PUT");

                URL url = new URL(mTask.url + (isSupportOutPut ? "" : "?" + params));
                httpurlconnection = (HttpURLConnection) url.openConnection();
                httpurlconnection.setRequestMethod(method);
                httpurlconnection.setReadTimeout(mTask.config.getReadTimeout());
                httpurlconnection.setConnectTimeout(mTask.config.getConnectTimeout());
                httpurlconnection.setDoOutput(isSupportOutPut);
                httpurlconnection.setDoInput(true);
                // Caching is on only for methods without a body, and only when the config allows
                // it.
                httpurlconnection.setUseCaches(!isSupportOutPut && mTask.config.isUseCaches());

                Map<String, String> heads = mTask.config.getHttpHeadMap();
                for (Map.Entry<String, String> entry : heads.entrySet()) {
                    httpurlconnection.setRequestProperty(entry.getKey(), entry.getValue());
                }

                if (isSupportOutPut) {
                    // The body is encoded with the platform default charset and written before
                    // getResponseCode, which then reads the response.
                    httpurlconnection.getOutputStream().write(params.getBytes());
                    httpurlconnection.getOutputStream().flush();
                    httpurlconnection.getOutputStream().close();
                }

                int code = httpurlconnection.getResponseCode();
                // Only 200 is success; any other status, including other 2xx codes such as 204, is
                // reported as a failure with that code.
                if (code == HttpURLConnection.HTTP_OK) {
                    String result = readContents(httpurlconnection);
                    if (result != null) {
                        mHandler.post(new NetRequestSucc(mTask, result));
                    } else {
                        // readContents returned null because reading the body failed.
                        mHandler.post(new NetRequestFail(mTask, code, ""));
                    }
                } else {
                    mHandler.post(new NetRequestFail(mTask, code, ""));
                }
            } catch (Exception e) {
                e.printStackTrace();
                mHandler.post(new NetRequestFail(mTask, NET_ERROR, ""));
            } finally {
                // The connection is disconnected on every outcome, and the field is cleared so that
                // a later dispose() has nothing to disconnect.
                if (httpurlconnection != null) {
                    httpurlconnection.disconnect();
                }
                httpurlconnection = null;
            }
        }
    }

    // 将收到的响应的内容读出来，并返回一个字符串
    private static String readContents(HttpURLConnection connection) throws Exception {
        // Lines are joined without separators, so "a\nb" becomes "ab". A read error is printed and
        // null is returned; an error while closing the reader propagates to run. The connection is
        // disconnected here as well.
        BufferedReader bufferedReader = null;
        try {
            // The stream is decoded with the platform default charset.
            bufferedReader = new BufferedReader(new InputStreamReader(connection.getInputStream()));
            StringBuilder content = new StringBuilder();
            String inputLine = bufferedReader.readLine();
            while (inputLine != null) {
                content.append(inputLine);
                inputLine = bufferedReader.readLine();
            }
            return content.toString();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (bufferedReader != null) {
                bufferedReader.close();
            }
            connection.disconnect();
        }
        return null;
    }

    // 投递到主线程执行的回调任务
    private abstract class NetRequest implements Runnable {
        NetTask mTask;

        NetRequest(NetTask task) {
            mTask = task;
        }

        /**
         * Final, so subclasses only implement call, which runs on the main thread.
         */
        @Override
        public final void run() {
            call();
        }

        protected abstract void call();
    }

    // 在发起请求的时候调用响应接口
    private class NetRequestBefore extends NetRequest {

        NetRequestBefore(NetTask task) {
            super(task);
        }

        @Override
        protected void call() {
            // Raw type, so callback methods accept arguments without checking the generic type.
            RequestCallback callback = mTask.callback;
            if (callback != null) {
                callback.beginOnNetWork();
            }
        }
    }

    // 当网络请求成功时调用响应接口
    private class NetRequestSucc extends NetRequest {

        String mResult;

        NetRequestSucc(NetTask task, String result) {
            super(task);
            mResult = result;
        }

        @Override
        protected void call() {
            RequestCallback callback = mTask.callback;
            if (callback != null) {
                // Interceptors run only when a callback exists, each on the previous one's output:
                // A then B gives B(A(raw)).
                for (Interceptor interceptor : interceptors) {
                    mResult = interceptor.OnResult(mTask, mResult);
                }
                // succeedOnResult is called only if the callback's resolved type argument is
                // exactly String; a raw declaration, a type variable or any other type means
                // success is never reported.
                Type targetType = findCallbackGenericType(callback.getClass());
                if (targetType != null) {
                    Class<?> paramClz = Object.class;
                    if (targetType instanceof ParameterizedType) {
                        ParameterizedType pt = (ParameterizedType) targetType;
                        Type[] tas = pt.getActualTypeArguments();
                        if (tas != null && tas.length > 0 && tas[0] instanceof Class) {
                            paramClz = (Class<?>) tas[0];
                        }
                    }
                    if (paramClz == String.class) {
                        callback.succeedOnResult(mResult);
                    }
                }
            }
        }
    }

    // 沿类继承链查找实现的RequestCallback泛型接口类型
    private static Type findCallbackGenericType(Class<?> clz) {
        Type type = null;
        // Only direct interfaces of each class are checked, not interfaces that extend
        // RequestCallback.
        Type[] types = clz.getGenericInterfaces();
        for (Type t : types) {
            // A parameterized interface prints as "com...RequestCallback<java.lang.String>" and is
            // cut at "<"; a raw one prints as "interface com...RequestCallback" and never matches.
            String tStr = t.toString();
            int astIndex = tStr.indexOf("<");
            if (astIndex > 0) {
                tStr = tStr.substring(0, astIndex);
            }
            if (tStr.equals(RequestCallback.class.getName())) {
                type = t;
            }
        }
        if (type == null) {
            Class<?> superClz = clz.getSuperclass();
            // The search climbs superclasses and stops below Object.
            if (superClz != null && superClz != Object.class) {
                type = findCallbackGenericType(superClz);
            }
        }
        return type;
    }

    // 当网络请求失败时调用响应接口
    private class NetRequestFail extends NetRequest {

        private int errCode;
        private String errMsg;

        NetRequestFail(NetTask task, int errCode, String errMsg) {
            super(task);
            this.errCode = errCode;
            this.errMsg = errMsg;
        }

        @Override
        protected void call() {
            // Global error listeners are notified before the task's own callback.
            for (OnErrorListener listener : errorListeners) {
                listener.onError(mTask, errCode, errMsg);
            }
            RequestCallback callback = mTask.callback;
            if (callback != null) {
                callback.failedOnError(errCode, errMsg);
            }
        }
    }
}
