/*
 * Receives WeChat's callback intent, hands it to the SDK with this activity as the handler, and
 * closes right after each request or response. A successful sign-in response leaves its code under
 * weixinCode in preferences.
 */
package com.velrerio.xmatou.wxapi;

import android.app.Activity;
import android.os.Bundle;

import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.velrerio.xmatou.utils.SharedPreferencesUtils;

/**
 * 微信回调：登录成功时保存 code，LoginActivity.onResume 取走它。
 */
public class WXEntryActivity extends Activity implements IWXAPIEventHandler {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        WXAPIFactory.createWXAPI(this, "YOUR_WX_APP_ID", false).handleIntent(getIntent(), this);
    }

    @Override
    public void onReq(BaseReq baseReq) {
        finish();
    }

    @Override
    public void onResp(BaseResp baseResp) {
        // Failed, cancelled or non-auth responses store nothing, so any code saved earlier stays
        // as it was.
        if (baseResp instanceof SendAuth.Resp && baseResp.errCode == BaseResp.ErrCode.ERR_OK) {
            SharedPreferencesUtils.set("weixinCode", ((SendAuth.Resp) baseResp).code);
        }
        finish();
    }
}
