/*
 * Fragment counterpart of the activity base: on attach it takes the host activity as its context
 * and builds a fresh Volley queue, which is stopped on detach. The toast and loading helpers both
 * use that activity.
 */
package com.velrerio.base;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.support.v4.app.Fragment;
import android.widget.Toast;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;

/**
 * 所有 Fragment 的基类。
 */
public class BaseFragment extends Fragment {

    protected Activity context;

    protected RequestQueue queue;

    private ProgressDialog progressDialog;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The ProgressDialog in showLoading is built from this activity, and both context and
        // queue stay null until the first attach.
        this.context = getActivity();
        queue = Volley.newRequestQueue(this.context);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        queue.stop();
    }

    public void showToast(String msg) {
        Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
    }

    /**
     * 显示或关闭加载框
     */
    public void showLoading(boolean show) {
        if (show) {
            if (progressDialog == null) {
                progressDialog = new ProgressDialog(context);
                progressDialog.setMessage("加载中...");
            }
            progressDialog.show();
        } else if (progressDialog != null) {
            progressDialog.dismiss();
        }
    }
}
