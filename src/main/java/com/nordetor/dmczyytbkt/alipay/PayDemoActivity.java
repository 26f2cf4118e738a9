/*
 * Activation screen that shows the current book number. On tap it asks the server at
 * DataSave.vendor_url for a WeChat pay order for that book. AsyncHttpPost delivers the reply to
 * payHandler on the main thread. The handler turns the four-element array into a PayReq sent to
 * WeChat, or shows a failure toast.
 */
package com.nordetor.dmczyytbkt.alipay;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;

import com.nordetor.dmczyytbkt.DataSave;
import com.nordetor.dmczyytbkt.PlainActivity;
import com.nordetor.dmczyytbkt.application.MyApplication;
import com.nordetor.dmczyytbkt.http.AsyncHttpPost;
import com.nordetor.dmczyytbkt.view.ToastMaker;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import org.json.JSONArray;

public class PayDemoActivity extends PlainActivity {

    Handler payHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Only code 106, the code new_wxpay posts under, counts as a result. FAILED (-1), or a
            // reply that did not parse, leaves order null and falls through to the toast.
            JSONArray order = (JSONArray) (msg.what == 106 ? msg.obj : null);
            if (order != null) {
                IWXAPI api = WXAPIFactory.createWXAPI(PayDemoActivity.this, DataSave.wx_app_id);
                api.registerApp(DataSave.wx_app_id);
                PayReq req = new PayReq();
                req.appId = DataSave.wx_app_id;
                // The positions follow the reply layout [partnerid, prepayid, noncestr,
                // timestamp]. optString returns an empty string for a missing slot, so a short
                // array still builds a request.
                req.partnerId = order.optString(0);
                req.prepayId = order.optString(1);
                req.nonceStr = order.optString(2);
                req.timeStamp = order.optString(3);
                req.packageValue = "Sign=WXPay";
                api.sendReq(req);
            } else {
                ToastMaker.showShortToast("获取支付订单失败，请稍后再试。");
            }
        }
    };

    @Override
    protected void initData() {
        super.initData();
        title_tv.setText("APP激活");
        content_tv.setText("当前书号：B" + MyApplication.m_User.m_CurBookid);
        showButton("微信支付激活", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AsyncHttpPost.getInstance(payHandler).new_wxpay(MyApplication.m_User.m_CurBookid);
            }
        });
    }
}
