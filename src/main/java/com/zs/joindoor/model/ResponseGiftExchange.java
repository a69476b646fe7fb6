package com.zs.joindoor.model;

/**
 * Reply to a gift exchange: the message to show and the transaction number.
 */
public class ResponseGiftExchange {
	private String msg;
	private String transactionId;

	public String getMsg() {
		return msg;
	}

	public void setMsg(String msg) {
		this.msg = msg;
	}

	public String getTransactionId() {
		return transactionId;
	}

	public void setTransactionId(String transactionId) {
		this.transactionId = transactionId;
	}
}
