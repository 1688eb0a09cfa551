/*
 * Holds one order's fields as public mutable values, with no logic or validation.
 */
package com.lorletec.gamepad.sdk.core;

public class Product {
    public String orderId;
    public String productName;
    public int productCount;
    public int money;
    public String custom;

    public int returnCode;
    public String msg;

    public String callback;
    public int unitPrice;
}
