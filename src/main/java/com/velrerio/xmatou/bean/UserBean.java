/*
 * Holds one user's profile as the single Data object of a BaseBean response: names, contact
 * fields, picture and licence strings, and a set of int flags and counters. Every accessor only
 * reads or writes its own field with no validation, so values are exactly what was last set; unset
 * ints read as 0 and unset strings as null.
 */
package com.velrerio.xmatou.bean;

public class UserBean extends BaseBean {

    /**
     * Public and also reachable through getData/setData; it is null until set, so readers must
     * check it before calling any Data getter.
     */
    public Data data;

    public Data getData() {
        return data;
    }

    public void setData(Data data) {
        this.data = data;
    }

    /**
     * An inner, non-static class: building one outside a parser needs an enclosing UserBean, for
     * example user.new Data().
     */
    public class Data {
        private String nick_name;
        private int credit;
        private String profile_picture;
        private String mobile;
        private String real_name;
        private String subordinate_units;
        /**
         * is_vip, is_perfect_info, is_subscribe and today_sign are plain ints, not booleans, so
         * any int value is accepted and the calling code decides which values count as set.
         */
        private int is_vip;
        /**
         * vip_maturity_time and vip_remaining_days are stored separately; neither setter updates
         * the other, so they agree only if they were given matching values.
         */
        private int vip_maturity_time;
        private int is_perfect_info;
        private String qq;
        /**
         * role and role_txt are likewise independent: changing one leaves the other as it was.
         */
        private int role;
        /**
         * The two licence sides and business_license are kept only as strings; nothing in this
         * class parses or checks their content.
         */
        private String driver_license_front;
        private String driver_license_back;
        private String business_license;
        private int vip_remaining_days;
        private int is_subscribe;
        private int today_sign;
        private String role_txt;

        public void setNick_name(String nick_name) {
            this.nick_name = nick_name;
        }

        public String getNick_name() {
            return nick_name;
        }

        public void setCredit(int credit) {
            this.credit = credit;
        }

        public int getCredit() {
            return credit;
        }

        public void setProfile_picture(String profile_picture) {
            this.profile_picture = profile_picture;
        }

        public String getProfile_picture() {
            return profile_picture;
        }

        public void setMobile(String mobile) {
            this.mobile = mobile;
        }

        public String getMobile() {
            return mobile;
        }

        public void setReal_name(String real_name) {
            this.real_name = real_name;
        }

        public String getReal_name() {
            return real_name;
        }

        public void setSubordinate_units(String subordinate_units) {
            this.subordinate_units = subordinate_units;
        }

        public String getSubordinate_units() {
            return subordinate_units;
        }

        public void setIs_vip(int is_vip) {
            this.is_vip = is_vip;
        }

        public int getIs_vip() {
            return is_vip;
        }

        public void setVip_maturity_time(int vip_maturity_time) {
            this.vip_maturity_time = vip_maturity_time;
        }

        public int getVip_maturity_time() {
            return vip_maturity_time;
        }

        public void setIs_perfect_info(int is_perfect_info) {
            this.is_perfect_info = is_perfect_info;
        }

        public int getIs_perfect_info() {
            return is_perfect_info;
        }

        public void setQq(String qq) {
            this.qq = qq;
        }

        public String getQq() {
            return qq;
        }

        public void setRole(int role) {
            this.role = role;
        }

        public int getRole() {
            return role;
        }

        public void setDriver_license_front(String driver_license_front) {
            this.driver_license_front = driver_license_front;
        }

        public String getDriver_license_front() {
            return driver_license_front;
        }

        public void setDriver_license_back(String driver_license_back) {
            this.driver_license_back = driver_license_back;
        }

        public String getDriver_license_back() {
            return driver_license_back;
        }

        public void setBusiness_license(String business_license) {
            this.business_license = business_license;
        }

        public String getBusiness_license() {
            return business_license;
        }

        public void setVip_remaining_days(int vip_remaining_days) {
            this.vip_remaining_days = vip_remaining_days;
        }

        public int getVip_remaining_days() {
            return vip_remaining_days;
        }

        public void setIs_subscribe(int is_subscribe) {
            this.is_subscribe = is_subscribe;
        }

        public int getIs_subscribe() {
            return is_subscribe;
        }

        public void setToday_sign(int today_sign) {
            this.today_sign = today_sign;
        }

        public int getToday_sign() {
            return today_sign;
        }

        public void setRole_txt(String role_txt) {
            this.role_txt = role_txt;
        }

        public String getRole_txt() {
            return role_txt;
        }
    }
}
