/*
 * Holds one order from the server; it is Serializable so TransactionActivity can pass it to the
 * detail page as an intent extra.
 */
package com.lorletec.gamepad.app.page.bean;

import java.io.Serializable;
import java.math.BigDecimal;

/**
 * An order of the user (tradeOrder/getTradeOrderList). amount in fen; tradeStatus "100" 待付款,
 * "200" 取消, "300" 成功, "400" 失败, "600" 关闭; createTime in milliseconds.
 */
public class TradeOrderForUser implements Serializable {
    private String sysOrderNumber;
    private String gameName;
    /**
     * BigDecimal in fen, so 600 means 6.00 yuan.
     */
    private BigDecimal amount;
    /**
     * A status code kept as text, so it is compared with equals against strings such as "300", not
     * as a number.
     */
    private String tradeStatus;
    /**
     * A boxed Long, null when absent.
     */
    private Long createTime;
    private int hasUsedRedPacket;
    private int isUsed;

    public String getSysOrderNumber() {
        return sysOrderNumber;
    }

    public void setSysOrderNumber(String sysOrderNumber) {
        this.sysOrderNumber = sysOrderNumber;
    }

    public String getGameName() {
        return gameName;
    }

    public void setGameName(String gameName) {
        this.gameName = gameName;
    }

    public BigDecimal getAmount() {
        return amount;
    }

    public void setAmount(BigDecimal amount) {
        this.amount = amount;
    }

    public String getTradeStatus() {
        return tradeStatus;
    }

    public void setTradeStatus(String tradeStatus) {
        this.tradeStatus = tradeStatus;
    }

    public Long getCreateTime() {
        return createTime;
    }

    public void setCreateTime(Long createTime) {
        this.createTime = createTime;
    }

    public int getHasUsedRedPacket() {
        return hasUsedRedPacket;
    }

    public void setHasUsedRedPacket(int hasUsedRedPacket) {
        this.hasUsedRedPacket = hasUsedRedPacket;
    }

    public int getIsUsed() {
        return isUsed;
    }

    public void setIsUsed(int isUsed) {
        this.isUsed = isUsed;
    }
}
