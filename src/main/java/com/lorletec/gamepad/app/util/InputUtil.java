/*
 * Static input helper; closeKeyboard takes a Context and returns nothing.
 */
package com.lorletec.gamepad.app.util;

import android.content.Context;

public class InputUtil {
    public static void closeKeyboard(Context context){
    }

}
