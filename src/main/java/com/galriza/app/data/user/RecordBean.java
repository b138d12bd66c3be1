/*
 * A serializable data holder for one record, carrying its type, times, amount, payer and user ids,
 * service day counts, names and payment fields. It has no logic: each setter stores its argument
 * unchecked, and each getter returns the stored value. Primitive fields read as zero and object
 * fields as null until they are set. Only toString reads several fields together, and it reports
 * just four of them.
 */
package com.galriza.app.data.user;

import java.io.Serializable;

public class RecordBean implements Serializable{
/**
 * A fixed value lets Java serialization read streams written by any build of this class with the
 * same value; changing it makes earlier serialized records fail to load with
 * InvalidClassException.
 */
private static final long serialVersionUID = 1L;
	
	private int type;                 //操作类型
	private long createTime;          //操作时间
	/**
	 * Boxed Double rather than a primitive, so an unset or cleared price is null instead of 0.0.
	 */
	private Double price;             //每次消费或收入的金额
	private long payUserId;           //消费金额给的那个用户
	private long id;
	private int serviceDayCount;            //服务的天数
	private String userNumber;
	private long bueTime;
	private String userName;          //用户的名字
	private String title;
	private int status;               //服务的状态
	private String doctorName;        //医生的名字
	private int catcheServiceDay;
	private String lipinkaNumber;
	private int payType;
	private String mAliPayNumber;         //支付宝支付の订单号
	private int isTimeOut;
	private long effectTime;
	private long userId;
	private int idAgree;
	public int getType() {
		return type;
	}
	public void setType(int type) {
		this.type = type;
	}
	public long getCreateTime() {
		return createTime;
	}
	public void setCreateTime(long createTime) {
		this.createTime = createTime;
	}
	/**
	 * May return null, so a caller that unboxes it to a double throws NullPointerException when no
	 * price was set.
	 */
	public Double getPrice() {
		return price;
	}
	public void setPrice(Double price) {
		this.price = price;
	}
	public long getPayUserId() {
		return payUserId;
	}
	public void setPayUserId(long payUserId) {
		this.payUserId = payUserId;
	}
	public long getId() {
		return id;
	}
	public void setId(long id) {
		this.id = id;
	}
	public int getServiceDayCount() {
		return serviceDayCount;
	}
	public void setServiceDayCount(int serviceDayCount) {
		this.serviceDayCount = serviceDayCount;
	}
	public String getUserNumber() {
		return userNumber;
	}
	public void setUserNumber(String userNumber) {
		this.userNumber = userNumber;
	}
	public String getUserName() {
		return userName;
	}
	public void setUserName(String userName) {
		this.userName = userName;
	}
	public String getTitle() {
		return title;
	}
	public void setTitle(String title) {
		this.title = title;
	}
	public int getStatus() {
		return status;
	}
	public void setStatus(int status) {
		this.status = status;
	}
	
	public String getDoctorName() {
		return doctorName;
	}
	public void setDoctorName(String doctorName) {
		this.doctorName = doctorName;
	}
	public int getCatcheServiceDay() {
		return catcheServiceDay;
	}
	public void setCatcheServiceDay(int catcheServiceDay) {
		this.catcheServiceDay = catcheServiceDay;
	}

	public String getLipinkaNumber() {
		return lipinkaNumber;
	}
	public void setLipinkaNumber(String lipinkaNumber) {
		this.lipinkaNumber = lipinkaNumber;
	}
	
	public int getPayType() {
		return payType;
	}
	public void setPayType(int payType) {
		this.payType = payType;
	}
	/**
	 * The accessor names keep the field's lowercase m prefix, so callers must use getmAliPayNumber
	 * and setmAliPayNumber.
	 */
	public String getmAliPayNumber() {
		return mAliPayNumber;
	}
	public void setmAliPayNumber(String mAliPayNumber) {
		this.mAliPayNumber = mAliPayNumber;
	}	
	
	public int getIsTimeOut() {
		return isTimeOut;
	}
	public void setIsTimeOut(int isTimeOut) {
		this.isTimeOut = isTimeOut;
	}	
		
	public long getBueTime() {
		return bueTime;
	}
	public void setBueTime(long bueTime) {
		this.bueTime = bueTime;
	}
		
	public long getEffectTime() {
		return effectTime;
	}
	public void setEffectTime(long effectTime) {
		this.effectTime = effectTime;
	}
	
	public long getUserId() {
		return userId;
	}
	public void setUserId(long userId) {
		this.userId = userId;
	}
	public int getIdAgree() {
		return idAgree;
	}
	public void setIdAgree(int idAgree) {
		this.idAgree = idAgree;
	}
	
	@Override
	public String toString()
	{
		// Only type, createTime, price and payUserId are printed, so two records that differ in
		// any other field look the same here; a null price prints as "null".
		return "RecordBean [type=" + type + ", createTime=" + createTime + ", price=" + price + ", payUserId=" + payUserId + "]";
	}
}
