/*
 * Checks that the list of DownloadInfo entries held by DataSetVadio comes back from saveData
 * followed by init: an entry removed after saving reappears with its fields, order and status,
 * while a removal that was saved stays removed. Each init reloads only what saveData last wrote.
 */
package com.solvito.tiku.chapter.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.content.Context;

import org.robolectric.RuntimeEnvironment;

import com.solvito.tiku.chapter.download.DownloadInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DataSetVadioTest {

	@Test
	public void keepsADownloadAcrossSaveAndInit() {
		Context context = RuntimeEnvironment.getApplication();
		DataSetVadio.init(context);

		// By the getters checked below, this entry carries chapter course id 11, the name, site id
		// 21 and subject id 3.
		DownloadInfo info = new DownloadInfo("vid-1", 11, 0, "", "第一章 总论", 21, 0, 3);
		// Status 400 with chapter size 2.5 is what getDownloadSize counts below, giving 2.5 × 1024
		// = 2560; vid-2, with status 100, adds nothing to it.
		info.setStatus(400);
		info.setChapterSize(2.5f);
		info.setProgress(100);
		DataSetVadio.addDownloadInfo(info);
		DownloadInfo waiting = new DownloadInfo("vid-2", 12, 0, "", "第二章", 22, 0, 3);
		waiting.setStatus(100);
		DataSetVadio.addDownloadInfo(waiting);
		DataSetVadio.saveData();

		// Unsaved changes are dropped by init, saved ones come back in order.
		DataSetVadio.removeDownloadInfo("vid-1");
		assertNull(DataSetVadio.getDownloadInfo("vid-1"));
		DataSetVadio.init(context);

		DownloadInfo back = DataSetVadio.getDownloadInfo("vid-1");
		assertNotNull(back);
		assertEquals("第一章 总论", back.getName());
		assertEquals(400, back.getStatus());
		assertEquals(100, back.getProgress());
		assertEquals(11, back.getChapterCourseId());
		assertEquals(21, back.getSiteId());
		assertEquals(3, back.getSubjectId());
		assertEquals(2, DataSetVadio.getDownloadInfos().size());
		assertEquals("vid-1", DataSetVadio.getDownloadInfos().get(0).getVideoId());
		assertEquals(100, DataSetVadio.getDownloadStateById("vid-2"));
		// Only the finished one counts: 2.5 KB.
		assertEquals(2.5f * 1024, DataSetVadio.getDownloadSize(), 0.01f);

		// Saving after this removal means the next init brings back only vid-1.
		DataSetVadio.removeDownloadInfo("vid-2");
		DataSetVadio.saveData();
		DataSetVadio.init(context);
		assertEquals(1, DataSetVadio.getDownloadInfos().size());
	}
}
