/*
 * Static e takes a log message; its body is empty.
 */
package com.lorletec.tv.sdk.util;

public class DWBLOG
{
    private static boolean DEBUG = true;

    public static void e(String msg)
    {
    }
}
