/*
 * Carries the app's configuration: name and version, REST and XMPP server settings, a trace server
 * and account, and page URLs for sharing, terms, membership, password change, feedback and
 * exchange notes. Every value is a plain string set one at a time. Two getters build addresses
 * from these values by concatenation, so each piece must already carry any separators it needs.
 * Nothing is validated, and an unset field stays null.
 */
package com.zs.joindoor.model;

public class AppConfigInfo {
	private String AppName;
	private String AppVersion;
	private String RestfulServer;
	private String RestfuAppKey;
	private String XMPPServer;
	/**
	 * The port is kept as text, so callers that need a number must parse it themselves.
	 */
	private String XMPPort;
	private String TraceServer;
	private String TraceAccount;
	/**
	 * This is stored separately from RestfulServer, and getInterFaceAddress does not use it.
	 */
	private String RestfulServerIP;
	private String XMPPLoginPrefix;
	private String Product_shareUrl; // 折扣和特价分享的url
	private String Active_shareUrl; // 活动分享url
	private String Regist_LincenseUrl; // 注册条款
	private String Member_CardUrl; // 会员卡介绍页
	private String Modify_PwdUrl; // 修改密码
	private String FeedBackUrl; // 意见反馈
	private String exchangeUrl;// 兑换说明



	public String getExchangeUrl() {
		return exchangeUrl;
	}

	public void setExchangeUrl(String exchangeUrl) {
		this.exchangeUrl = exchangeUrl;
	}

	public String getProduct_shareUrl() {
		return Product_shareUrl;
	}

	public void setProduct_shareUrl(String product_shareUrl) {
		Product_shareUrl = product_shareUrl;
	}

	public String getActive_shareUrl() {
		return Active_shareUrl;
	}

	public void setActive_shareUrl(String active_shareUrl) {
		Active_shareUrl = active_shareUrl;
	}

	public String getRegist_LincenseUrl() {
		return Regist_LincenseUrl;
	}

	public void setRegist_LincenseUrl(String regist_LincenseUrl) {
		Regist_LincenseUrl = regist_LincenseUrl;
	}

	public String getMember_CardUrl() {
		return Member_CardUrl;
	}

	public void setMember_CardUrl(String member_CardUrl) {
		Member_CardUrl = member_CardUrl;
	}

	public String getModify_PwdUrl() {
		return Modify_PwdUrl;
	}

	public void setModify_PwdUrl(String modify_PwdUrl) {
		Modify_PwdUrl = modify_PwdUrl;
	}

	public String getFeedBackUrl() {
		return FeedBackUrl;
	}

	public void setFeedBackUrl(String feedBackUrl) {
		FeedBackUrl = feedBackUrl;
	}

	/**
	 * Joins RestfulServer and RestfuAppKey with no separator, so a server S/ and a key K give S/K.
	 * If either part is unset, Java string concatenation puts the text null in its place.
	 */
	public String getInterFaceAddress() {
		return RestfulServer + RestfuAppKey;
	}

	/**
	 * Builds TraceServer + TraceAccount + "/", so a server T/ and an account a give T/a/. Only the
	 * trailing slash is added here, and an unset part becomes the text null.
	 */
	public String getUserTraceAddress() {
		return TraceServer + TraceAccount + "/";
	}

	public String getAppName() {
		return AppName;
	}

	public void setAppName(String appName) {
		AppName = appName;
	}

	public String getAppVersion() {
		return AppVersion;
	}

	public void setAppVersion(String appVersion) {
		AppVersion = appVersion;
	}

	public String getRestfulServer() {
		return RestfulServer;
	}

	public void setRestfulServer(String restfulServer) {
		RestfulServer = restfulServer;
	}

	public String getRestfuAppKey() {
		return RestfuAppKey;
	}

	public void setRestfuAppKey(String restfuAppKey) {
		RestfuAppKey = restfuAppKey;
	}

	public String getXMPPServer() {
		return XMPPServer;
	}

	public void setXMPPServer(String xMPPServer) {
		XMPPServer = xMPPServer;
	}

	public String getXMPPort() {
		return XMPPort;
	}

	public void setXMPPort(String xMPPort) {
		XMPPort = xMPPort;
	}

	public String getTraceServer() {
		return TraceServer;
	}

	public void setTraceServer(String traceServer) {
		TraceServer = traceServer;
	}

	public String getTraceAccount() {
		return TraceAccount;
	}

	public void setTraceAccount(String traceAccount) {
		TraceAccount = traceAccount;
	}

	public String getRestfulServerIP() {
		return RestfulServerIP;
	}

	public void setRestfulServerIP(String restfulServerIP) {
		RestfulServerIP = restfulServerIP;
	}

	public String getXMPPLoginPrefix() {
		return XMPPLoginPrefix;
	}

	public void setXMPPLoginPrefix(String xMPPLoginPrefix) {
		this.XMPPLoginPrefix = xMPPLoginPrefix;
	}
}
