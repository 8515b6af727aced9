package com.solvito.tiku.util;

import android.os.Environment;

/**
 * The fields are public, static and not final, so a change made by one screen is seen by all
 * others.
 */
public class ConfigExam {

	/** Question audio, as AudioDir + subjectId + "/" + quality folder + "/" + file name. */
	public static String AudioDir = Environment.getExternalStorageDirectory() + "/tiku/audio/";

	/** The quality folder that AudioFileUtils.deleteAudioDir clears (the default quality). */
	public static String Audioroot = "normal";

	/** Exam level sent with the profile; -1 when none is chosen. */
	public static int subject_exam_level = -1;
}
