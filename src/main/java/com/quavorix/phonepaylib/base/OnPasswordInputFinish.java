/*
 * Single-method callback, inputFinish, taking no arguments and returning nothing.
 */
package com.quavorix.phonepaylib.base;

public interface OnPasswordInputFinish {
    void inputFinish();
}
