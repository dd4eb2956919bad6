/*
 * Holds a parsed comment-list reply for one topic: the outer bean's Data wraps the list of Item
 * comments, reached through getData().getData(), and each Item keeps the commenter's name and
 * picture, the comment text and its creation time.
 */
package com.velrerio.xmatou.bean;

import java.util.ArrayList;

/**
 * 话题评论列表
 */
public class TopicCommentBean extends BaseBean {
    public Data data;

    public Data getData() {
        return data;
    }

    public void setData(Data data) {
        this.data = data;
    }

    public class Data {
        /**
         * Null when the reply carries no list, so check it before iterating.
         */
        private ArrayList<Item> data;

        public ArrayList<Item> getData() {
            return data;
        }

        public void setData(ArrayList<Item> data) {
            this.data = data;
        }
    }

    /**
     * Unlike a topic row, a comment is not Serializable, so it cannot be put into an intent extra
     * as it stands.
     */
    public class Item {
        private String create_time;
        private String nick_name;
        private String comment_content;
        private String profile_picture;

        public String getCreate_time() {
            return create_time;
        }

        public void setCreate_time(String create_time) {
            this.create_time = create_time;
        }

        public String getNick_name() {
            return nick_name;
        }

        public void setNick_name(String nick_name) {
            this.nick_name = nick_name;
        }

        public String getComment_content() {
            return comment_content;
        }

        public void setComment_content(String comment_content) {
            this.comment_content = comment_content;
        }

        public String getProfile_picture() {
            return profile_picture;
        }

        public void setProfile_picture(String profile_picture) {
            this.profile_picture = profile_picture;
        }
    }
}
