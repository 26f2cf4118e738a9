/*
 * Handles the WeChat payment result and confirms it with the app's server before sending the user
 * back to LoginActivity. onCreate and onNewIntent pass intents to the SDK, which calls onResp; an
 * OK payment result shows a wait dialog, and after 2 s the current book id is queried through
 * AsyncHttpPost. The reply reaches activeHandler, which records the book as active and either
 * offers a store-rating dialog or leaves. gotoLoginActivity is the shared exit; a flag written
 * before opening the store page makes onResume take that exit when the user returns.
 */
package com.nordetor.dmczyytbkt.wxapi;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import com.nordetor.dmczyytbkt.DataSave;
import com.nordetor.dmczyytbkt.LoginActivity;
import com.nordetor.dmczyytbkt.R;
import com.nordetor.dmczyytbkt.application.MyApplication;
import com.nordetor.dmczyytbkt.http.AsyncHttpPost;
import com.nordetor.dmczyytbkt.util.SharedUtils;
import com.nordetor.dmczyytbkt.util.Transformfunc;
import com.nordetor.dmczyytbkt.view.DialogMaker;
import com.nordetor.dmczyytbkt.view.ToastMaker;
import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import org.json.JSONArray;

public class WXPayEntryActivity extends Activity implements IWXAPIEventHandler {

    private IWXAPI api;
    /**
     * Holds the wait dialog that showWaitDialog reuses; dialog2 keeps the reference the delayed
     * task dismisses.
     */
    private Dialog dialog;
    private Dialog dialog2;
    Handler activeHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg != null) {
                // For what == 107, obj is an array read by position: 0 status text, 1 isactive
                // flag, 2 title, 3 content.
                if (msg.what == 107) {
                    JSONArray allinfo = (JSONArray) msg.obj;                    
                    String info = "";
                    int isactive = 0;
                    String title="";
                    String content="";
                    if (allinfo != null) {
                        info =allinfo.optString(0, "");
                        isactive = allinfo.optInt(1, 0);
                        title = allinfo.optString(2, "");
                        content = allinfo.optString(3, "");
                        // Only the exact text "SUCCESS" counts; other statuses become "NoResult"
                        // and a null array "HasError", and both reach the failure branch below.
                        // The book status is saved before any dialog appears.
                        if(info.equals("SUCCESS")) {
                            SharedUtils.putBookStatus(WXPayEntryActivity.this, "1");
                            ToastMaker.showLongToast("已成功激活，感谢您的使用！");
                        }
                        else
                        {
                            info="NoResult";
                        }
                    } else {
                        info="HasError";
                    }  
                    if (info.equals("SUCCESS")) {
                        // The rating prompt needs isactive == 1 and both texts non-empty; with
                        // isactive 1 but empty content the user goes to login after 2000 ms.
                        if (isactive == 1 && ! TextUtils.isEmpty(title) && ! TextUtils.isEmpty(content)) {
                        	String[] btns =  {"取消", "去商店好评"};
                            DialogMaker.showCommonAlertDialog(WXPayEntryActivity.this, title, content, btns, new DialogMaker.DialogCallBack() {
    							
    							@Override
    							public void onCancelDialog(Dialog dialogInterface, Object tag) {
    								gotoLoginActivity(1000);
    							}
    							
    							@Override
    							public void onButtonClicked(Dialog dialogInterface, int which, Object tag) {
    								// Index 1 is the second label, the store-rating button; the
    								// flag set here makes onResume send the user to login after
    								// returning from the store.
    								if (which == 1) {//去商店好评
    									SharedUtils.putGoLoginActivity(WXPayEntryActivity.this, 1);
    									Transformfunc.gotoAppDetail(WXPayEntryActivity.this);
    								} else {
    									gotoLoginActivity(1000);
    								}
    							}
    						}, false, true, null);
                        } else {
                        	gotoLoginActivity(2000);
                        }
                    } else {
                        ToastMaker.showLongToast("支付出现问题，请稍后再试。");
                        gotoLoginActivity(2500);                       
                    }
                } else {
                        // Other message codes only show a toast; the activity stays open.
                        ToastMaker.showLongToast("支付返回数据出错，请稍后再试。");
                }
            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.pay_result);
        api = WXAPIFactory.createWXAPI(WXPayEntryActivity.this, DataSave.wx_app_id);

        api.handleIntent(getIntent(), this);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Stores the new intent so later getIntent calls return it rather than the launch intent.
        setIntent(intent);
        api.handleIntent(intent, this);
    }

    @Override
    public void onReq(BaseReq req) {
    }

    @Override
    public void onResp(BaseResp resp) {
        // 5: 微信支付结果
        if(resp.getType() == 5) {
            // A failed or cancelled payment closes the activity without querying the server.
            if (resp.errCode != BaseResp.ErrCode.ERR_OK)
            {
                finish();
            }
            else {

                dialog2 = showWaitDialog("支付结果确认中...", false, null);

                // After 2000 ms the wait dialog is dismissed and the order for
                // MyApplication.m_User.m_CurBookid is queried; the reply arrives in activeHandler.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (dialog2 != null && dialog2.isShowing()) {
                            dialog2.dismiss();
                        }
                        AsyncHttpPost.getInstance(activeHandler).new_wxqueryorder(MyApplication.m_User.m_CurBookid);
                    }
                }, 2000);// 2000为2.0秒
            }
        }
    }

    public Dialog showWaitDialog(final String message, boolean cancelable, Object subclass) {
        // If a dialog is already showing it is returned unchanged, so the new message and
        // cancelable values are ignored; the callbacks do nothing.
        if (dialog == null || !dialog.isShowing()) {
            dialog = DialogMaker.showCommonWaitDialog(this, message, new DialogMaker.DialogCallBack() {
                @Override
                public void onButtonClicked(Dialog dialogInterface, int which, Object tag) {
                }

                @Override
                public void onCancelDialog(Dialog dialogInterface, Object tag) {
                }
            }, cancelable, subclass);
        }

        return dialog;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reads the flag written by the store-rating button, so coming back from the store leads
        // to login after 1000 ms.
        if(SharedUtils.getGoLoginActivity(this) == 1) {
            gotoLoginActivity(1000);
        }
    }
    
    private void gotoLoginActivity(int mills) {
    	// After mills milliseconds it clears the ads value, closes all tracked activities,
    	// finishes this one and starts LoginActivity.
    	new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
            	SharedUtils.putAppAds(WXPayEntryActivity.this, "");
            	MyApplication.getInstance().finishAllActivity();
            	WXPayEntryActivity.this.finish();
        		Intent mainIntent = new Intent(WXPayEntryActivity.this.getApplicationContext(),  LoginActivity.class);
        		startActivity(mainIntent);
            }
        }, mills);
    }
}
