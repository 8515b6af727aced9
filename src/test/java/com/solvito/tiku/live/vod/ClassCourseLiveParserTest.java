/*
 * Checks ClassCourseLiveParser on a small session-list JSON. The MsgCode decides between a filled
 * map and null, and the map carries the session list, the pager and the config flag under fixed
 * keys.
 */
package com.solvito.tiku.live.vod;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.solvito.tiku.info.PageModelInfo;

import java.util.HashMap;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ClassCourseLiveParserTest {

	private static String sessions(String msgCode) {
		// Written with single quotes, then every quote is turned into a double quote; MsgCode is
		// inserted unquoted, so sessions("1") yields a number.
		return ("{'MsgCode':" + msgCode + ",'Domain':'live.example','SectionList':["
				+ "{'SectionId':'31','SectionName':'第一讲','IsLive':true,'RoomNumber':'1001','JoinPassword':'p1','VideoSize':2,'DefauleShowVideo':1},"
				+ "{'SectionId':'32','SectionName':'第二讲','IsLive':false,'BackRoomNumber':'2002','VodPassword':'v2','StarNum':4}],"
				+ "'Pager':{'PageIndex':1,'PageCount':2,'TotalSum':3},'Config':{'VodDefaultShowVideo':'true'}}").replace('\'', '"');
	}

	@SuppressWarnings("unchecked")
	@Test
	public void readsSessionList() {
		HashMap<String, Object> map = new ClassCourseLiveParser().parser(sessions("1"));
		List<ClassCourseInfo> list = (List<ClassCourseInfo>) map.get("listClassCourseInfo");
		assertEquals(2, list.size());
		ClassCourseInfo live = list.get(0);
		assertEquals("第一讲", live.getSectionName());
		assertEquals("live.example", live.getDomain());
		assertTrue(live.isIsLive());
		assertTrue(live.isDefaultShowVedio());
		// VideoSize 2 comes back in bytes: 2 × 1024 × 1024 = 2097152.
		assertEquals(2L * 1024 * 1024, live.getVideoSize());
		assertEquals("2002", list.get(1).getBackRoomNumber());
		assertEquals(4f, list.get(1).getStarNum(), 0f);
		PageModelInfo page = (PageModelInfo) map.get("PageModelInfo");
		assertEquals(1, page.getCurrentPageIndex());
		assertEquals(3, page.getTotalSum());
		// The config value is the string true, yet the map holds Boolean.TRUE.
		assertEquals(Boolean.TRUE, map.get("defaultShowVedio"));
	}

	@Test
	public void failsOnMsgCode() {
		// Both a MsgCode of 0 and text that is not JSON make parser return null rather than throw.
		assertNull(new ClassCourseLiveParser().parser(sessions("0")));
		assertNull(new ClassCourseLiveParser().parser("not json"));
	}
}
