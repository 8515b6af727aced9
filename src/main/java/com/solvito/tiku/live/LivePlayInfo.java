/*
 * Holds one scheduled live or on-demand class session: display text, start and end timestamps,
 * room connection details, booking counters and client flags, all set through setters that do no
 * validation. Instances order and compare by dataStartTime alone, so a sorted list runs from the
 * earliest start, and two sessions that start at the same time count as the same entry for both
 * equals and compareTo. The class is Serializable so that a whole instance can travel as an Intent
 * extra, as the remind dialog does when it opens the player.
 */
package com.solvito.tiku.live;

import java.io.Serializable;

public class LivePlayInfo implements Comparable<LivePlayInfo>,Serializable {
	/**
	 * Pinned so the serialized form keeps the same id when members change, which the computed
	 * default id would not.
	 */
	private static final long serialVersionUID = 1L;
	private String urlPhoto;//广告页地址
	private String subjectName;//头部文字
	private String playTime;//时间段
	/**
	 * The one key read by compareTo and equals; no code here converts it, so its unit is whatever
	 * callers store.
	 */
	private long dataStartTime;//直播开始时间戳
	private long dataEndTime;	//直播结束时间戳
	private int playState;//直播状态
	
	private double CoursePrice;//课程价格
	public double getCoursePrice() {
		return CoursePrice;
	}
	
	public void setCoursePrice(double coursePrice) {
		CoursePrice = coursePrice;
	}
	public boolean isVodLive() {
		return VodLive;
	}
	
	public void setVodLive(boolean vodLive) {
		VodLive = vodLive;
	}
	public int getIsBooking() {
		return IsBooking;
	}
	public void setIsBooking(int isBooking) {
		IsBooking = isBooking;
	}
	public int getLimitBookingNum() {
		return LimitBookingNum;
	}
	public void setLimitBookingNum(int limitBookingNum) {
		LimitBookingNum = limitBookingNum;
	}
	public int getRemainBookingNum() {
		return RemainBookingNum;
	}
	public void setRemainBookingNum(int remainBookingNum) {
		RemainBookingNum = remainBookingNum;
	}
	public int getIsShowBookingNum() {
		return IsShowBookingNum;
	}
	public void setIsShowBookingNum(int isShowBookingNum) {
		IsShowBookingNum = isShowBookingNum;
	}
	public int getIsBookingJoinRoom() {
		return IsBookingJoinRoom;
	}
	public void setIsBookingJoinRoom(int isBookingJoinRoom) {
		IsBookingJoinRoom = isBookingJoinRoom;
	}
	public boolean isOpenWebAndroid() {
		return OpenWebAndroid;
	}
	public void setOpenWebAndroid(boolean openWebAndroid) {
		OpenWebAndroid = openWebAndroid;
	}
	public boolean isDefauleShowVideo() {
		return DefauleShowVideo;
	}
	public void setDefauleShowVideo(boolean defauleShowVideo) {
		DefauleShowVideo = defauleShowVideo;
	}
	/**
	 * These booking markers are ints, not booleans, and the values callers store in them are never
	 * checked here.
	 */
	private int IsBooking;//是否预定直播课的标识
	private int LimitBookingNum;//约课人数最大个数限制
	private int RemainBookingNum;//剩余可约人数
	private int IsShowBookingNum;//是否显示剩余可约人数标识
	private int IsBookingJoinRoom;//已经预约的学员是否可以进入房间
	private boolean OpenWebAndroid;//安卓是否访问webview标识
	private boolean DefauleShowVideo;//默认是否显示视频
	private boolean VodLive;//是否为点播
	
	
	private String LiveUrl;//直播地址
	
	private String shortSlogan;//该直播间简称
	private String number;//房间号
	private String domain;//服务器域名
	private String joinpwd;//加入房间密码
	private String teacherName;//老师姓名
	/**
	 * Starts as the empty string, so getOrderDay returns "" rather than null until a caller sets
	 * it.
	 */
	private String orderDay = "";//直播时间
	private int CourseID;
	
	
	private int BookingNum;//已经预约学生数量
	/**
	 * Defaults to false; within this class only toString reads it.
	 */
	private boolean isLastLine=false;//判断是否为最后一条

	
	public String getOrderDay() {
		return orderDay;
	}
	
