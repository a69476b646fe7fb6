/*
 * Tests for HWDSAXParser that feed it literal XML replies and check the model objects it fills.
 * The cases cover telling an error reply from a success reply, an activity list with nested
 * pictures, and product details whose pictures and audio reuse the product's own element names.
 * The nesting tests depend on the parser tracking which parent element a child belongs to, and two
 * of them put the same children in different orders.
 */
package com.zs.joindoor.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.zs.joindoor.model.Active;
import com.zs.joindoor.model.ActiveList;
import com.zs.joindoor.model.ErrorMsgClass;
import com.zs.joindoor.model.JoinPicture;
import com.zs.joindoor.model.ProductDetai;
import com.zs.joindoor.model.ResponseGiftExchange;

import org.junit.Test;

public class HWDSAXParserTest {

	/**
	 * JUnit 4 makes a new test instance for each test method, so every test gets its own parser
	 * and none can see state left by another.
	 */
	private final HWDSAXParser parser = new HWDSAXParser();

	@Test
	public void errorReplyGivesCodeAndMessage() {
		ErrorMsgClass err = parser.getErrorObject(
				"<error_response><code>8</code><msg>服务器连接失败，请稍候重试。</msg></error_response>");
		// A result code of "1" marks an error reply; the code and message come from the
		// error_response children.
		assertEquals("1", err.getResultCode());
		assertEquals("8", err.getCode());
		assertEquals("服务器连接失败，请稍候重试。", err.getMsg());
	}

	@Test
	public void successReplyWithMsgIsNoError() {
		String xml = "<?xml version=\"1.0\" encoding=\"utf-8\"?><Gift_Exchange_add_Response>"
				+ "<Msg>兑换成功</Msg><TransactionId>T1</TransactionId></Gift_Exchange_add_Response>";
		// The same success XML goes to both methods: its Msg element must not be taken for an
		// error, so the result code is "0" and the message is null.
		ErrorMsgClass err = parser.getErrorObject(xml);
		assertEquals("0", err.getResultCode());
		assertNull(err.getMsg());
		ResponseGiftExchange ex = parser.parseResponseGiftExchange(xml);
		assertEquals("兑换成功", ex.getMsg());
		assertEquals("T1", ex.getTransactionId());
	}

	@Test
	public void activityListFillsItemsAndCount() {
		ActiveList list = parser.parseGetActiveList("<activities_get_Response><Count>7</Count><Activities>"
				+ "<Activity><ID>a1</ID><Title>春季促销</Title><Status>ongoing</Status>"
				+ "<Pics><Pic><url>http://127.0.0.1:18080/p1.jpg</url><size>640x480</size></Pic></Pics></Activity>"
				+ "<Activity><ID>a2</ID><Title>会员日</Title><Status>end</Status></Activity>"
				+ "</Activities></activities_get_Response>");
		// Count is taken as sent ("7"), not counted from the two Activity elements.
		assertEquals("7", list.getCount());
		assertEquals(2, list.getActiveList().size());
		Active first = list.getActiveList().get(0);
		assertEquals("a1", first.getId());
		assertEquals("春季促销", first.getTitle());
		assertEquals(1, first.getPicList().size());
		// A size of "640x480" is split at the x into a width of "640" and a height of "480", both
		// kept as strings.
		assertEquals("640", first.getPicList().get(0).getSize_w());
		assertEquals("480", first.getPicList().get(0).getSize_h());
		assertEquals("end", list.getActiveList().get(1).getStatus());
		// An activity with no Pics element still gets a non-null, empty picture list.
		assertEquals(0, list.getActiveList().get(1).getPicList().size());
	}

	@Test
	public void productDetailKeepsPicturesApartFromProductAndAudio() {
		ProductDetai p = parser.parseGetProductDetai("<product_get_Response><Product>"
				+ "<ID>p9</ID><Name>橙汁</Name><url>http://127.0.0.1:18080/more</url><currPrice>9.90</currPrice>"
				+ "<PicList><Pic><url>http://127.0.0.1:18080/a.jpg</url><size>300x200</size></Pic>"
				+ "<Pic><url>http://127.0.0.1:18080/b.jpg</url><size>100x50</size></Pic></PicList>"
				+ "<Audio><Name>介绍</Name><Time>30</Time><url>http://127.0.0.1:18080/a.mp3</url></Audio>"
				+ "</Product></product_get_Response>");
		assertEquals("橙汁", p.getName());
		assertEquals("http://127.0.0.1:18080/more", p.getUrl());
		assertEquals(2, p.getPicList().size());
		JoinPicture second = p.getPicList().get(1);
		assertEquals("http://127.0.0.1:18080/b.jpg", second.getUrl());
		assertEquals("50", second.getSize_h());
		assertEquals("介绍", p.getAudio().getName());
		assertEquals("http://127.0.0.1:18080/a.mp3", p.getAudio().getUrl());
	}

	@Test
	public void productDetailNameAndUrlAfterThePicturesGoToTheProduct() {
		// Here Name and url come after PicList closes, so they must go to the product and not to
		// the last picture.
		ProductDetai p = parser.parseGetProductDetai("<product_get_Response><Product><ID>p9</ID>"
				+ "<PicList><Pic><url>http://127.0.0.1:18080/a.jpg</url><size>300x200</size></Pic></PicList>"
				+ "<Name>橙汁</Name><url>http://127.0.0.1:18080/more</url></Product></product_get_Response>");
		assertEquals("橙汁", p.getName());
		assertEquals("http://127.0.0.1:18080/more", p.getUrl());
		assertEquals("http://127.0.0.1:18080/a.jpg", p.getPicList().get(0).getUrl());
	}
}
