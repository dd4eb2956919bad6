/*
 * Posts a comment on a moment whose id arrives as the "id" intent extra. The button handler
 * refuses empty text and then calls pub, which sends the user id, moment id and text through the
 * Volley queue. A reply code of 0 clears the field and closes the screen.
 */
package com.velrerio.xmatou.activity;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.velrerio.base.BaseActivity;
import com.velrerio.view.EditTextWithDelete;
import com.velrerio.volley.GsonRequest;
import com.velrerio.xmatou.R;
import com.velrerio.xmatou.bean.BaseBean;
import com.velrerio.xmatou.utils.Interfaces;
import com.velrerio.xmatou.utils.UserUtils;

import java.util.HashMap;
import java.util.Map;

public class TopicCommentPubActivity extends BaseActivity {

    private EditTextWithDelete et_des;

    private Button bt_pub;

    /**
     * Moment id copied from the intent in initData. It is null if the caller passed no "id" extra.
     */
    private String id;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_comment_pub);
        initUI();
        initData();
    }

    @Override
    protected void initUI() {
        et_des = (EditTextWithDelete) findViewById(R.id.et_des);
        bt_pub = (Button) findViewById(R.id.bt_pub);

        bt_pub.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(TextUtils.isEmpty(et_des.getText().toString())){
                    showToast("请填写评论内容！");
                    return;
                }
                pub();
            }
        });
    }

    @Override
    protected void initData() {
        id=getIntent().getStringExtra("id");
    }

    private void pub(){
        Map<String, String> map = new HashMap<>();
        map.put("user_id", UserUtils.getUserId());
        map.put("moments_id", id);
        map.put("comment_content", et_des.getText().toString());

        // A non-zero code shows the server's message, a null response shows nothing, and a Volley
        // error shows a generic server-error toast. In none of these cases is the text cleared.
        GsonRequest<BaseBean> gsonRequest = new GsonRequest<BaseBean>(
                Request.Method.POST, Interfaces.PUBTOPICCOMMENT, BaseBean.class, map,
                new Response.Listener<BaseBean>() {
                    @Override
                    public void onResponse(BaseBean response) {
                        if (response != null && response.getCode() == 0) {
                            showToast("发布成功!");
                            et_des.setText("");
                            finish();
                        } else if (response != null) {
                            showToast(response.getMessage());
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                showToast("服务器异常，稍后再试！");
            }
        }, context, true);
        queue.add(gsonRequest);
    }
}
