/*
 * Holds a parsed topic-list reply: the outer bean carries a Data object, whose own data field is
 * the list of Item rows, so callers reach the rows through getData().getData(). Each Item is one
 * post with its author's name and picture, creation time, text, like and comment counts, and a
 * list of image strings. The classes only store what a parser or caller sets; nothing here checks
 * or fills in values.
 */
package com.velrerio.xmatou.bean;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * 话题列表
 */
public class TopicBean extends BaseBean {
    /**
     * Public as well as exposed by its getter and setter; null until a reply is parsed into it or
     * a caller sets it.
     */
    public Data data;

    public Data getData() {
        return data;
    }

    public void setData(Data data) {
        this.data = data;
    }

    public class Data {
        /**
         * When the reply has no list under this key, a Gson parse leaves this null rather than
         * empty, so check it before iterating.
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
     * Serializable so that a row can travel to TopicDetailActicity in an intent. Gson makes items
     * without an enclosing TopicBean, so only the item's own fields are written.
     */
    public class Item implements Serializable {
        private String id;
        private String nick_name;
        private String create_time;
        private String moments_content;
        /**
         * The counts are primitives, so a missing value reads as 0, not null.
         */
        private int thumb_up_num;
        private int comment_num;
        private String profile_picture;
        /**
         * Null when the post has no image list; otherwise one string per picture, in the order the
         * reply gives.
         */
        private ArrayList<String> img;

        public String getId() {
            return id;
        }

        public void setId(String id) {
            this.id = id;
        }

        public String getNick_name() {
            return nick_name;
        }

        public void setNick_name(String nick_name) {
            this.nick_name = nick_name;
        }

        public String getCreate_time() {
            return create_time;
        }

        public void setCreate_time(String create_time) {
            this.create_time = create_time;
        }

        public String getMoments_content() {
            return moments_content;
        }

        public void setMoments_content(String moments_content) {
            this.moments_content = moments_content;
        }

        public int getThumb_up_num() {
            return thumb_up_num;
        }

        public void setThumb_up_num(int thumb_up_num) {
            this.thumb_up_num = thumb_up_num;
        }

        public int getComment_num() {
            return comment_num;
        }

        public void setComment_num(int comment_num) {
            this.comment_num = comment_num;
        }

        public String getProfile_picture() {
            return profile_picture;
        }

        public void setProfile_picture(String profile_picture) {
            this.profile_picture = profile_picture;
        }

        public ArrayList<String> getImg() {
            return img;
        }

        public void setImg(ArrayList<String> img) {
            this.img = img;
        }
    }
}
