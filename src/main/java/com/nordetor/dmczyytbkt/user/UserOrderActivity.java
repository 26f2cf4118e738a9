/*
 * Order screen. On start it asks the server for the order of the current book, then shows whether
 * that book is activated, or shows a failure text.
 */
package com.nordetor.dmczyytbkt.user;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.nordetor.dmczyytbkt.PlainActivity;
import com.nordetor.dmczyytbkt.application.MyApplication;
import com.nordetor.dmczyytbkt.http.AsyncHttpPost;

import org.json.JSONArray;

public class UserOrderActivity extends PlainActivity {
    /**
     * Read once when the screen is created, so a book chosen later changes neither this screen's
     * request nor its label.
     */
    private final int bookid = MyApplication.m_User.m_CurBookid;

    Handler orderHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            JSONArray order = (JSONArray) (msg.what == 107 ? msg.obj : null);
            if (order == null) {
                content_tv.setText("订单查询失败，请稍后再试。");
            } else {
                // Only a first element equal to SUCCESS counts as activated. For example, book 34
                // with any other value shows 书号 B34：未激活.
                content_tv.setText("书号 B" + bookid + (order.optString(0, "").equals("SUCCESS") ? "：已激活" : "：未激活"));
            }
        }
    };

    @Override
    protected void initData() {
        super.initData();
        title_tv.setText("我的订单");
        AsyncHttpPost.getInstance(orderHandler).new_wxqueryorder(bookid);
    }
}
