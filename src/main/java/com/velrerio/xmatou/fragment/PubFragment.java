/*
 * Lets a logged-in user post a short text. The button handler checks login, non-empty text, a
 * required keyword and a phone number, then pub sends the text by GET through the shared Volley
 * queue. After a successful post the input is cleared and showRemind may offer a dialog that opens
 * MyPubActivity. The "showRemind" preference keeps that dialog coming back until the user has
 * followed its button once.
 */
package com.velrerio.xmatou.fragment;

import android.app.Dialog;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.velrerio.base.BaseFragment;
import com.velrerio.utils.BaseUtils;
import com.velrerio.view.EditTextWithDelete;
import com.velrerio.volley.GsonRequest;
import com.velrerio.xmatou.R;
import com.velrerio.xmatou.activity.MyPubActivity;
import com.velrerio.xmatou.bean.BaseBean;
import com.velrerio.xmatou.utils.Interfaces;
import com.velrerio.xmatou.utils.JumpUtils;
import com.velrerio.xmatou.utils.SharedPreferencesUtils;
import com.velrerio.xmatou.utils.UserUtils;

public class PubFragment extends BaseFragment {

    private EditTextWithDelete et_des;
    private Button bt_pub;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_fast_pub, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        et_des = (EditTextWithDelete) view.findViewById(R.id.et_des);
        bt_pub = (Button) view.findViewById(R.id.bt_pub);

        bt_pub.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Checks run in order and stop at the first failure: login, then empty text, then
                // the keyword, then the phone number. So text with a phone number but neither 寻
                // nor 派 gets the keyword toast, never the phone one.
                if (UserUtils.isLogin()) {
                    String des = et_des.getText().toString();
                    if (TextUtils.isEmpty(des)) {
                        showToast("请填写内容在发布！");
                        return;
                    }
                    if (des.contains("寻") || des.contains("派")) {
                        if (BaseUtils.hadTelnum(des)) {
                            pub(des);
                        } else {
                            showToast("请填写手机号码！");
                        }
                    } else {
                        showToast("请至少包含寻或者派");
                    }

                } else {
                    JumpUtils.jumpToLogin(context);
                }
            }
        });
    }

    /**
     * The whole request travels in the URL, which is why the params map is null. user_id is
     * appended after the encoded text as a second query parameter.
     */
    private void pub(String des) {
        // the text goes into the query string, so it is encoded
        queue.add(new GsonRequest<>(Request.Method.GET, Interfaces.FAST_PUB + Uri.encode(des) + "&user_id=" + UserUtils.getUserId(), BaseBean.class, null, new Response.Listener<BaseBean>() {
            @Override
            public void onResponse(BaseBean response) {
                if (response != null) {
                    if (response.getCode() == 0) {
                        showToast("发布成功，等待联系您!");
                        // The preference defaults to true, so the reminder follows every
                        // successful post until showRemind stores false.
                        if ((boolean) SharedPreferencesUtils.get("showRemind", true)) {
                            showRemind();
                        }
                        et_des.setText("");
                    } else {
                        showToast(response.getMessage());
                    }
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
            }
        }, context, true));
    }

    /**
     * Only a tap on bt_jump stores false; if the dialog is closed without that tap, the reminder
     * shows again after the next post.
     */
    private void showRemind() {
        final Dialog dialog = new Dialog(context, R.style.dialog_style);
        View view = getLayoutInflater().inflate(R.layout.dialog_to_pub, null);
        dialog.setContentView(view);
        dialog.show();

        Button bt_jump = (Button) view.findViewById(R.id.bt_jump);
        bt_jump.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                JumpUtils.jumpToClass(context, MyPubActivity.class);
                dialog.dismiss();
                SharedPreferencesUtils.set("showRemind", false);
            }
        });
    }

}
