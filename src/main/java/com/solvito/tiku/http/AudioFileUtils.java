/*
 * Maps audio URLs to files under ConfigExam.AudioDir, grouped by the current account's subject and
 * a quality folder, and reports how much of a URL list is already on disk. The quality comes
 * either from the per-user preference "AudioDownload"+userId (default 2) or from an explicit
 * audioCheck argument: 0 is "large" with URL suffix "l", 1 is "middle" with "m", 2 is "normal"
 * with no suffix, and any other value gives an empty folder and suffix. Callers usually rewrite
 * URLs with getDownloadSwitch first, then test the rewritten URLs with the existence and state
 * methods, so both must use the same quality.
 */
package com.solvito.tiku.http;

import com.solvito.newer.tiku.ExamApplication;
import com.solvito.tiku.util.ConfigExam;
import com.solvito.tiku.util.MySharedPreferences;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class AudioFileUtils {
	/**
	 * Lazily created by getInstances; the instance holds no state of its own, so every method
	 * reads the account and preferences at call time.
	 */
	public static AudioFileUtils audioFileUtils = null;
	public static final int Downloading = 0;
	public static final int Finished = 1;
	/**
	 * Returned by getAudioDownloadState together with Downloading and Finished.
	 */
	public static final int UnDownload = 3;

	public static AudioFileUtils getInstances() {
		if (audioFileUtils == null) {
			audioFileUtils = new AudioFileUtils();
		}
		return audioFileUtils;
	}
	
	public String getAudioFileName(String strUrl){
		int lastNumber = strUrl.lastIndexOf("/");
		String fileName ="";
		if(lastNumber!=-1){
			fileName = strUrl.substring(lastNumber);
		}
		return fileName;
	}
	
	public String getAudioFilePath(String strUrl){
		// Read on every call, so a preference change affects paths right away and can make files
		// of another quality look missing.
		int audioCheck = MySharedPreferences.getMySharedPreferences(
				ExamApplication.getInstance()).getIntValue(
				"AudioDownload" + ExamApplication.getAccountInfo().userId, 2);
		String strRoot = "";
		switch (audioCheck) {
		case 0:
			strRoot = "large";
			break;
		case 1:
			strRoot = "middle";
			break;
		case 2:
			strRoot = "normal";
			break;
		default:
			break;
		}
		String mPath =ConfigExam.AudioDir+ExamApplication.getAccountInfo().subjectId+"/"+strRoot+"/"+getAudioFileName(strUrl);
		return mPath;
	}
	public String getAudioOldFilePath(String strUrl) {
		return ConfigExam.AudioDir + ExamApplication.getAccountInfo().subjectId
				+ "/" + getAudioFileName(strUrl);
	}

	/**
	 * Removes the file from the older layout, which had no quality folder.
	 */
	public boolean deleteAudioOldFilePath(String strUrl) {
		boolean delResult = new File(getAudioOldFilePath(strUrl)).delete();
		return delResult;
	}
	
	public String getAudioNewDir(String strUrl){
		return ConfigExam.AudioDir+ExamApplication.getAccountInfo().subjectId+"/"+"normal";
	}
	
	public boolean aduioFileExists(String strUrl){
		boolean exists = new File(getAudioFilePath(strUrl)).exists();
		return exists;
	}
	public boolean deleteAudioFile(String strUrl){
		boolean delResult = new File(getAudioFilePath(strUrl)).delete();
		return delResult;
	}
	public void deleteAudioDir(){
		deleteDirectory(ConfigExam.AudioDir+ExamApplication.getAccountInfo().subjectId+"/"+ConfigExam.Audioroot);
	}
	/**
	 * Deletes depth-first and stops at the first file or subfolder that cannot be removed,
	 * returning false and leaving the parent in place; returns false at once if the path is
	 * missing or is not a directory.
	 */
	public boolean deleteDirectory(String sPath) {
	     boolean flag = false;
	     if (!sPath.endsWith(File.separator)) {
	        sPath = sPath + File.separator;
	     }
	     File dirFile = new File(sPath);
	     if (!dirFile.exists() || !dirFile.isDirectory()) {
	        return flag;
	     }
	     flag = true;
	     File[] files = dirFile.listFiles();
	     for (int i = 0; i < files.length; i++) {
	         if (files[i].isFile()) {
	            flag = deleteFile(files[i].getAbsolutePath());
	            if (!flag) break;
	         } else {
	            flag = deleteDirectory(files[i].getAbsolutePath());
	            if (!flag) break;
	         }
	     }
	     if (!flag) return false;
		     // Runs only after every child is gone, because File.delete fails on a non-empty
		     // directory.
		     if (dirFile.delete()) {
		         return true;
		     } else {
		         return false;
		     }
	    }
	public boolean deleteFile(String sPath) {
	     boolean flag = false;
	     File file = new File(sPath);
	     // The result is true once the path was an existing file; the boolean returned by delete()
	     // is not checked.
	     if (file.isFile() && file.exists()) {
	        file.delete();
	        flag = true;
	     }
	     return flag;
	    }
	public boolean audioFileExise(String strUrl) {
		String filePath = getAudioFilePath(strUrl);
		boolean fileExists = new File(filePath).exists();
		return fileExists;
	}
	/**
	 * Returns the URLs whose file is missing for the stored quality, in input order; a null list
	 * gives null, an empty list gives an empty list.
	 */
	public List<String> difAudioFile(List<String> audioUrlList){
		List<String> audioFileList;
		if(audioUrlList==null){
			audioFileList = null;
		}else{
			audioFileList=new ArrayList<String>();
			for(int i=0;i<audioUrlList.size();i++){
				String strUrl = audioUrlList.get(i);
				if(!audioFileExise(strUrl)){
					audioFileList.add(strUrl);
				}
			}
		}
		return audioFileList;
	}
	public int getAudioDownloadState(List<String> audioUrlList) {
		int fileStateExsis = 0;
		int unFileStateExsis = 0;
		for (int i = 0; i < audioUrlList.size(); i++) {
			if (audioFileExise(audioUrlList.get(i))) {
				fileStateExsis++;
			} else {
				unFileStateExsis++;
			}
		}
		int state = 0;
		// An empty list counts as Finished, since 0 files present equals size 0.
		if (fileStateExsis == audioUrlList.size()) {
			state = Finished;
		} else if (unFileStateExsis == audioUrlList.size()) {
			state = UnDownload;
		} else {
			state = Downloading;
		}
		return state;
	}
	public String getDowanloadURL(List<String> downlaodURLList) {
		String URl = "";
		// Later missing URLs overwrite earlier ones, so the result is the last missing URL, or ""
		// when all are present.
		for (int i = 0; i < downlaodURLList.size(); i++) {
			String url = downlaodURLList.get(i);
			if (!audioFileExise(url)) {
				URl = url;
			}
		}
		return URl;
	}

	public int getDownlaodedFileCount(List<String> audioAllUrlList) {
		int downLoadProgress = 0;
		for (int i = 0; i < audioAllUrlList.size(); i++) {
			String url = audioAllUrlList.get(i);
			if (audioFileExise(url)) {
				downLoadProgress++;
			}
		}
		return downLoadProgress;
	}

	public List<String> getDownloadSwitch(List<String> DownloadOldList) {
		List<String> DownloadList = new ArrayList<String>();
		for (int i = 0; i < DownloadOldList.size(); i++) {
			String url = DownloadOldList.get(i);
			DownloadList.add(getUrlSwitch(url));
		}
		return DownloadList;

	}

	public String getUrlSwitch(String strUrl) {
		String lastD = "";
		// A URL without "." gives -1 here and substring throws StringIndexOutOfBoundsException.
		int lastNumber = strUrl.lastIndexOf(".");
		String urlHead = strUrl.substring(0, lastNumber);
		int audioCheck = MySharedPreferences.getMySharedPreferences(
				ExamApplication.getInstance()).getIntValue(
				"AudioDownload" + ExamApplication.getAccountInfo().userId, 2);
		switch (audioCheck) {
		case 0:
			lastD = "l";
			break;
		case 1:
			lastD = "m";
			break;
		case 2:
			lastD = "";
			break;
		default:
			break;
		}
		// The original extension is always replaced, e.g. "x/a.wav" with quality 0 becomes
		// "x/al.mp3".
		return urlHead + lastD + ".mp3";
	}

	public String getUrlSwitch(String strUrl, int audioCheck) {
		String lastD = "";
		int lastNumber = strUrl.lastIndexOf(".");
		String urlHead = strUrl.substring(0, lastNumber);
		switch (audioCheck) {
		case 0:
			lastD = "l";
			break;
		case 1:
			lastD = "m";
			break;
		case 2:
			lastD = "";
			break;
		default:
			break;
		}
		return urlHead + lastD + ".mp3";
	}

	public List<String> getDownloadSwitch(List<String> DownloadOldList,
			int audioCheck) {
		List<String> DownloadList = new ArrayList<String>();
		for (int i = 0; i < DownloadOldList.size(); i++) {
			String url = DownloadOldList.get(i);
			DownloadList.add(getUrlSwitch(url, audioCheck));
		}
		return DownloadList;
	}

	/**
	 * Unlike the one-argument version, URLs are rewritten to the given quality and looked up in
	 * that quality's folder, ignoring the stored preference.
	 */
	public int getAudioDownloadState(List<String> audioAllUrlList, int audioCheck) {
		List<String> mAudioAllUrlList = getDownloadSwitch(audioAllUrlList,
				audioCheck);
		int fileStateExsis = 0;
		int unFileStateExsis = 0;
		for (int i = 0; i < mAudioAllUrlList.size(); i++) {
			if (audioFileExise(mAudioAllUrlList.get(i), audioCheck)) {
				fileStateExsis++;
			} else {
				unFileStateExsis++;
			}
		}
		int state = 0;
		if (fileStateExsis == mAudioAllUrlList.size()) {
			state = Finished;
		} else if (unFileStateExsis == mAudioAllUrlList.size()) {
			state = UnDownload;
		} else {
			state = Downloading;
		}
		return state;
	}
	private boolean audioFileExise(String strUrl, int audioCheck) {
		String strRoot = "";
		switch (audioCheck) {
		case 0:
			strRoot = "large";
			break;
		case 1:
			strRoot = "middle";
			break;
		case 2:
			strRoot = "normal";
			break;
		default:
			break;
		}
		String filePath = getAudioFilePath(strUrl, strRoot);
		boolean fileExists = new File(filePath).exists();
		return fileExists;
	}
	/**
	 * Builds the same path as getAudioFilePath(String) but with the folder passed in.
	 */
	private String getAudioFilePath(String strUrl,String strRoot){
		return  ConfigExam.AudioDir + ExamApplication.getAccountInfo().subjectId
				+ "/" + strRoot + "/" + getAudioFileName(strUrl);
	}
}
