/*
 * Holds one ledger row parsed from the server, with a getter and a setter for each field.
 */
package com.lorletec.gamepad.app.page.bean;

/**
 * One row of the 电玩币 ledger (dwbMoney/getDwbMoneyDetail). cost in 1/10 coin, negative when spent;
 * createTime in milliseconds.
 */
public class DwbMoneybean {
    /**
     * This is a boxed Long, so a row without a time holds null, and unboxing that null to long
     * throws.
     */
    private Long createTime;
    private String orderNumber;
    /**
     * For example, -50 is 5 coins spent, and a positive 100 is 10 coins.
     */
    private int cost;
    private String gameName;
    private String subject;

    public Long getCreateTime() {
        return createTime;
    }

    public void setCreateTime(Long createTime) {
        this.createTime = createTime;
    }

    public String getOrderNumber() {
        return orderNumber;
    }

    public void setOrderNumber(String orderNumber) {
        this.orderNumber = orderNumber;
    }

    public int getCost() {
        return cost;
    }

    public void setCost(int cost) {
        this.cost = cost;
    }

    public String getGameName() {
        return gameName;
    }

    public void setGameName(String gameName) {
        this.gameName = gameName;
    }

    public String getSubject() {
        return subject;
    }

    public void setSubject(String subject) {
        this.subject = subject;
    }
}
