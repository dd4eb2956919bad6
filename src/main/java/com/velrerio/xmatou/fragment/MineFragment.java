/*
 * Shows the user's profile screen. onViewCreated binds the views and registers this fragment as
 * the listener for each clickable row. onResume sets the logout or login label and, when a user is
 * logged in, reloads the profile. getUserInfo and sign post the stored user id through the shared
 * Volley queue, and a successful sign call re-runs getUserInfo so the credit line updates. onClick
 * dispatches by view id to other activities, the login screen, a phone call, a WeChat share dialog
 * or a WeChat mini program. Logout clears the user state and resets the header views after a
 * one-second loading delay.
 */
package com.velrerio.xmatou.fragment;

import android.app.Dialog;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.velrerio.base.BaseFragment;
import com.velrerio.utils.BaseUtils;
import com.velrerio.utils.ImageUtils;
import com.velrerio.utils.WxShareUtils;
import com.velrerio.volley.GsonRequest;
import com.velrerio.xmatou.R;
import com.velrerio.xmatou.activity.AboutActivity;
import com.velrerio.xmatou.activity.BookActivity;
import com.velrerio.xmatou.activity.CountListActivity;
import com.velrerio.xmatou.activity.GetMoneyActivity;
import com.velrerio.xmatou.activity.MyPubActivity;
import com.velrerio.xmatou.activity.UserInfoActivity;
import com.velrerio.xmatou.bean.BaseBean;
import com.velrerio.xmatou.bean.UserBean;
import com.velrerio.xmatou.utils.Interfaces;
import com.velrerio.xmatou.utils.JumpUtils;
import com.velrerio.xmatou.utils.UserUtils;
import com.tencent.mm.opensdk.modelbiz.WXLaunchMiniProgram;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.util.HashMap;
import java.util.Map;

public class MineFragment extends BaseFragment implements View.OnClickListener {

    /**
     * Each menu row declared here and on the next line registers this fragment as its click
     * listener in onViewCreated, and onClick tells the rows apart by view id.
     */
    private LinearLayout ll_about, ll_pub, ll_book, ll_user, ll_other;

    private LinearLayout ll_share, ll_cooperation, ll_count, ll_get_money, ll_auth, ll_user_top;

    private Button bt_exit;

    /**
     * Header views filled by getUserInfo and reset to logged-out defaults by the logout branch of
     * onClick. tv_sign is the tap target that leads to sign().
     */
    private TextView tv_name, tv_count, tv_sign;

    private ImageView iv_head;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_mine, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        ll_auth = (LinearLayout) view.findViewById(R.id.ll_auth);
        ll_user_top = (LinearLayout) view.findViewById(R.id.ll_user_top);

        tv_name = (TextView) view.findViewById(R.id.tv_name);
        tv_count = (TextView) view.findViewById(R.id.tv_count);
        iv_head = (ImageView) view.findViewById(R.id.iv_head);

        tv_sign = (TextView) view.findViewById(R.id.tv_sign);
        ll_count = (LinearLayout) view.findViewById(R.id.ll_count);

        tv_sign.setOnClickListener(this);
        ll_count.setOnClickListener(this);

        ll_user = (LinearLayout) view.findViewById(R.id.ll_user);
        ll_user.setOnClickListener(this);

        ll_book = (LinearLayout) view.findViewById(R.id.ll_book);
        ll_book.setOnClickListener(this);

        ll_pub = (LinearLayout) view.findViewById(R.id.ll_pub);
        ll_get_money = (LinearLayout) view.findViewById(R.id.ll_get_money);
        ll_get_money.setOnClickListener(this);

        ll_pub.setOnClickListener(this);

        ll_user_top.setOnClickListener(this);

        bt_exit = (Button) view.findViewById(R.id.bt_exit);
        bt_exit.setOnClickListener(this);

        ll_share = (LinearLayout) view.findViewById(R.id.ll_share);
        ll_share.setOnClickListener(this);
        ll_cooperation = (LinearLayout) view.findViewById(R.id.ll_cooperation);
        ll_cooperation.setOnClickListener(this);


