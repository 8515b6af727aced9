/*
 * BuyMenusInfoParse turns the BuyMenus array into a list in array order when MsgCode is 1, an
 * empty list when the array is empty, and null when MsgCode is -1.
 */
package com.solvito.tiku.json;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.solvito.tiku.info.BuyMenusInfo;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class BuyMenusInfoParseTest {

	@Test
	public void readsPurchasesAndFailsOnMsgCode() {
		List<BuyMenusInfo> list = new BuyMenusInfoParse()
				.parser("{\"MsgCode\":1,\"BuyMenus\":[{\"ItemType\":20,\"ItemId\":11},{\"ItemType\":30,\"ItemId\":306}]}");
		assertEquals(2, list.size());
		// The second element keeps the type 30 and id 306 of the second array entry.
		assertEquals(30, list.get(1).getItemType());
		assertEquals(306, list.get(1).getItemId());
		assertEquals(0, new BuyMenusInfoParse().parser("{\"MsgCode\":1,\"BuyMenus\":[]}").size());
		assertNull(new BuyMenusInfoParse().parser("{\"MsgCode\":-1}"));
	}
}
