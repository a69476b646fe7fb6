package com.zs.joindoor.model;

/**
 * Outcome of a reply. resultCode "0" means success; any other value is an integer error code,
 * with code (an integer) and msg taken from the error_response element.
 */
public class ErrorMsgClass {
	private String resultCode;
	private String code;
	private String msg;

	public String getResultCode() {
		return resultCode;
	}

	public void setResultCode(String resultCode) {
		this.resultCode = resultCode;
	}

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public String getMsg() {
		return msg;
	}

	public void setMsg(String msg) {
		this.msg = msg;
	}
}
