/*
 * Converts XML response strings into model objects, with one method per kind of response. The
 * constructor builds a single SAX parser: namespace-aware, with external entity features turned
 * off when the implementation accepts them. Every method reuses that parser, but each creates a
 * fresh handler, feeds it the string's UTF-8 bytes, and then reads the finished object from the
 * handler. Errors are caught and printed, so callers get a default value instead of an exception.
 * The JAXP parser is not guaranteed to behave correctly when two threads use it at once, so calls
 * on one instance should not overlap.
 */
package com.zs.joindoor.common;

import com.zs.joindoor.XmlHandle.ActiveDetailHandler;
import com.zs.joindoor.XmlHandle.ActiveProductsHandler;
import com.zs.joindoor.XmlHandle.ApplyMemberCardHandler;
import com.zs.joindoor.XmlHandle.BaiduGeocoderSearchHandler;
import com.zs.joindoor.XmlHandle.BindMemberCardHandler;
import com.zs.joindoor.XmlHandle.ErrorMsgHandler;
import com.zs.joindoor.XmlHandle.GetActiveListHandler;
import com.zs.joindoor.XmlHandle.GetCategoryHandler;
import com.zs.joindoor.XmlHandle.GetDMProductsListHandler;
import com.zs.joindoor.XmlHandle.GetMemProductListHandler;
import com.zs.joindoor.XmlHandle.GetMemberCountHandler;
import com.zs.joindoor.XmlHandle.GetMemberInfoHandler;
import com.zs.joindoor.XmlHandle.GetNewContentHandler;
import com.zs.joindoor.XmlHandle.GetProductDetailHandler;
import com.zs.joindoor.XmlHandle.GetSPProductsListHandler;
import com.zs.joindoor.XmlHandle.GetStoreListHandler;
import com.zs.joindoor.XmlHandle.GetVisitorStoreListHandler;
import com.zs.joindoor.XmlHandle.GiftExchangeHandler;
import com.zs.joindoor.XmlHandle.GiftsHandler;
import com.zs.joindoor.XmlHandle.IsLikeHandler;
import com.zs.joindoor.XmlHandle.LikeMarkHandler;
import com.zs.joindoor.XmlHandle.MemberHandler;
import com.zs.joindoor.XmlHandle.PointsIntervalHandler;
import com.zs.joindoor.XmlHandle.QQUserInfoHandler;
import com.zs.joindoor.XmlHandle.UpdateVisitorGeoInfoHandler;
import com.zs.joindoor.XmlHandle.UpdateVisitorStoresHandler;
import com.zs.joindoor.XmlHandle.VersionInfoHandler;
import com.zs.joindoor.XmlHandle.VisitorInfoHandler;
import com.zs.joindoor.XmlHandle.XMPPHandler;
import com.zs.joindoor.model.Active;
import com.zs.joindoor.model.ActiveList;
import com.zs.joindoor.model.ActiveProductsList;
import com.zs.joindoor.model.BaiduGeoInfo;
import com.zs.joindoor.model.Category;
import com.zs.joindoor.model.DMProductsList;
import com.zs.joindoor.model.ErrorMsgClass;
import com.zs.joindoor.model.IsLike;
import com.zs.joindoor.model.LikeMark;
import com.zs.joindoor.model.MemProductList;
import com.zs.joindoor.model.Member;
import com.zs.joindoor.model.MemberCount;
import com.zs.joindoor.model.NewContent;
import com.zs.joindoor.model.ProductDetai;
import com.zs.joindoor.model.QQUserInfo;
import com.zs.joindoor.model.ResponseGetGifts;
import com.zs.joindoor.model.ResponseGiftExchange;
import com.zs.joindoor.model.ResponsePointsInterval;
import com.zs.joindoor.model.SPProductsList;
import com.zs.joindoor.model.StoreList;
import com.zs.joindoor.model.VersionInfo;
import com.zs.joindoor.model.VisitorInfo;
import com.zs.joindoor.model.XMPPMessage;

import java.io.ByteArrayInputStream;
import java.util.ArrayList;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

