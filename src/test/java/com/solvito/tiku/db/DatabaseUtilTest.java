/*
 * Takes LiveVod rows through DatabaseUtil on the Robolectric application: two inserts, lookups by
 * number, parent id, vod id and status, an update keyed by number, then deletes by vod id and by
 * number that leave the table empty.
 */
package com.solvito.tiku.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import org.robolectric.RuntimeEnvironment;

import com.solvito.tiku.json.LiveVod;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DatabaseUtilTest {

	/**
	 * Only number, vodid and status vary; each row shares parent "12" and its name, which is why
	 * queryById("12") returns "税法一VIP".
	 */
	private static LiveVod vod(String number, String vodid, String status) {
		LiveVod video = new LiveVod();
		video.number = number;
		video.vodid = vodid;
		video.parentId = "12";
		video.parentName = "税法一VIP";
		video.status = status;
		video.localPath = "";
		video.size = "1048576";
		return video;
	}

	@Test
	public void keepsReplayRows() {
		DatabaseUtil db = new DatabaseUtil(RuntimeEnvironment.getApplication());
		assertEquals(true, db.Insert(vod("n1", "v1", "")));
		assertEquals(true, db.Insert(vod("n2", "v2", "")));
		assertEquals(2, db.queryAll().size());

		LiveVod byNumber = db.queryByNumber("n1");
		assertNotNull(byNumber);
		assertEquals("v1", byNumber.vodid);
		assertEquals("税法一VIP", db.queryById("12"));

		// The copy written onto row n1 differs only in status "400", so both the vod-id lookup and
		// the status lookup then find it.
		LiveVod done = vod("n1", "v1", "400");
		db.UpdateNumber(done, "n1");
		assertEquals("400", db.queryByVodId("v1").status);
		assertEquals("n1", db.queryByState("400").number);

		db.DeleteByVodId("v1");
		assertNull(db.queryByNumber("n1"));
		db.DeleteByNumber("n2");
		assertEquals(0, db.queryAll().size());
	}
}
