/*
 * Checks TestSubjectParser.parser against a subject menu JSON. On success the map holds the menu
 * entries under slidingMenuEaxmList, with the chapter and live flags beside them. A MsgCode of 0,
 * a SubjectId other than the requested one, or empty input make it return null.
 */
package com.solvito.newer.tiku.tools;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import com.solvito.tiku.info.SlidingMenuContentInfo;

import java.util.HashMap;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class TestSubjectParserTest {

	/**
	 * Written with single quotes and converted to double quotes; msgCode and subjectId vary so the
	 * same menu serves both tests.
	 */
	private static String menu(int msgCode, int subjectId) {
		return ("{'MsgCode':" + msgCode + ",'SubjectId':" + subjectId + ",'Chapter':true,'Live':false,"
				+ "'MenuList':[{'Name':'真题模考','Type':0},{'Name':'错题练习','Type':9}]}").replace('\'', '"');
	}

	@SuppressWarnings("unchecked")
	@Test
	public void readsSubjectMenu() {
		HashMap<String, Object> map = new TestSubjectParser().parser(menu(1, 11), 11);
		List<SlidingMenuContentInfo> list = (List<SlidingMenuContentInfo>) map.get("slidingMenuEaxmList");
		assertEquals(2, list.size());
		assertEquals("错题练习", list.get(1).getName());
		assertEquals(9, list.get(1).getType());
		assertEquals(Boolean.TRUE, map.get("chapter"));
		assertEquals(Boolean.FALSE, map.get("live"));
		// No livevod key is expected, since the JSON carries none.
		assertFalse(map.containsKey("livevod"));
	}

	@Test
	public void failsOnMsgCodeOrOtherSubject() {
		assertNull(new TestSubjectParser().parser(menu(0, 11), 11));
		// SubjectId 12 in the reply is rejected when 11 was requested.
		assertNull(new TestSubjectParser().parser(menu(1, 12), 11));
		assertNull(new TestSubjectParser().parser("", 11));
	}
}
