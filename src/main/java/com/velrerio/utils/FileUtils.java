/*
 * Returns what follows a path's last slash, or the whole path if there is no slash.
 */
package com.velrerio.utils;

/**
 * 文件工具
 */
public class FileUtils {

    /**
     * 路径中最后一个 / 之后的文件名
     */
    public static String getFileName(String path) {
        return path.substring(path.lastIndexOf('/') + 1);
    }
}
