/*
 * Declares the name of a custom permission as a string constant.
 */
package com.velrerio.xmatou;

/**
 * 自定义所需权限
 */
public final class Manifest {
    public static final class permission {
        public static final String JPUSH_MESSAGE = "com.velrerio.xmatou.permission.JPUSH_MESSAGE";
    }
}
