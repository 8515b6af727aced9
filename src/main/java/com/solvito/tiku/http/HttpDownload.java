/*
 * Fetches HTTP resources as text or streams, and saves files through FileUtils. The getStream,
 * getStreamGB2312 and getInputStreamFromURL paths add headers built from ExamApplication's token
 * and account, VersionConfig and app version values, while download sends none. The url field is
 * shared: constructors and setUrl fill it for getStream and getContent, and download and
 * getInputStreamFromURL overwrite it with their own argument. Failures are thrown as
 * HttpDownloadException in the getStream family, but logged and turned into empty, null or -1
 * results elsewhere.
 */
package com.solvito.tiku.http;

import android.util.Log;

import com.solvito.newer.tiku.ExamApplication;
import com.solvito.tiku.config.VersionConfig;
import com.solvito.tiku.util.FileUtils;
import com.solvito.tiku.util.Utils;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

/**
 * Download WebPage
 */
public class HttpDownload {
	private static final String TAG = HttpDownload.class.getSimpleName();
	private URL url;
	
	public HttpDownload() {}
	
	public HttpDownload(String httpUrl) throws MalformedURLException {
		this.setUrl(httpUrl);
	}
	
	public HttpDownload(URL httpUrl) {
		this.setUrl(httpUrl);
	}
	
	public void setUrl(String httpUrl) throws MalformedURLException {
		this.url = new URL(httpUrl);
	}
	
	public void setUrl(URL httpUrl) {
		this.url = httpUrl;
	}

	/**
	 * Returns null when no URL has been set. Errors while opening and connecting are wrapped in
	 * HttpDownloadException with only the message, but an IOException from getInputStream, such as
	 * an HTTP error status, escapes as is.
	 */
	public InputStreamReader getStream() throws IOException, HttpDownloadException {
		if(url == null) return null;
		
		HttpURLConnection conn;
		try {
			conn = (HttpURLConnection)url.openConnection();
			conn.setDoInput(true);
			conn.setRequestProperty("Token", ExamApplication.getToken());
			conn.setRequestProperty("UserAgent", "android/" +Utils.getVersionCode(ExamApplication.getInstance()));
			conn.setRequestProperty("SubjectParentId", VersionConfig.getSubjectParent()+"");
			conn.setRequestProperty("SubjectMergerId", VersionConfig.getSubjectMergerId()+"");
			conn.setRequestProperty("VersionNumber", String.valueOf(Utils.getVersionNumber(ExamApplication.getInstance())));
			conn.setRequestProperty("UserId", ExamApplication.getAccountInfo().userId+"");
	        conn.setRequestProperty("SubjectId", ExamApplication.getAccountInfo().subjectId+""); 
			
			// Limits only connecting to 10 seconds; no read timeout is set, so a stalled response
			// can block the reading thread.
			conn.setConnectTimeout(10000);
			conn.connect();
		} catch (Exception e) {
			throw new HttpDownloadException(e.getMessage());
		}
		// Decoded with the platform default charset.
		return new InputStreamReader(conn.getInputStream());
	}

	public InputStreamReader getStreamGB2312() throws IOException, HttpDownloadException {
		if(url == null) return null;
		
		HttpURLConnection conn;
		try {
			conn = (HttpURLConnection)url.openConnection();
			conn.setDoInput(true);
			conn.setRequestProperty("Token", ExamApplication.getToken());
			conn.setRequestProperty("UserAgent", "android/" + Utils.getVersionCode(ExamApplication.getInstance()));
			conn.setRequestProperty("VersionNumber", String.valueOf(Utils.getVersionNumber(ExamApplication.getInstance())));
			conn.setRequestProperty("SubjectParentId", VersionConfig.getSubjectParent()+"");
			conn.setRequestProperty("SubjectMergerId", VersionConfig.getSubjectMergerId()+"");
			conn.setRequestProperty("UserId", ExamApplication.getAccountInfo().userId+"");//用户ID
            conn.setRequestProperty("SubjectId", ExamApplication.getAccountInfo().subjectId+"");// 当前科目ID
            conn.setConnectTimeout(10000);
            conn.connect();
            

        } catch (Exception e) {
            throw new HttpDownloadException(e.getMessage());
        }
        // Same request as getStream, but the body is decoded as GB2312.
        return new InputStreamReader(conn.getInputStream(), "GB2312");
    }
	