public class HWDSAXParser {
	/**
	 * The factory picks its SAX implementation through the standard JAXP lookup. Its settings must
	 * be fixed before newSAXParser runs, because the parser captures them when it is created.
	 */
	private final SAXParserFactory factory = SAXParserFactory.newInstance();
	/**
	 * Assigned once, in the constructor. After that every parse method shares it; each call to
	 * parse resets it, so calls must run one at a time.
	 */
	private SAXParser parser;

	public HWDSAXParser() {
		try {
			// Disable external entity resolution where the parser supports it
			try {
				// setFeature throws when the implementation does not recognise or support a
				// feature. The inner catch swallows that, so parser creation still goes ahead and
				// entities are handled however that implementation defaults.
				factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
				factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			} catch (Exception ignored) {
			}
			// With namespace awareness on, SAX callbacks also receive the namespace URI and local
			// name alongside the qualified name. Handlers may match on either.
			factory.setNamespaceAware(true);
			parser = factory.newSAXParser();
		} catch (Exception e) {
			System.out.println("error in initializing XML Parser..");
			// Wrapping the failure makes construction itself fail. This prevents an object whose
			// parser field is null from being handed out.
			throw new RuntimeException(e);
		}
	}

	/**
	 * Parse Error Msg
	 * @param xml
	 * @return ErrorMsgClass
	 */
	public ErrorMsgClass getErrorObject(String xml) {
		// Unlike most methods here, this one starts with a new empty object rather than null. A
		// failed parse therefore still returns a usable ErrorMsgClass.
		ErrorMsgClass errMsg = new ErrorMsgClass();
		try {
			ErrorMsgHandler handler = new ErrorMsgHandler();
			// Logs the raw input before parsing. A null argument prints "xml:null", and then
			// getBytes throws a NullPointerException that the catch below absorbs.
			System.out.println("xml:" + xml);
			// getBytes("UTF-8") declares UnsupportedEncodingException, but UTF-8 is a charset
			// every Java platform must provide. Without an XML declaration, the parser also
			// assumes UTF-8, so the two agree.
			parser.parse(new ByteArrayInputStream(xml.getBytes("UTF-8")),
					handler);
			// The handler builds its result during the parse callbacks, so it is only read after
			// parse returns normally. An exception skips this line.
			errMsg = handler.getErrMsg();
		} catch (Exception e) {
			e.printStackTrace();
			System.out.println("parsing exception at los part");
			System.out.println(e.getMessage());
		}
		// If the parse fails partway, whatever the handler collected is discarded, and the empty
		// object from the first line is returned.
		return errMsg;
	}

	/**
	 * Parse App Version Info
	 * @param xml
	 * @return VersionInfo
	 */
	public VersionInfo parseVersionInfo(String xml){
		// Null is the failure result here. It is also what callers get for a null or malformed
		// string, because both throw inside the try.
		VersionInfo versionInfo = null;
		try {
			VersionInfoHandler versionInfoHandler = new VersionInfoHandler();
			parser.parse(new ByteArrayInputStream(xml.getBytes("UTF-8")), versionInfoHandler);
			versionInfo = versionInfoHandler.getVersionInfo();
		} catch (Exception e) {
			e.printStackTrace();
			System.out.println("Parsing exception at ADHandler part");
		}
		return versionInfo;
	}
	/**
	 * 获取新内容提示信息
	 * 
	 * @param xml
	 * @return
	 */
	public NewContent parseNewContent(String xml) {
		// Same pattern as the other single-object parsers: null unless the parse completes and the
		// handler supplies a value.
		NewContent newContent = null;
		try {
			GetNewContentHandler newContentHandler = new GetNewContentHandler();
			parser.parse(new ByteArrayInputStream(xml.getBytes("UTF-8")),
					newContentHandler);
			newContent = newContentHandler.getNewContent();
		} catch (Exception e) {
			e.printStackTrace();
			System.out.println("Parsing exception at ADHandler part");
		}
		return newContent;
	}

	/**
	 * 获取店铺信息
	 * @param xml
	 * @return
	 */
	public StoreList parseGetStoreList(String xml)
	{
		// Stays null on failure. parseGetVisitorStoreLists returns the same StoreList type through
		// a different handler.
		StoreList storeList=null;
		try {
			GetStoreListHandler handler = new GetStoreListHandler();
			parser.parse(new ByteArrayInputStream(xml.getBytes("UTF-8")), handler);
			storeList = handler.getStoreList();
		} catch (Exception e) {
			e.printStackTrace();
			System.out.println("Parsing exception at ADHandler part");
		}
		return storeList;
	}

