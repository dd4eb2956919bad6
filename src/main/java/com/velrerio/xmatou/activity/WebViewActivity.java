/*
 * Shows a web page in a WebView, taking the title and address from the launching Intent, and lets
 * page script open a share dialog through a JavaScript bridge named "android". onCreate binds the
 * view and installs a client that keeps link navigation inside the WebView, then loads the page.
 * The bridge moves to the UI thread to build the dialog. Its two share buttons call invinte with 0
 * or 1, which passes the same title and address on to WxShareUtils. Back presses walk the page
 * history before closing.
 */
package com.velrerio.xmatou.activity;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.velrerio.base.BaseActivity;
import com.velrerio.utils.WxShareUtils;
import com.velrerio.view.BaseWebView;
import com.velrerio.xmatou.R;

public class WebViewActivity extends BaseActivity {
    private String title;
    private String url;
    private BaseWebView webView;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web);
        // initUI must run before initData, because initData calls setWebViewClient on the webView
        // that initUI looks up.
        initUI();
        initData();
        title = getIntent().getStringExtra("title");

        url = getIntent().getStringExtra("url");
        actionBar.setTitle(title);
        // The bridge is registered before loadUrl so the object is present when the first page's
        // scripts run.
        webView.addJavascriptInterface(new JSInterface(), "android");
        webView.loadUrl(url);
    }

    @Override
    protected void initUI() {
        webView = findViewById(R.id.web_view);

    }

    @Override
    protected void initData() {
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Loading the requested address in this same view and returning true keeps every
                // link inside this activity rather than handing it to another app.
                view.loadUrl(url);
                return true;
            }
        });
    }

    private final class JSInterface {

        @JavascriptInterface
        @SuppressLint("JavascriptInterface")
        public void share() {
            // 打开分享弹窗. Page scripts call this on a thread of the WebView's own, so the
            // dialog is built on the main thread.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    showShareDialog();
                }
            });
        }
    }

    private void showShareDialog() {
        Dialog dialog = new Dialog(context);
        View view = View.inflate(context, R.layout.dialog_share, null);
        dialog.setContentView(view);
        view.findViewById(R.id.tv_friends).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                invinte(0);
                dialog.dismiss();
            }
        });
        view.findViewById(R.id.tv_zone).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                invinte(1);
                dialog.dismiss();
            }
        });

        view.findViewById(R.id.tv_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.show();
    }


    @Override
    public void onBackPressed() {
        // Steps back through the page history first, and closes the screen only when there is no
        // history left.
        if (webView.canGoBack()) {
            webView.goBack();
        } else {
            finish();
        }
    }

    /**
     * type comes from the tapped dialog button (0 for tv_friends, 1 for tv_zone) and is passed
     * through unchanged. The shared link is the address from the Intent, not any page the user has
     * navigated to since.
     */
    private void invinte(int type){
        final IWXAPI iwxapi = WXAPIFactory.createWXAPI(context, "YOUR_WX_APP_ID", true);
        iwxapi.registerApp("YOUR_WX_APP_ID");

        WxShareUtils.shareZone(iwxapi, context, type, title, "找集装箱，查货车位置都在这里！！", url, R.drawable.ic_share);
    }
}