        ll_about = (LinearLayout) view.findViewById(R.id.ll_about);
        ll_about.setOnClickListener(this);
        ll_other = (LinearLayout) view.findViewById(R.id.ll_other);
        ll_other.setOnClickListener(this);

        ll_auth.setOnClickListener(this);

    }

    @Override
    public void onResume() {
        // Runs each time the fragment resumes, so a logged-in header is fetched from the server
        // again on every return, not only on first display.
        super.onResume();
        // The button label doubles as its action: the bt_exit case in onClick checks isLogin again
        // and either logs out or opens the login screen.
        if (UserUtils.isLogin()) {
            bt_exit.setText("退出登录");
            getUserInfo();
        } else {
            bt_exit.setText("点我登录");
        }
    }

    /**
     * Posts the stored user id to USER_INFO. On code 0 with non-null data it fills the name, the
     * credit line (credit 120 gives "我的积分：120") and the round avatar, then hands the returned data
     * to UserUtils.setUserInfo. Any other code shows the server message, while a null response or
     * a network error leaves the views unchanged.
     */
    private void getUserInfo() {
        Map<String, String> map = new HashMap<>();
        map.put("user_id", UserUtils.getUserId());

        queue.add(new GsonRequest<>(Request.Method.POST, Interfaces.USER_INFO, UserBean.class, map, new Response.Listener<UserBean>() {
            @Override
            public void onResponse(UserBean response) {
                if (response != null) {
                    if (response.getCode() == 0 && response.getData() != null) {
                        tv_name.setText(response.getData().getNick_name());
                        tv_count.setText("我的积分：" + String.valueOf(response.getData().getCredit()));
                        ImageUtils.loadCircleImage(context, response.getData().getProfile_picture(), iv_head);
                        UserUtils.setUserInfo(response.getData());
                    } else {
                        showToast(response.getMessage());
                    }
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

            }
        }, context, false));
    }


    /**
     * Reached only from onClick after isLogin is true. On code 0 it toasts and calls getUserInfo
     * so the credit line shows the new total; otherwise it shows the server message.
     */
    private void sign() {
        Map<String, String> map = new HashMap<>();
        map.put("user_id", UserUtils.getUserId());
        queue.add(new GsonRequest<>(Request.Method.POST, Interfaces.SIGN, BaseBean.class, map, new Response.Listener<BaseBean>() {
            @Override
            public void onResponse(BaseBean response) {
                if (response != null) {
                    if (response.getCode() == 0) {
                        showToast("签到成功！");
                        getUserInfo();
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

    @Override
    public void onClick(View v) {
        // The profile header and the ll_user row both open UserInfoActivity, and an id without a
        // case reaches default and does nothing.
        switch (v.getId()) {
            case R.id.ll_user_top:
                JumpUtils.jumpToClassByLogin(context, UserInfoActivity.class);
                break;
            case R.id.ll_book:
                JumpUtils.jumpToClassByLogin(context, BookActivity.class);
                break;
            case R.id.ll_pub:
                JumpUtils.jumpToClassByLogin(context, MyPubActivity.class);
                break;
            case R.id.ll_user:
                JumpUtils.jumpToClassByLogin(context, UserInfoActivity.class);
                break;
            case R.id.ll_about:
                JumpUtils.jumpToClass(context, AboutActivity.class);
                break;
            case R.id.bt_exit:
                if (UserUtils.isLogin()) {
                    showLoading(true);
                    // The Handler is created inside a click callback, which runs on the UI thread,
                    // so run() updates the views on that thread one second later, with the loading
                    // indicator shown in between.
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            // Clears the stored user, then resets each header view here, because
                            // onResume only changes the button label when no one is logged in.
                            UserUtils.exit();
                            bt_exit.setText("点我登录");
                            tv_count.setText("我的积分：0");
                            tv_name.setText("点我登录");
                            iv_head.setImageResource(R.drawable.gr);
                            showLoading(false);
                        }
                    }, 1000);
                } else {
                    JumpUtils.jumpToLogin(context);
                }
                break;
            case R.id.ll_share:
                showShareDialog();
                break;
            case R.id.tv_sign:
                // Signing needs a user id, so a logged-out tap goes to the login screen instead of
                // calling sign.
                if (UserUtils.isLogin()) {
                    sign();
                } else {
                    JumpUtils.jumpToLogin(context);
                }
                break;
            case R.id.ll_count:
                JumpUtils.jumpToClassByLogin(context, CountListActivity.class);
                break;
            case R.id.ll_get_money:
                JumpUtils.jumpToClassByLogin(context, GetMoneyActivity.class);
                break;
            case R.id.ll_auth:
                JumpUtils.jumpToBrowser(context, Interfaces.LOGIN_AUTH, "用户协议");
                break;
            case R.id.ll_cooperation:
                BaseUtils.callPhone(context, "4001234567");
                break;
            case R.id.ll_other:
                jump_mini_app("pages/other/other");
                break;
            default:
                break;
        }
    }

    /**
     * Shows a dialog whose bt_jump button launches the mini program and then closes the dialog.
     */
    private void showRemind() {
        final Dialog dialog = new Dialog(context, R.style.dialog_style);
        View view = getLayoutInflater().inflate(R.layout.dialog_to_wx, null);
        dialog.setContentView(view);
        dialog.show();

        Button bt_jump = (Button) view.findViewById(R.id.bt_jump);
        bt_jump.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                jump_mini_app("");
                dialog.dismiss();
            }
        });
    }

    /**
     * Opens the given page path of the release build of the mini program inside WeChat.
     */
    private void jump_mini_app(String path) {
        // A new IWXAPI is created on each call, and unlike invinte this method does not call
        // registerApp before sendReq.
        final IWXAPI msgApi = WXAPIFactory.createWXAPI(context, "YOUR_WX_APP_ID");

        WXLaunchMiniProgram.Req req = new WXLaunchMiniProgram.Req();
        req.userName = "YOUR_MINI_PROGRAM_ORIGINAL_ID"; // 填小程序原始id
        req.path = path;
        req.miniprogramType = WXLaunchMiniProgram.Req.MINIPTOGRAM_TYPE_RELEASE;
        msgApi.sendReq(req);
    }

    /**
     * Builds a share sheet from dialog_share: tv_friends calls invinte(0) and tv_zone calls
     * invinte(1). Each of the three options dismisses the dialog, and the dialog is shown only
     * after all listeners are attached.
     */
    private void showShareDialog() {
        final Dialog dialog = new Dialog(context);
        View view = View.inflate(context, R.layout.dialog_share, null);
        dialog.setContentView(view);
        //分享好友
        TextView tv_friend = (TextView) view.findViewById(R.id.tv_friends);
        tv_friend.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                invinte(0);
                dialog.dismiss();
            }
        });


        //邀请朋友圈
        TextView tv_zone = (TextView) view.findViewById(R.id.tv_zone);
        tv_zone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                invinte(1);
                dialog.dismiss();
            }
        });

        TextView tv_cancel = (TextView) view.findViewById(R.id.tv_cancel);
        tv_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    /**
     * Registers the app id with WeChat, then passes type unchanged to WxShareUtils.shareZone along
     * with a fixed title, description, link and icon. Type is 0 from the friends option and 1 from
     * the moments option in showShareDialog.
     */
    private void invinte(int type) {
        final IWXAPI iwxapi = WXAPIFactory.createWXAPI(context, "YOUR_WX_APP_ID", true);
        iwxapi.registerApp("YOUR_WX_APP_ID");

        WxShareUtils.shareZone(iwxapi, context, type, "找集装箱就用他用他用他！",
                "找集装箱，查货车位置都在这里！！", "https://article.example/share", R.drawable.ic_share);
    }

}