	/**
	 * 获取促销信息
	 * @param xml
	 * @return
	 */
	public ActiveList parseGetActiveList(String xml)
	{
		// Null unless the whole document parses; partial lists built by the handler are never
		// returned.
		ActiveList activeList=null;
		try {
			GetActiveListHandler handler = new GetActiveListHandler();
			parser.parse(new ByteArrayInputStream(xml.getBytes("UTF-8")), handler);
			activeList = handler.getActiveList();
		} catch (Exception e) {
			e.printStackTrace();
			System.out.println("Parsing exception at ADHandler part");
		}
		return activeList;
	}

	/**
	 * Parses the detail response for a single Active rather than a list. It follows the same
	 * create-handler, parse, read sequence.
	 */
	public Active parseGetActiveDetail(String xml)
	{
		Active active=null;
		try {
			ActiveDetailHandler handler = new ActiveDetailHandler();
			parser.parse(new ByteArrayInputStream(xml.getBytes("UTF-8")), handler);
			active = handler.getActiveDetail();
		} catch (Exception e) {
			e.printStackTrace();
			System.out.println("Parsing exception at ADHandler part");
		}
		return active;
	}

	/**
	 * 获取促销商品列表
	 * @param xml
	 * @return
	 */
	public ActiveProductsList parseActiveProductsList(String xml)
	{
		// Null on any exception, including a null argument.
		ActiveProductsList activeProductsList =null;
		try {
			ActiveProductsHandler handler = new ActiveProductsHandler();
			parser.parse(new ByteArrayInputStream(xml.getBytes("UTF-8")), handler);
			activeProductsList = handler.getActiveProductsList();
		} catch (Exception e) {
			e.printStackTrace();
			System.out.println("Parsing exception at ADHandler part");
		}
		return activeProductsList;
	}
	/**
	 * Follows the same steps as parseActiveProductsList, but uses the DM products handler and
	 * returns its list type.
	 */
	public DMProductsList parseGetDMProductsList(String xml)
	{
		DMProductsList dmProductsList =null;
		try {
			GetDMProductsListHandler handler = new GetDMProductsListHandler();
			parser.parse(new ByteArrayInputStream(xml.getBytes("UTF-8")), handler);
			dmProductsList = handler.getDMProductsList();
		} catch (Exception e) {
			e.printStackTrace();
			System.out.println("Parsing exception at ADHandler part");
		}
		return dmProductsList;
	}
	/**
	 * 获取会员商品返回信息
	 * @param xml
	 * @return
	 */
	public MemProductList parseGetMemProductsList(String xml)
	{
		// The handler is created inside the try, so nothing carries over from an earlier call.
		MemProductList memProductList =null;
		try {
			GetMemProductListHandler handler = new GetMemProductListHandler();
			parser.parse(new ByteArrayInputStream(xml.getBytes("UTF-8")), handler);
			memProductList = handler.getMemProductsList();
		} catch (Exception e) {
			e.printStackTrace();
			System.out.println("Parsing exception at ADHandler part");
		}
		return memProductList;
	}
	/**
	 * 获取专柜商品返回信息
	 * @param xml
	 * @return
	 */
	public SPProductsList parseGetSPProductsList(String xml)
	{
		// Null default; replaced only after parse returns normally.
		SPProductsList spProductsList =null;
		try {
			GetSPProductsListHandler handler = new GetSPProductsListHandler();
			parser.parse(new ByteArrayInputStream(xml.getBytes("UTF-8")), handler);
			spProductsList = handler.getSPProductsList();
		} catch (Exception e) {
			e.printStackTrace();
			System.out.println("Parsing exception at ADHandler part");
		}
		return spProductsList;
	}
	/**
	 * 专柜商品详情
	 * @param xml
	 * @return
	 */
	public ProductDetai parseGetProductDetai(String xml)
	{
		// Returns the handler's ProductDetai object, or null if parsing throws.
		ProductDetai productDetai=null;
		try {
			GetProductDetailHandler productDetailHandler = new GetProductDetailHandler();
			parser.parse(new ByteArrayInputStream(xml.getBytes("UTF-8")), productDetailHandler);
			productDetai = productDetailHandler.getProductDetai();
		} catch (Exception e) {
			e.printStackTrace();
			System.out.println("Parsing exception at ADHandler part");
		}
		return productDetai;
	}
	/**
	 * 获取LikeMark信息
	 * @param xml
	 * @return
	 */
	public LikeMark GetCountOfLike(String xml)
	{
		// Reads the LikeMark object from its handler; null on failure.
		LikeMark likeMark=null;
		try {
			LikeMarkHandler likeMarkHandler = new LikeMarkHandler();
			parser.parse(new ByteArrayInputStream(xml.getBytes("UTF-8")), likeMarkHandler);
			likeMark = likeMarkHandler.getLikeMark();
		} catch (Exception e) {
			e.printStackTrace();
			System.out.println("Parsing exception at ADHandler part");
		}
		return likeMark;
	}
	/**
	 * 获取IsLike信息
	 * @param xml
	 * @return
	 */
	public IsLike GetIsLike(String xml)
	{
		// Null on failure, so callers must check before reading the IsLike result.
		IsLike isLike=null;
		try {
			IsLikeHandler isLikeHandler = new IsLikeHandler();
			parser.parse(new ByteArrayInputStream(xml.getBytes("UTF-8")), isLikeHandler);
			isLike = isLikeHandler.getIsLike();
		} catch (Exception e) {
			e.printStackTrace();
			System.out.println("Parsing exception at ADHandler part");
		}
		return isLike;
	}
	/**
	 * Parse Categorys
	 * @param xml
	 * @return
	 */
	public ArrayList<Category> parseCategoryResult(String xml) {
		// Starts as an empty list, so a failed parse returns an empty list rather than null. A
		// successful parse replaces it with the handler's list.
		ArrayList<Category> list = new ArrayList<Category>();
		 
		try {
			GetCategoryHandler categoryHandler = new GetCategoryHandler();
			parser.parse(new ByteArrayInputStream(xml.getBytes("UTF-8")),
					categoryHandler);
			list = categoryHandler.getCategoryList();
		} catch (Exception e) {
			// This catch prints only a message and no stack trace, so the cause of a failure here
			// is not logged.
			System.out.println("Parsing exception at queryActivitys part");
		}
		return list;
	}

