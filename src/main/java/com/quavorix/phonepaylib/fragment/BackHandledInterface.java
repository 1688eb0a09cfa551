/*
 * Lets a fragment register itself with its host activity to receive back presses first.
 */
package com.quavorix.phonepaylib.fragment;

public interface BackHandledInterface {
    public void setSelectedFragment(BackHandledFragment selectedFragment);
}
