/*
 * Keeps the fields read from WeChat's user info reply: display name, openid, head image address
 * and unionid; a Gson parse drops any other keys.
 */
package com.velrerio.xmatou.bean;

/**
 * WeChat's user info reply.
 */
public class WeiXinInfo {
    private String nickname;
    private String openid;
    private String headimgurl;
    /**
     * Null when the reply carries no unionid.
     */
    private String unionid;

    public String getNickname() {
        return nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public String getOpenid() {
        return openid;
    }

    public void setOpenid(String openid) {
        this.openid = openid;
    }

    public String getHeadimgurl() {
        return headimgurl;
    }

    public void setHeadimgurl(String headimgurl) {
        this.headimgurl = headimgurl;
    }

    public String getUnionid() {
        return unionid;
    }

    public void setUnionid(String unionid) {
        this.unionid = unionid;
    }
}