	/**
	 * Parse Messages
	 * @param xml
	 * @return
	 */
	public XMPPMessage parseXMPPMsg(String xml) {
		// Turns a message payload into an XMPPMessage. The catch prints the exception's toString,
		// which includes its class name and message.
		XMPPMessage msg =null;
		try {
			XMPPHandler messageHandler = new XMPPHandler();
			parser.parse(new ByteArrayInputStream(xml.getBytes("UTF-8")),messageHandler);
			msg=messageHandler.getMessage();
		} catch (Exception e) {
			e.printStackTrace();
			System.out.println(e.toString());
		}
		return msg;
	}

	/**
	 * 解析访客店铺列表StoreList实体
	 * @param xml
	 * @return
	 */
	public StoreList parseGetVisitorStoreLists(String xml)
	{
		// Uses the visitor-specific handler but yields the same StoreList type as
		// parseGetStoreList. Callers can treat both results alike.
		StoreList storeList=null;
		try {
			GetVisitorStoreListHandler handler = new GetVisitorStoreListHandler();
			parser.parse(new ByteArrayInputStream(xml.getBytes("UTF-8")), handler);
			storeList = handler.getStoreList();
		} catch (Exception e) {
			e.printStackTrace();
			System.out.println("Parsing exception at ADHandler part");
		}
		return storeList;
	}

	/**
	 * 获取VisitorInfo
	 * @param xml
	 * @return
	 */
	public VisitorInfo parseUpdateVisitorInfo(String xml)
	{
		// Null on failure; otherwise, whatever VisitorInfo the handler assembled.
		VisitorInfo visitorInfo=null;
		try {
			VisitorInfoHandler handler = new VisitorInfoHandler();
			parser.parse(new ByteArrayInputStream(xml.getBytes("UTF-8")), handler);
			visitorInfo = handler.getVisitorInfo();
		} catch (Exception e) {
			e.printStackTrace();
			System.out.println("Parsing exception at ADHandler part");
		}
		return visitorInfo;
	}