	/**
	 * Each line gets a trailing "\n", so a two-line body "a","b" becomes "a\nb\n"; a null stream
	 * gives "".
	 */
	public String getContent() throws IOException, HttpDownloadException {
		InputStreamReader stream;
		String ret = "";
		
		stream = getStream();
		
		if(stream == null)
			return ret;
		
		BufferedReader in = null;
		try {
			in = new BufferedReader(stream);
			String line;
			while((line = in.readLine()) != null) {
				ret += line + "\n";
			}
		} finally {
			in.close();
		}
		
		// Only this UTF-style path passes the body to Utils.FilterContentResult along with its
		// URL; getContentgb2312 returns the text unfiltered.
		Utils.FilterContentResult(url,ret);
		return ret;
	}

	public String getContentgb2312() throws IOException, HttpDownloadException {
        InputStreamReader stream;
        String ret = "";

        stream = getStreamGB2312();

        if(stream == null)
            return ret;

        BufferedReader in = null;
        try {
            in = new BufferedReader(stream);
            String line;
            while((line = in.readLine()) != null) {
                ret += line + "\n";
            }
        } finally {
            in.close();
        }

        return ret;
    }
	
	/**
	 * Any failure is logged and whatever was read so far is returned, possibly "". Lines are
	 * joined with no separator, so "a","b" becomes "ab".
	 */
	public String download(String urlStr) {
		StringBuffer sb = new StringBuffer();
		String line = null;
		BufferedReader buffer = null;
		try {
			url = new URL(urlStr);
			HttpURLConnection urlConn = (HttpURLConnection) url.openConnection();
			// 使用 InputStreamReader 来转化字符流 该类中有个方法可以指定读取的编码
			buffer = new BufferedReader(new InputStreamReader(urlConn.getInputStream()));
			while ((line = buffer.readLine()) != null) {
				sb.append(line);
			}
		} catch (Exception e) {
			Log.e(TAG, e.getMessage());
		} finally {
			try {
				if (null != buffer) {
					buffer.close();
				}
			} catch (IOException e) {
				Log.e(TAG, e.getMessage());
			}
		}
		return sb.toString();
	}
	
	/**
	 * Returns 1 when path+fileName already exists, without any request; 0 after a successful
	 * write; -1 when writing returns null or any exception occurs.
	 */
	public int downFile(String urlStr, String path, String fileName) {
		InputStream inputStream = null;
		try {
			FileUtils fileUtils = new FileUtils();
			if(fileUtils.isFileExist(path + fileName)) {
				return 1;
			} else {
				inputStream = getInputStreamFromURL(urlStr);
				File resultFile = fileUtils.write2SDFromInput(path, fileName, inputStream);
				if(resultFile == null) {
					return -1;
				}
			}
		} catch (Exception e) {
			Log.e(TAG, e.getMessage());
			return -1;
		} finally {
			try {
				if (inputStream != null) {
					inputStream.close();
				}
			} catch (IOException e) {
				Log.e(TAG, e.getMessage());
			}
		}
		return 0;
	}
	
	/**
	 * Returns null when the URL is malformed or the connection fails; the caller owns and must
	 * close the returned stream.
	 */
	public InputStream getInputStreamFromURL(String urlStr) {
		InputStream inputStream = null;
		try {
			url = new URL(urlStr);
			HttpURLConnection urlConn = (HttpURLConnection) url.openConnection();
			urlConn.setDoInput(true);
			urlConn.setRequestProperty("Token", ExamApplication.getToken());
	    	urlConn.setRequestProperty("UserAgent", "android/" + Utils.getVersionCode(ExamApplication.getInstance()));
	    	urlConn.setRequestProperty("SubjectParentId", VersionConfig.getSubjectParent()+"");
	    	urlConn.setRequestProperty("SubjectMergerId", VersionConfig.getSubjectMergerId()+"");
	    	urlConn.setRequestProperty("VersionNumber", String.valueOf(Utils.getVersionNumber(ExamApplication.getInstance())));
	    	urlConn.setRequestProperty("UserId", ExamApplication.getAccountInfo().userId+"");//用户ID
			urlConn.setRequestProperty("SubjectId", ExamApplication.getAccountInfo().subjectId+"");// 当前科目ID
			inputStream = urlConn.getInputStream();
		} catch (MalformedURLException e) {
			Log.e(TAG, e.getMessage());
		} catch (IOException e) {
			Log.e(TAG, e.getMessage());
		}
		return inputStream;
	}
	
}
