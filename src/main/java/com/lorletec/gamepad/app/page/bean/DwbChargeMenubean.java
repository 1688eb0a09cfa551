/*
 * Holds one charge option from the server: its id, the amount charged and the amount delivered.
 */
package com.lorletec.gamepad.app.page.bean;

/**
 * 电玩币 charge-menu item (dwbMoney/getDwbChargeMenu). Money in 1/10 coin (= fen).
 */
public class DwbChargeMenubean {
    private int id;
    /**
     * Both money fields use the unit given in the class comment, so a value of 100 is 10 coins.
     */
    private int chargeMoney;
    private int deliverMoney;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getChargeMoney() {
        return chargeMoney;
    }

    public void setChargeMoney(int chargeMoney) {
        this.chargeMoney = chargeMoney;
    }

    public int getDeliverMoney() {
        return deliverMoney;
    }

    public void setDeliverMoney(int deliverMoney) {
        this.deliverMoney = deliverMoney;
    }
}
