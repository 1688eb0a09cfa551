package com.umeng.message;

/**
 * Stand-in for the Umeng push SDK's registration callback (the Umeng push service can't be reached here).
 */
public interface IUmengRegisterCallback {

    void onSuccess(String deviceToken);

    void onFailure(String s, String s1);
}