	public void setOrderDay(String orderDay) {
		this.orderDay = orderDay;
	}
	
	public int getBookingNum() {
		return BookingNum;
	}
	public void setBookingNum(int bookingNum) {
		BookingNum = bookingNum;
	}
	
	public String getShortSlogan() {
		return shortSlogan;
	}
	
	public void setShortSlogan(String shortSlogan) {
		this.shortSlogan = shortSlogan;
	}
	public int getCourseID() {
		return CourseID;
	}
	public void setCourseID(int courseID) {
		CourseID = courseID;
	}
	public String getTeacherName() {
		return teacherName;
	}
	
	public void setTeacherName(String teacherName) {
		this.teacherName = teacherName;
	}
	
	public LivePlayInfo() {
		
		
	}

	/**
	 * Compares explicitly rather than subtracting, because the difference of two longs narrowed to
	 * an int could overflow and flip its sign. For example, 1000 against 2000 gives -1, and 2000
	 * against 2000 gives 0.
	 */
	@Override
	public int compareTo(LivePlayInfo another) {
		// 按直播开始时间升序排列
		return this.dataStartTime < another.dataStartTime ? -1 : (this.dataStartTime == another.dataStartTime ? 0 : 1);
	}
	
	
	/**
	 * Matches compareTo by looking only at dataStartTime, so two sessions in different rooms that
	 * begin at the same instant are equal, and a list's contains or remove will match either one.
	 */
	@Override
	public boolean equals(Object o) {
		return this.dataStartTime == ((LivePlayInfo)o).dataStartTime;
	}
  
	public long getDataEndTime() {
		return dataEndTime;
	}
	
	public void setDataEndTime(long dataEndTime) {
		this.dataEndTime = dataEndTime;
	}
	
	public String getJoinpwd() {
		return joinpwd;
	}
	
	public void setJoinpwd(String joinpwd) {
		this.joinpwd = joinpwd;
	}
	
	public String getNumber() {
		return number;
	}
	
	public void setNumber(String number) {
		this.number = number;
	}
	
	public String getDomain() {
		return domain;
	}
	
	public void setDomain(String domain) {
		this.domain = domain;
	}
	
	public long getDataStartTime() {
		return dataStartTime;
	}

	public void setDataStartTime(long l) {
		this.dataStartTime = l;
	}
	
	public String getLiveUrl() {
		return LiveUrl;
	}
	
	public void setLiveUrl(String liveUrl) {
		LiveUrl = liveUrl;
	}
	
	public String getUrlPhoto() {
		return urlPhoto;
	}

	public void setUrlPhoto(String urlPhone) {
		this.urlPhoto = urlPhone;
	}
	
	public String getSubjectName() {
		return subjectName;
	}
	
	public void setSubjectName(String subjectName) {
		this.subjectName = subjectName;
	}
	
	public String getPlayTime() {
		return playTime;
	}
	
	public void setPlayTime(String playTime) {
		this.playTime = playTime;
	}
	
	public int getPlayState() {
		return playState;
	}
	
	public void setPlayState(int playState) {
		this.playState = playState;
	}

	/**
	 * Builds a one-line dump of nearly every field; CoursePrice and VodLive are the ones left out.
	 */
	@Override
	public String toString() {
		return "LivePlayInfo [urlPhoto=" + urlPhoto + ", subjectName=" + subjectName + ", playTime=" + playTime + ", dataStartTime=" + dataStartTime
				+ ", dataEndTime=" + dataEndTime + ", playState=" + playState + ", LiveUrl=" + LiveUrl + ", joinpwd=" + joinpwd + ", number=" + number + ", domain=" + domain + ", teacherName="
				+ teacherName + ", CourseID=" + CourseID + ", shortSlogan=" + shortSlogan + ", BookingNum=" + BookingNum + ", orderDay=" + orderDay + ", isLastLine=" + isLastLine
				+ ", OpenWebAndroid=" + OpenWebAndroid + ", DefauleShowVideo=" + DefauleShowVideo + ", LimitBookingNum=" + LimitBookingNum
				+ ", RemainBookingNum=" + RemainBookingNum + ", IsShowBookingNum=" + IsShowBookingNum + ", IsBookingJoinRoom=" + IsBookingJoinRoom
				+ ", IsBooking=" + IsBooking + "]";
	}
}
