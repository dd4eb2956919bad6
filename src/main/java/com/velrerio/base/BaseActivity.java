/*
 * Gives each screen a context reference, its own Volley request queue and its action bar, all set
 * in onCreate. It also provides a toast helper and one reusable loading dialog. Subclasses must
 * call super.onCreate before touching queue or actionBar, and the queue is stopped in onDestroy.
 */
package com.velrerio.base;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.widget.Toast;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;

/**
 * 所有页面的基类。子类在 onCreate 里自己调用 initUI / initData。
 */
public abstract class BaseActivity extends AppCompatActivity {

    protected Activity context;

    protected RequestQueue queue;

    protected ActionBar actionBar;

    private ProgressDialog progressDialog;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = this;
        queue = Volley.newRequestQueue(this);
        // This is null when the theme provides no action bar, so subclasses check it before use.
        actionBar = getSupportActionBar();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops the dispatcher threads that newRequestQueue started for this screen.
        queue.stop();
    }

    public void showToast(String msg) {
        Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
    }

    /**
     * 显示或关闭加载框
     */
    public void showLoading(boolean show) {
        if (show) {
            // The dialog is created on first use and then reused, so repeated calls show and hide
            // the same dialog. Hiding before any show does nothing.
            if (progressDialog == null) {
                progressDialog = new ProgressDialog(this);
                progressDialog.setMessage("加载中...");
            }
            progressDialog.show();
        } else if (progressDialog != null) {
            progressDialog.dismiss();
        }
    }

    protected abstract void initUI();

    protected abstract void initData();
}
