/*
 * One node array, NODES, is turned into the input of each parser by json(), so both parsers are
 * checked against the same tree: chapter 1 with one section and chapter 2 with none. The tests
 * read back child lists, levels and parent links, and expect null on status "0", on a wrapper key
 * that does not match, on MsgCode -1 and on empty input.
 */
package com.solvito.tiku.json;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.solvito.tiku.info.NoteTreeElementInfo;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Error book and notes: NoteTopicParser (real-exam tab) and ErrorTextBookParser (textbook and mock tabs). */
@RunWith(RobolectricTestRunner.class)
public class ErrorNoteParserTest {

	/**
	 * Written with single quotes and the placeholder LIST for each node's child array, whose key
	 * differs per parser (ErrorList or NoteList).
	 */
	private static final String NODES = "[{'ExamSiteId':1,'ExamSiteName':'第一章','QuestionCount':5,'BuyState':1,"
			+ "'LIST':[{'ExamSiteId':11,'ExamSiteName':'第一节','QuestionCount':3,'BuyState':1}]},"
			+ "{'ExamSiteId':2,'ExamSiteName':'第二章','QuestionCount':2,'BuyState':0}]";

	/**
	 * Replaces every LIST with the key, then every single quote with a double one; e.g.
	 * json("{'S':'1'}", "") gives {"S":"1"}.
	 */
	private static String json(String s, String listKey) {
		return s.replace("LIST", listKey).replace('\'', '"');
	}

	@SuppressWarnings("unchecked")
	@Test
	public void readsErrorTree() {
		// The parser is told the wrapper key and the list key; the tree it reads is returned under
		// "SpecialFirstList".
		List<NoteTreeElementInfo> list = (List<NoteTreeElementInfo>) new NoteTopicParser("GetErrorResult", "ErrorList")
				.parser(json("{'GetErrorResult':{'S':'1','ErrorList':" + NODES + "}}", "ErrorList")).get("SpecialFirstList");
		assertEquals(2, list.size());
		NoteTreeElementInfo chapter = list.get(0);
		assertTrue(chapter.isHasChild);
		assertEquals(5, chapter.QuestionCount);
		NoteTreeElementInfo section = chapter.childList.get(0);
		assertEquals("第一节", section.ExamSiteName);
		// The section gets level 1, and its parent is the same chapter object that holds it in
		// childList.
		assertEquals(1, section.level);
		assertSame(chapter, section.parent);
		assertFalse(list.get(1).isHasChild);
		assertEquals(0, list.get(1).BuyState);
	}

	@SuppressWarnings("unchecked")
	@Test
	public void readsTextbookNotes() {
		List<NoteTreeElementInfo> list = (List<NoteTreeElementInfo>) new ErrorTextBookParser("NoteList")
				.parse(json("{'MsgCode':1,'NoteList':" + NODES + "}", "NoteList")).get("ErrorTextBook");
		assertEquals(2, list.size());
		assertEquals(11, list.get(0).childList.get(0).ExamSiteId);
	}

	@Test
	public void failsOnStatus() {
		assertNull(new NoteTopicParser("GetNoteResult", "NoteList").parser(json("{'GetNoteResult':{'S':'0','NoteList':[]}}", "")));
		// The wrapper is GetErrorResult while the parser expects GetNoteResult, so it returns null
		// even though S is "1".
		assertNull(new NoteTopicParser("GetNoteResult", "NoteList").parser(json("{'GetErrorResult':{'S':'1'}}", "")));
		assertNull(new ErrorTextBookParser("ErrorList").parse(json("{'MsgCode':-1,'ErrorList':" + NODES + "}", "ErrorList")));
		assertNull(new ErrorTextBookParser("ErrorList").parse(""));
	}
}
