/*
 * Reports a payment outcome to EventBus subscribers as a pay type and an integer result code, with
 * an optional order id, sub type and originating PayEvent.
 */
package com.lorletec.gamepad.base.event;

public class PayResultEvent {
	
    private PayEvent payEvent;

	private String payType;
	private String subPayType;
	private int payResult;


	private String sys_order_id;

	/**
	 * Returns this so the id can be chained onto the constructor inside a post call, as DWBPayUtil
	 * does.
	 */
	public PayResultEvent setSys_order_id(String sys_order_id) {
		this.sys_order_id = sys_order_id;
		return this;
	}

	public void setPayType(String payType) {
		this.payType = payType;
	}

	public String getSubPayType() {
		return subPayType;
	}

	public void setSubPayType(String subPayType) {
		this.subPayType = subPayType;
	}

	public PayResultEvent(String payType, int result) {
		this.payType = payType;
		this.payResult = result;
	}

	public int getPayResult() {
		return payResult;
	}

	public String getPayType() {
		return payType;
	}

	public void setPayResult(int payResult) {
		this.payResult = payResult;
	}

    public void setPayEvent(PayEvent payEvent){
        this.payEvent = payEvent;
    }

    public PayEvent getPayEvent(){
        return payEvent;
    }
}