	/**
	 * 更新客户地理位置信息
	 * @param xml
	 * @return
	 */
	public String parseUpdateVisitorGeoInfo(String xml)
	{
		// Defaults to an empty string, so a failed parse and a response whose value is empty look
		// the same to the caller.
		String value="";
		try
		{
			UpdateVisitorGeoInfoHandler handler = new UpdateVisitorGeoInfoHandler();
			parser.parse(new ByteArrayInputStream(xml.getBytes("UTF-8")), handler);
			value = handler.getVisitorGeoReturnValue();
		} catch (Exception e) {
			e.printStackTrace();
			System.out.println("Parsing exception at ADHandler part");
		}
		return value;
	}
	/**
	 * Mirrors parseUpdateVisitorGeoInfo with the store-update handler. It also returns an empty
	 * string when parsing throws.
	 */
	public String parseUpdateVisitorStores(String xml)
	{
		String value="";
		try
		{
			UpdateVisitorStoresHandler handler = new UpdateVisitorStoresHandler();
			parser.parse(new ByteArrayInputStream(xml.getBytes("UTF-8")), handler);
			value = handler.getVisitorStoresUpdateReturnValue();
		} catch (Exception e) {
			e.printStackTrace();
			System.out.println("Parsing exception at ADHandler part");
		}
		return value;
	}

	/**
	 * Parse Member Result
	 * @param xml
	 * @return
	 */
	public Member parseMemberResult(String xml) {
		// This and the next three methods all return Member, each through a different handler. The
		// handler choice decides which response layout is understood.
		Member member = null;
		
		try {
			MemberHandler memberHandler = new MemberHandler();
			parser.parse(new ByteArrayInputStream(xml.getBytes("UTF-8")),
					memberHandler);
			member = memberHandler.getMember();
		} catch (Exception e) { 
			e.printStackTrace();
			System.out.println("Parsing exception at queryActivitys part");
		}
		return member;
	}
	
	//获取会员卡信息
	public Member parseGetMemberInfo(String xml) {
		// Uses GetMemberInfoHandler and reads the result with getMemberInfo. Null on failure.
		Member member = null;
		
		try {
			GetMemberInfoHandler memberHandler = new GetMemberInfoHandler();
			parser.parse(new ByteArrayInputStream(xml.getBytes("UTF-8")),
					memberHandler);
			member = memberHandler.getMemberInfo();
		} catch (Exception e) {
			e.printStackTrace();
			System.out.println("Parsing exception at queryActivitys part");
		}
		return member;
	}
	
	//绑定会员卡信息
	public Member parseBindMemberInfo(String xml) {
		// Same method names as parseGetMemberInfo, but BindMemberCardHandler interprets the
		// document.
		Member member = null;
		
		try {
			BindMemberCardHandler memberHandler = new BindMemberCardHandler();
			parser.parse(new ByteArrayInputStream(xml.getBytes("UTF-8")),
					memberHandler);
			member = memberHandler.getMemberInfo();
		} catch (Exception e) {
			e.printStackTrace();
			System.out.println("Parsing exception at queryActivitys part");
		}
		return member;
	}
	
	//申请会员卡信息
	public Member parseApplyMemberInfo(String xml) {
		// ApplyMemberCardHandler reads the response; as with the other Member parsers, null means
		// the parse did not complete.
		Member member = null;
		
		try {
			ApplyMemberCardHandler memberHandler = new ApplyMemberCardHandler();
			parser.parse(new ByteArrayInputStream(xml.getBytes("UTF-8")),
					memberHandler);
			member = memberHandler.getMemberInfo();
		} catch (Exception e) {
			e.printStackTrace();
			System.out.println("Parsing exception at queryActivitys part");
		}
		return member;
	}

