/*
 * Holds the app's custom permission name used for JPush messages.
 */
package com.solvito.wantiku;

public final class Manifest { 
    public static final class permission { 
        public static final java.lang.String JPUSH_MESSAGE="com.solvito.shuiwu.permission.JPUSH_MESSAGE";
    } 
}
