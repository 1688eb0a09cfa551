/*
 * Single callback reporting whether a login attempt succeeded; UserLoginPage reacts to it.
 */
package com.lorletec.gamepad.app.util;

public interface LoginListener {

    public void onResult(boolean isOk);

}
