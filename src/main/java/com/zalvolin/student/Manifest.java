/*
 * Declares the app's custom JPush message permission name as a string constant.
 */
package com.zalvolin.student;

public final class Manifest {
    public static final class permission {
        public static final String JPUSH_MESSAGE = "com.zalvolin.student.permission.JPUSH_MESSAGE";
    }
}
