/*
 * Holds two shared static strings; the receiver sets StrPushStyle to "push".
 */
package com.velrelor.push;

public class PushUtil {
    public static String StrPushStyle = null;
    public static String StrPushLogin = "";
}