	/**
	 * Prints the raw input and then parses it like getErrorObject does. Unlike that method, it
	 * returns null on failure instead of an empty object.
	 */
	public QQUserInfo getQQUserInfo(String xml) {
		QQUserInfo qqUserInfo = null;
		try {
			QQUserInfoHandler qqUserInfoHandler = new QQUserInfoHandler();
			System.out.println("xml:" + xml);
			parser.parse(new ByteArrayInputStream(xml.getBytes("UTF-8")), qqUserInfoHandler);
			qqUserInfo = qqUserInfoHandler.getQQUserInfo();
		} catch (Exception e) {
			e.printStackTrace();
			System.out.println("parsing exception at los part");
			System.out.println(e.getMessage());
		}
		return qqUserInfo;
	}
	public BaiduGeoInfo parseGetGeoFromBaidu(String xml)
	{
		// Receives XML from the Baidu geocoding service and returns the handler's BaiduGeoInfo, or
		// null if parsing throws.
		BaiduGeoInfo geoInfo=null;
		try {
			BaiduGeocoderSearchHandler baiduGeocoderHandler = new BaiduGeocoderSearchHandler();
			parser.parse(new ByteArrayInputStream(xml.getBytes("UTF-8")),baiduGeocoderHandler);
			geoInfo = baiduGeocoderHandler.getBaiduGeoInfo();
		} catch (Exception e) {
			e.printStackTrace();
			System.out.println("Parsing exception at ADHandler part");
		}
		return geoInfo;
	}
	/**
	 * 解析MemberCount
	 * @param xml
	 * @return
	 */
	public MemberCount parseMemberCount(String xml) {
		// Null default; the handler's MemberCount is read only after a full parse.
		MemberCount memberCount = null;
		try {
			GetMemberCountHandler memberCountHandler = new GetMemberCountHandler();
			parser.parse(new ByteArrayInputStream(xml.getBytes("UTF-8")),
					memberCountHandler);
			memberCount = memberCountHandler.getMemberCount();
		} catch (Exception e) {
			e.printStackTrace();
			System.out.println("Parsing exception at ADHandler part");
		}
		return memberCount;
	}
	/**
	 * 获取ResponsePointsInterval
	 * @param xml
	 * @return
	 */
	public ResponsePointsInterval getResponsePointsInterval(String xml) {
		// The handler is created per call, so points-interval data from one response cannot leak
		// into the next.
		ResponsePointsInterval responsePointsInterval = null;
		try {
			PointsIntervalHandler pointsIntervalHandler = new PointsIntervalHandler();
			parser.parse(new ByteArrayInputStream(xml.getBytes("UTF-8")),pointsIntervalHandler);
			responsePointsInterval = pointsIntervalHandler.getResponsePointsInterval();
		} catch (Exception e) {
			e.printStackTrace();
			System.out.println("Parsing exception at ADHandler part");
		}
		return responsePointsInterval;
	}
	/**
	 * 解析客户礼品列表
	 * @param xml
	 * @return
	 */
	public ResponseGetGifts getResponseGetGifts(String xml) {
		// Null on failure; otherwise, the gift list response built by GiftsHandler.
		ResponseGetGifts responseGetGifts = null;
		try {
			GiftsHandler giftsHandler = new GiftsHandler();
			parser.parse(new ByteArrayInputStream(xml.getBytes("UTF-8")),giftsHandler);
			responseGetGifts = giftsHandler.getResponseGetGifts();
		} catch (Exception e) {
			e.printStackTrace();
			System.out.println("Parsing exception at ADHandler part");
		}
		return responseGetGifts;
	}
	/**
	 * 解析礼品兑换ResponseGiftExchange实体
	 * @param xml
	 * @return
	 */
	public ResponseGiftExchange parseResponseGiftExchange(String xml)
	{
		// Reads the exchange result with the handler's getGiftExchange. Any exception leaves the
		// null default in place.
		ResponseGiftExchange responseGiftExchange = null;
		try {
			GiftExchangeHandler handler = new GiftExchangeHandler();
			parser.parse(new ByteArrayInputStream(xml.getBytes("UTF-8")), handler);
			responseGiftExchange = handler.getGiftExchange();
		} catch (Exception e) {
			e.printStackTrace();
			System.out.println("Parsing exception at ADHandler part");
		}
		return responseGiftExchange;
	}
}
