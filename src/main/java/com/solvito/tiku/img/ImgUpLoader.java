/*
 * Shows a local image file through the app's shared image loader, then uploads a compressed JPEG
 * copy of the decoded bitmap, reporting progress to the caller's ImgListener. The calls run in a
 * fixed order: begin on load start, then on load complete the bitmap is written to a timestamped
 * file under external storage. An AsyncTask then sends that file with url through
 * Utils.getPhoneInfo, and its reply is turned into complete or error. The url argument both
 * chooses the display options and is passed to the upload call.
 */
package com.solvito.tiku.img;

import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Environment;
import android.text.format.DateFormat;
import android.view.View;
import android.widget.ImageView;

import com.solvito.newer.tiku.ExamApplication;
import com.solvito.tiku.util.Utils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.io.File;
import java.util.Date;

import org.json.JSONObject;

public class ImgUpLoader implements ImgInterface {
	@Override
	public void imgUpLoad(final String url, String filePath, ImageView mIvPhoto, final ImgListener listener) {
		DisplayImageOptions options2 = Utils.options;
		// A url of exactly "head" picks the head-image display options; any other value, null
		// included, keeps the default options.
		if ("head".equals(url)) {
			options2 = Utils.optionshead;
		}
		// A null view is replaced by one built on the application context, so displayImage always
		// has a target even when the caller shows nothing.
		if (mIvPhoto == null) {
			mIvPhoto = new ImageView(ExamApplication.getInstance());
		}
		ExamApplication.imageLoader.displayImage("file:///" + filePath, mIvPhoto, options2,
				new ImageLoadingListener() {

					@Override
					public void onLoadingStarted(String imageUri, View view) {
						listener.begin();
					}

					@Override
					public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
						listener.error(failReason.toString());
					}

					@Override
					public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
						// The file is named from the current time down to the second, in the Exam8
						// folder of external storage.
						File file = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/Exam8",
								DateFormat.format("yyyy-MM-dd-hh-mm-ss", new Date()) + ".jpg");
						// The folder is created before compressing into it.
						file.getParentFile().mkdirs();
						Utils.compressBmpToFile(loadedImage, file);
						new AsyncTask<Object, Integer, String>() {
							protected String doInBackground(Object... params) {
								String string = null;
								try {
									// params[0] is the absolute path and params[1] the File, in
									// the order given to execute below; any exception leaves the
									// result null.
									string = Utils.getPhoneInfo(url, (String) params[0],
											Utils.getEncodedFileContent((File) params[1]));
								} catch (Exception e) {
									e.printStackTrace();
								}
								return string;
							}

							protected void onCancelled() {
								super.onCancelled();
								listener.error("图片上传取消");
							}

							protected void onPostExecute(String result) {
								super.onPostExecute(result);
								// A null or empty reply counts as a failed upload.
								if (result == null || "".equals(result)) {
									listener.error("上传失败");
									return;
								}
								try {
									JSONObject jobj = new JSONObject(result);
									// Success needs MsgCode to be exactly "1"; the Url field then
									// goes to complete as the second argument, beside the raw
									// reply. Any other code reports the raw reply, and unparsable
									// JSON or missing keys report a format error.
									if ("1".equals(jobj.getString("MsgCode"))) {
										String imageId = jobj.getString("Url");
										listener.complete(result, imageId);
									} else {
										listener.error("S==-1:" + result);
									}
								} catch (Exception e) {
									e.printStackTrace();
									listener.error("获取数据格式出错:" + result);
								}
							}
						}.execute(file.getAbsolutePath(), file);
					}

					@Override
					public void onLoadingCancelled(String imageUri, View view) {
						listener.error("图片加载取消");
					}
				});
	}
}
