/*
 * Holds app-wide values: a debug switch, zero-based integer codes for REST call methods and for
 * content classes, and an intent action string.
 */
package com.pelsavel.demo;

public class Constants {
    /**
     * Not final, so any code can change it while the app runs.
     */
    public static boolean DEBUG = true;

    public static final int REST_CALL_POST_METHOD = 0;
    public static final int REST_CALL_GET_METHOD = 1;

    public static final int ROUTE_CLASS = 0;
    public static final int SCENIC_COMMENT_CLASS = 1;
    public static final int SCENIC_SPOT_CLASS = 2;
    public static final int USER_COMMENT_CLASS = 3;
    public static final int USER_INFO_CLASS = 4;
    public static final int ADVERTISEMENT_CLASS = 5;
    public static final int NONE_CLASS = 6;

    public static final String CALL_LINE_ACTION = "com.scenic_helper.demo.CALL_LINE_ACTION";

}
