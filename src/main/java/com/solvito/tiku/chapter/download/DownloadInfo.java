/*
 * Holds one downloadable chapter item (video id, handout id and URL, site and subject ids, size,
 * name, and a download status with percent progress) and passes it between Android components as a
 * Parcelable. writeToParcel and CREATOR.createFromParcel must handle the same thirteen fields in
 * the same order, because a Parcel is read back by position. Adding a field means changing both
 * methods together. id, itemPosition and selectState are not parceled, so a copy rebuilt from a
 * Parcel has them at 0, 0 and false. getStatusInfo turns the status codes used by
 * DownloaderHandout (100 to 400) into display text.
 */
package com.solvito.tiku.chapter.download;

import android.os.Parcel;
import android.os.Parcelable;

public class DownloadInfo implements Parcelable{

	public static final Parcelable.Creator<DownloadInfo> CREATOR
    = new Parcelable.Creator() {
        // Reads in exactly the write order of writeToParcel; changing one order without the other
        // shifts every later field onto the wrong value.
        public DownloadInfo createFromParcel(Parcel in) {
            DownloadInfo info = new DownloadInfo();
            info.setVideoId(in.readString());
            info.setProgress(in.readInt());
            info.setProgressText(in.readString());
            info.setStatus(in.readInt());
            info.setSiteId(in.readInt());
            info.setName(in.readString());
            info.setChapterCourseId(in.readInt());
            info.setHandoutId(in.readInt());
            info.setChapterSize(in.readFloat());
            info.setHandoutURL(in.readString());
            info.setParentSiteId(in.readInt());
            info.setSubjectId(in.readInt());
            info.setCreateTime(in.readLong());
            return info;
        }

        public DownloadInfo[] newArray(int size) {
            return new DownloadInfo[size];
        }
    };
    
	private static final long serialVersionUID = 1L;
    /**数据库自增ID**/
    private int id;
    /**视频ID*/
    private String videoId;
    /**下载状态*/
    private int status; 
    /**下载进度 %*/
    private int progress;
    /**下载进度提示字段*/
    private String progressText;
    private float chapterSize;
    private int chapterCourseId;
    private String handoutURL;
    private int handoutId;
    private int siteId;
    private int parentSiteId;
    private int subjectId;
    private String name;
    private int itemPosition;
    private long createTime;
    private boolean selectState = false;
    public long getCreateTime() {
		return createTime;
	}

	public void setCreateTime(long createTime) {
		this.createTime = createTime;
	}

	public DownloadInfo(){}
    /**
     * Sets only identity and location fields; progress, status, chapterSize and createTime stay 0,
     * so getStatusInfo shows the failed text until a status is set, and getProgressText falls back
     * to its default.
     */
    public DownloadInfo(String VideoId,int ChapterCourseId,int HandoutId,String HandoutURL,String name,
    		int SiteId,int parentSiteId,int subjectId) {
        this.videoId = VideoId;
        this.chapterCourseId = ChapterCourseId;
        this.handoutId = HandoutId;
        this.handoutURL = HandoutURL;
        this.name = name;
        this.siteId = SiteId;
        this.parentSiteId = parentSiteId;
        this.subjectId = subjectId;
    }

    /**
     * Takes every parceled field, but in a different order from the Parcel: name is the fifth
     * parameter here but the sixth value written in writeToParcel, so match by name, not position.
     */
    public DownloadInfo(String videoID, int progress, String progressText, int status, String name, int chapterCourseId, int handoutId, String handoutURL, int siteId, float chapterSize, int parentSiteId, int subjectId, long createTime) {
        this.videoId = videoID;
        this.progress = progress;
        this.progressText = progressText;
        this.status = status;
        this.createTime = createTime;
        this.name = name;
        this.chapterCourseId = chapterCourseId;
        this.handoutId = handoutId;
        this.handoutURL = handoutURL;
        this.siteId = siteId;
        this.chapterSize = chapterSize;
        this.parentSiteId = parentSiteId;
        this.subjectId = subjectId;
    }
    
    public int getParentSiteId() {
		return parentSiteId;
	}

	public void setParentSiteId(int parentSiteId) {
		this.parentSiteId = parentSiteId;
	}

	public int getSubjectId() {
		return subjectId;
	}

	public void setSubjectId(int subjectId) {
		this.subjectId = subjectId;
	}

	public int getItemPosition() {
		return itemPosition;
	}

	public void setItemPosition(int itemPosition) {
		this.itemPosition = itemPosition;
	}

	public float getChapterSize() {
		return chapterSize;
	}

	public void setChapterSize(float chapterSize) {
		this.chapterSize = chapterSize;
	}

	/**
	 * Returns the id as text, e.g. 42 gives "42"; getIntHandoutId returns the raw int.
	 */
	public String getHandoutId() {
		return handoutId+"";
	}
	public int getIntHandoutId() {
		return handoutId;
	}

	public void setHandoutId(int handoutId) {
		this.handoutId = handoutId;
	}

	public String getHandoutURL() {
		return handoutURL;
	}

	public void setHandoutURL(String handoutURL) {
		this.handoutURL = handoutURL;
	}

	public int getId() {
		return id;
	}

	public int getChapterCourseId() {
		return chapterCourseId;
	}

	public void setChapterCourseId(int chapterCourseId) {
		this.chapterCourseId = chapterCourseId;
	}

	public void setId(int id) {
		this.id = id;
	}

	public int getSiteId() {
        return siteId;
    }

    public void setSiteId(int siteId) {
        this.siteId = siteId;
    }
    
	public String getVideoId() {
		return videoId;
	}

	public void setVideoId(String videoId) {
		this.videoId = videoId;
	}

	public int getProgress() {
		return progress;
	}

	public void setProgress(int progress) {
		this.progress = progress;
	}

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public String getProgressText() {
		// Stores the default on the first read of a null value, so a later writeToParcel sends "0M
		// / 0M" rather than null.
		if(progressText==null){progressText="0M / 0M";}
		return progressText;
	}

	public void setProgressText(String progressText) {
		this.progressText = progressText;
	}
	/**
	 * Maps 100 to waiting, 200 to downloading, 300 to paused and 400 to downloaded; every other
	 * code, such as FAILED (500) or an unset 0, falls to the download-failed text.
	 */
	public String getStatusInfo(){
		String text ="";
		switch (status) {
			case 100:
				text = "等待中";
				break;
			case 200:
				text = "正在下载";
				break;
			case 300:
				text = "暂停中";
				break;
			case 400:
				text = "已下载";
				break;
			default:
				text = "下载失败";
				break;
		}
		return text;
	}

	public boolean isSelectState() {
		return selectState;
	}

	public void setSelectState(boolean selectState) {
		this.selectState = selectState;
	}
	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}
	@Override
    public int describeContents() {
        // No file descriptors are written, so no content flags are reported.
        return 0;
    }

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(videoId);
		dest.writeInt(progress);
		dest.writeString(progressText);
		dest.writeInt(status);
		dest.writeInt(siteId);
		dest.writeString(name);
		dest.writeInt(chapterCourseId);
		dest.writeInt(handoutId);
		dest.writeFloat(chapterSize);
		dest.writeString(handoutURL);
		dest.writeInt(parentSiteId);
		dest.writeInt(subjectId);
		dest.writeLong(createTime);
		
	}
}
