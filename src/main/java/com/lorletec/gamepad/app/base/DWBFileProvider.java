/*
 * FileProvider subclass that exposes its own fully qualified class name as a constant.
 */
package com.lorletec.gamepad.app.base;

import android.support.v4.content.FileProvider;

public class DWBFileProvider extends FileProvider{
    public static final String DWB_FileProvider ="com.lorletec.gamepad.app.base.DWBFileProvider";
}
