/*
 * Sends signed POST requests to the server at DataSave.vendor_url and reports each result to a
 * Handler supplied by the caller. Each public method picks a server function name and a message
 * code. post then adds fixed app fields, the user id, the time and a nonce, signs them with
 * Transformfunc.Signal into the query string, and sends the request through xUtils. A reply is
 * parsed as a JSON array and delivered under the method's code, while errors and cancellations
 * arrive as FAILED. getInstance builds a new object on every call, so the only state requests
 * share is MyApplication.m_User.
 */
package com.nordetor.dmczyytbkt.http;

import android.os.Handler;

import com.nordetor.dmczyytbkt.DataSave;
import com.nordetor.dmczyytbkt.application.MyApplication;
import com.nordetor.dmczyytbkt.util.Transformfunc;

import org.json.JSONArray;
import org.json.JSONException;
import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

import java.util.HashMap;
import java.util.Map;

/** Signed POSTs to the vendor server: its JSON array (or null) as msg.obj under what, or FAILED. */
public class AsyncHttpPost {
    public static final int FAILED = -1;
    private final Handler handler;

    private AsyncHttpPost(Handler handler) {
        this.handler = handler;
    }

    /**
     * Not a singleton: each call wraps its own handler, so replies for different screens go to
     * their own targets.
     */
    public static AsyncHttpPost getInstance(Handler handler) {
        return new AsyncHttpPost(handler);
    }

    /** [[dutyCode, id], ...] */
    public void wxfindpay(String code) {
        post("wxfindpay", 122, "code", code);
    }

    /** [info, isactive, title, content] */
    public void new_wxqueryorder(int bookid) {
        post("wxqueryorder", 107, "bookid", String.valueOf(bookid));
    }

    /** [partnerid, prepayid, noncestr, timestamp] */
    public void new_wxpay(int bookid) {
        post("wxpay", 106, "bookid", String.valueOf(bookid));
    }

    /**
     * For example, new_wxpay(34) sends bookid=34 and funcid=106, plus the fixed fields, to
     * vendor_url/v3/Ufiles/wxpay with a query such as ?api=3&appid=...&bookid=34&...&sign=...,
     * keys in sorted order.
     */
    private void post(String func, final int what, String key, String value) {
        Map<String, String> map = new HashMap<>();
        map.put(key, value);
        map.put("innerversion", "10000200");
        map.put("appid", "com.nordetor.dmczyytbkt");
        map.put("userid", String.valueOf(MyApplication.m_User.m_ID));
        map.put("appversion", String.valueOf(100002));
        map.put("api", "3");
        // Seconds since the epoch, cast to int, and part of the signed text.
        map.put("time", String.valueOf((int) (System.currentTimeMillis() / 1000)));
        // The message code is also sent as funcid.
        map.put("funcid", String.valueOf(what));
        map.put("nonce", Transformfunc.getNumSmallLetter(6));
        RequestParams params = new RequestParams();
        try {
            // Every field travels in the URL query, not in a body. If Signal throws, for example
            // because MD5 is missing, FAILED is sent and no request starts.
            params.setUri(DataSave.vendor_url + "/v3/Ufiles/" + func + Transformfunc.Signal(map, 1));
        } catch (Exception e) {
            handler.sendEmptyMessage(FAILED);
            return;
        }
        x.http().post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                // A reply that is not a JSON array still reaches the handler under what, with a
                // null obj, so handlers must treat a null obj as failure.
                JSONArray array = null;
                try {
                    array = new JSONArray(result);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                handler.obtainMessage(what, array).sendToTarget();
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                // Unlike cancellation, an error carries the Throwable as obj.
                handler.obtainMessage(FAILED, ex).sendToTarget();
            }

            @Override
            public void onCancelled(CancelledException cex) {
                handler.sendEmptyMessage(FAILED);
            }

            @Override
            public void onFinished() {
            }
        });
    }
}
