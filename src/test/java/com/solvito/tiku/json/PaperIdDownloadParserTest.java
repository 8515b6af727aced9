/*
 * PaperIdDownloadParser reads the PaperId entries under GetPapersByPageSizeResult into
 * "listPaperId" and gives each one the wrapper's SubjectId, here 11. Status "0" gives a map
 * without that key, and empty input gives null. The test also shows that contains on the parsed
 * list matches a PaperDownloadIdInfo by paper id, whatever its subject id.
 */
package com.solvito.tiku.json;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.solvito.tiku.info.PaperDownloadIdInfo;

import java.util.HashMap;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PaperIdDownloadParserTest {

	@SuppressWarnings("unchecked")
	@Test
	public void readsPaperIdsAndMatchesDownloadedOnes() {
		String json = "{'GetPapersByPageSizeResult':{'S':'1','SubjectId':11,'EntityList':[{'PaperId':5},{'PaperId':8}]}}";
		HashMap<String, Object> map = new PaperIdDownloadParser().parser(json.replace('\'', '"'));
		List<PaperDownloadIdInfo> ids = (List<PaperDownloadIdInfo>) map.get("listPaperId");
		assertEquals(2, ids.size());
		assertEquals(8, ids.get(1).getPaperId());
		assertEquals(11, ids.get(1).getSubjectId());

		// SettingDowloadActivity skips papers already stored, whatever subject the stored row carries.
		PaperDownloadIdInfo stored = new PaperDownloadIdInfo();
		stored.setPaperId(8);
		stored.setSubjectId(0);
		// The stored row has subject 0 while the parsed one has 11, so contains finds it by paper
		// id 8 alone.
		assertTrue(ids.contains(stored));
	}

	@Test
	public void failsOnStatus() {
		PaperIdDownloadParser parser = new PaperIdDownloadParser();
		// Status "0" still returns a map, only without "listPaperId".
		assertFalse(parser.parser("{\"GetPapersByPageSizeResult\":{\"S\":\"0\"}}").containsKey("listPaperId"));
		assertNull(parser.parser(""));
	}
}
