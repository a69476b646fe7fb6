/*
 * Holds a member's profile and session values as Strings, one setter and getter per field, with no
 * checks. LoginActivity fills one from the parsed login reply, rejects it when id is null or "-1",
 * sets regWay, stores it in GlobalApp.member and, when the remember box is ticked, asks GlobalApp
 * to save it.
 */
package com.zs.joindoor.model;

/**
 * A member or, with id "-1", a visitor. All values are text; Preferences stores them one by one.
 */
public class Member {
	/**
	 * access_Token, client_secret and secret_token are kept as plain strings exactly as set;
	 * nothing here clears or masks them.
	 */
	private String access_Token;
	private String age;
	private String availableScore;
	private String cardNumber;
	private String categories;
	private String categoryIds;
	private String client_secret;
	private String dayOfBirth;
	private String homeAddress;
	/**
	 * A null id or "-1" makes LoginActivity treat the reply as a failed login, so such a member
	 * never reaches GlobalApp.member through that path.
	 */
	private String id;
	private String idNumber;
	private String isNew;
	private String mobile;
	private String msg;
	private String myBrandFollow;
	private String myComment;
	private String nickName;
	private String openId;
	/**
	 * The password is held as plain text, exactly as set, for as long as this object lives.
	 */
	private String password;
	/**
	 * LoginActivity writes "0" here after a successful mobile-number login, overwriting whatever
	 * the parsed reply held.
	 */
	private String regWay;
	private String secret_token;
	private String sex;
	/**
	 * Kept as received text; nothing here turns it into a time value.
	 */
	private String timestamp;
	private String username;
	private String vid;

	public String getAccess_Token() {
		return access_Token;
	}

	public void setAccess_Token(String access_Token) {
		this.access_Token = access_Token;
	}

	public String getAge() {
		return age;
	}

	public void setAge(String age) {
		this.age = age;
	}

	/**
	 * The score is text; parse it before any arithmetic, since in Java "10" + "5" gives "105", not
	 * 15.
	 */
	public String getAvailableScore() {
		return availableScore;
	}

	public void setAvailableScore(String availableScore) {
		this.availableScore = availableScore;
	}

	public String getCardNumber() {
		return cardNumber;
	}

	public void setCardNumber(String cardNumber) {
		this.cardNumber = cardNumber;
	}

	public String getCategories() {
		return categories;
	}

	public void setCategories(String categories) {
		this.categories = categories;
	}

	public String getCategoryIds() {
		return categoryIds;
	}

	public void setCategoryIds(String categoryIds) {
		this.categoryIds = categoryIds;
	}

	public String getClient_secret() {
		return client_secret;
	}

	public void setClient_secret(String client_secret) {
		this.client_secret = client_secret;
	}

	public String getDayOfBirth() {
		return dayOfBirth;
	}

	public void setDayOfBirth(String dayOfBirth) {
		this.dayOfBirth = dayOfBirth;
	}

	public String getHomeAddress() {
		return homeAddress;
	}

	public void setHomeAddress(String homeAddress) {
		this.homeAddress = homeAddress;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getIdNumber() {
		return idNumber;
	}

	public void setIdNumber(String idNumber) {
		this.idNumber = idNumber;
	}

	public String getIsNew() {
		return isNew;
	}

	public void setIsNew(String isNew) {
		this.isNew = isNew;
	}

	public String getMobile() {
		return mobile;
	}

	public void setMobile(String mobile) {
		this.mobile = mobile;
	}

	public String getMsg() {
		return msg;
	}

	public void setMsg(String msg) {
		this.msg = msg;
	}

	public String getMyBrandFollow() {
		return myBrandFollow;
	}

	public void setMyBrandFollow(String myBrandFollow) {
		this.myBrandFollow = myBrandFollow;
	}

	public String getMyComment() {
		return myComment;
	}

	public void setMyComment(String myComment) {
		this.myComment = myComment;
	}

	public String getNickName() {
		return nickName;
	}

	public void setNickName(String nickName) {
		this.nickName = nickName;
	}

	public String getOpenId() {
		return openId;
	}

	public void setOpenId(String openId) {
		this.openId = openId;
	}

	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public String getRegWay() {
		return regWay;
	}

	public void setRegWay(String regWay) {
		this.regWay = regWay;
	}

	public String getSecret_token() {
		return secret_token;
	}

	public void setSecret_token(String secret_token) {
		this.secret_token = secret_token;
	}

	public String getSex() {
		return sex;
	}

	public void setSex(String sex) {
		this.sex = sex;
	}

	public String getTimestamp() {
		return timestamp;
	}

	public void setTimestamp(String timestamp) {
		this.timestamp = timestamp;
	}

	public String getUsername() {
		return username;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	public String getVid() {
		return vid;
	}

	public void setVid(String vid) {
		this.vid = vid;
	}
}
