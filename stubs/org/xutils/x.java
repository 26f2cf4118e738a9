// Stand-in for xUtils3 (org.xutils), which no registry serves: only the members the app calls.
package org.xutils;

import android.app.Activity;
import android.app.Application;
import android.os.Handler;
import android.os.Looper;

import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;

import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;
import java.util.Scanner;

public final class x {
    private static Application app;

    public static Application app() {
        return app;
    }

    public static Http http() {
        return new Http();
    }

    public static ViewInjector view() {
        return new ViewInjector();
    }

    public static class Ext {
        public static void init(Application application) {
            app = application;
        }
    }

    /** A form POST off the main thread, answered on the main looper. */
    public static class Http {
        /**
         * Unlike xUtils, which returns a Cancelable and runs requests on its own pool, this
         * returns nothing, starts one thread per call and never calls onCancelled.
         */
        public void post(final RequestParams params, final Callback.CommonCallback<String> callback) {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    String body = null;
                    Throwable error = null;
                    try {
                        StringBuilder form = new StringBuilder();
                        for (Map.Entry<String, String> e : params.getBodyParams().entrySet()) {
                            form.append(form.length() > 0 ? "&" : "").append(URLEncoder.encode(e.getKey(), "UTF-8"))
                                    .append('=').append(URLEncoder.encode(e.getValue(), "UTF-8"));
                        }
                        HttpURLConnection conn = (HttpURLConnection) new URL(params.getUri()).openConnection();
                        conn.setDoOutput(true);
                        conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                        conn.getOutputStream().write(form.toString().getBytes("UTF-8"));
                        int code = conn.getResponseCode();
                        if (code / 100 == 2) {
                            body = read(conn.getInputStream());
                        } else {
                            // A non-2xx reply fails with an IOException holding the status
                            // message; xUtils reports an HttpException with the code.
                            error = new IOException(conn.getResponseMessage());
                        }
                    } catch (Throwable t) {
                        error = t;
                    }
                    final String result = body;
                    final Throwable ex = error;
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            if (ex == null) {
                                // An exception thrown by onSuccess escapes on the main looper;
                                // xUtils passes it to onError with isOnCallback true.
                                callback.onSuccess(result);
                            } else {
                                callback.onError(ex, false);
                            }
                            callback.onFinished();
                        }
                    });
                }
            }).start();
        }

        private static String read(InputStream in) {
            Scanner scanner = in == null ? null : new Scanner(in, "UTF-8").useDelimiter("\\A");
            return scanner != null && scanner.hasNext() ? scanner.next() : "";
        }
    }

    public static class ViewInjector {
        public void inject(Activity activity) {
            ContentView contentView = activity.getClass().getAnnotation(ContentView.class);
            if (contentView != null) {
                activity.setContentView(contentView.value());
            }
            for (Class<?> c = activity.getClass(); c != Activity.class; c = c.getSuperclass()) {
                for (Field field : c.getDeclaredFields()) {
                    ViewInject inject = field.getAnnotation(ViewInject.class);
                    if (inject != null) {
                        field.setAccessible(true);
                        try {
                            field.set(activity, activity.findViewById(inject.value()));
                        } catch (IllegalAccessException e) {
                            throw new IllegalStateException(e);
                        }
                    }
                }
            }
        }
    }
}
