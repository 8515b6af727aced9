package com.solvito.tiku.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import org.robolectric.RuntimeEnvironment;

import com.solvito.newer.tiku.ExamApplication;
import com.solvito.tiku.info.AccountInfo;
import com.solvito.tiku.info.PaperDownloadIdInfo;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ExamORMTest {

	private ExamORM mExamORM;

	@Before
	public void setUp() throws Exception {
		// ExamORM keeps the context of its first caller; each test has a new application.
		Field field = ExamORM.class.getDeclaredField("mExamORM");
		field.setAccessible(true);
		field.set(null, null);
		Context context = RuntimeEnvironment.getApplication();
		mExamORM = ExamORM.getInstance(context);
		ExamApplication.getAccountInfo().userId = 7;
		ExamApplication.getAccountInfo().subjectId = 3;
	}

	@Test
	public void storesAndReadsADownloadedPaper() {
		assertFalse(mExamORM.papersDownloaded(101));
		assertNull(mExamORM.queryPapersJson(101, 1));

		mExamORM.insertExamDownload(1, 101, "{\"PaperId\":101}");
		mExamORM.insertExamDownload(1, 102, "{\"PaperId\":102}");
		// A second download of the same paper replaces the first.
		mExamORM.insertExamDownload(1, 101, "{\"PaperId\":101,\"v\":2}");

		assertTrue(mExamORM.papersDownloaded(101));
		assertEquals("{\"PaperId\":101,\"v\":2}", mExamORM.queryPapersJson(101, 1));
		assertEquals("{\"PaperId\":102}", mExamORM.queryPapersJson(102, 1));

		List<PaperDownloadIdInfo> papers = mExamORM.queryAllPapers();
		assertEquals(2, papers.size());

		// Another user does not see them.
		ExamApplication.getAccountInfo().userId = 8;
		assertNull(mExamORM.queryPapersJson(101, 1));
		assertEquals(0, mExamORM.queryAllPapers().size());
		// Nor does one whose user id plus subject id is the same (4 + 6 = 7 + 3).
		ExamApplication.getAccountInfo().userId = 4;
		ExamApplication.getAccountInfo().subjectId = 6;
		assertNull(mExamORM.queryPapersJson(101, 1));
		assertEquals(0, mExamORM.queryAllPapers().size());
		// and its own download of the same paper leaves the first user's copy
		mExamORM.insertExamDownload(1, 101, "{\"PaperId\":101,\"v\":3}");
		ExamApplication.getAccountInfo().userId = 7;
		ExamApplication.getAccountInfo().subjectId = 3;
		assertEquals("{\"PaperId\":101,\"v\":2}", mExamORM.queryPapersJson(101, 1));

		mExamORM.clearCache();
		assertFalse(mExamORM.papersDownloaded(102));
	}

	@Test
	public void remembersTheLastAccount() {
		assertNull(mExamORM.queryLastUser());

		AccountInfo first = new AccountInfo();
		first.userId = 5;
		first.userName = "13800000001";
		first.password = "pw1";
		mExamORM.insertOrUpdateAccount(first, 1000L, 1);

		AccountInfo second = new AccountInfo();
		second.userId = 6;
		second.userName = "13800000002";
		second.password = "pw2";
		mExamORM.insertOrUpdateAccount(second, 2000L, 1);

		AccountInfo last = mExamORM.queryLastUser();
		assertNotNull(last);
		assertEquals(6, last.userId);
		assertEquals("13800000002", last.userName);
		// the password is not kept on the device
		assertNull(last.password);
	}
}
