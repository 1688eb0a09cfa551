package com.xiaomi.gamecenter.sdk.entry;

/**
 * Stand-in for the Xiaomi game centre SDK's purchase info (no Xiaomi service is here): takes the order fields,
 * which nothing reads, since the stand-in's miUniPay answers unpaid whatever the order.
 */
public class MiBuyInfo {

    public void setCpOrderId(String cpOrderId) {
    }

    public void setCpUserInfo(String cpUserInfo) {
    }

    public void setAmount(int amount) {
    }
}
