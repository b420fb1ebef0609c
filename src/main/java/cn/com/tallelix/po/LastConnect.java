/*
 * Serializable record of a recent client connection, with the same column names in @Column and
 * JtColumn. It covers login, address, start time, duration and read and written data amounts. One
 * derived display value is added on top of the mapped data. getStartTimeStr formats startTime
 * through DateUtil on every call and caches the text in a @Transient field that is not mapped to a
 * column.
 */
package cn.com.tallelix.po;

import base.util.DateUtil;
import base.util.annotation.JtColumn;

import java.io.Serializable;
import java.util.Date;

import javax.persistence.Column;
import javax.persistence.Table;
import javax.persistence.Transient;

/**
 * 最近连接实体
 */
@Table(name = "LASTCONNECT")
@SuppressWarnings("serial")
public class LastConnect implements Serializable {
	/**
	 * 登陆用户名
	 */
	@Column(name = "LoginName")
	@JtColumn(name = "LoginName")
	private String loginName;

	/**
	 * 客户端ip地址
	 */
	@Column(name = "Ip")
	@JtColumn(name = "Ip")
	private String ip;

	/**
	 * 客户端mac地址
	 */
	@Column(name = "Mac")
	@JtColumn(name = "Mac")
	private String mac;

	/**
	 * 开始时间
	 */
	@Column(name = "StartTime")
	@JtColumn(name = "StartTime")
	private Date startTime;

	@Transient
	private String startTimeStr;

	/**
	 * 连接时长
	 */
	@Column(name = "ConnTime")
	@JtColumn(name = "ConnTime")
	private Integer connTime;

	/**
	 * 读取的数据量
	 */
	@Column(name = "ReadKilo")
	@JtColumn(name = "ReadKilo")
	private Integer readKilo;

	/**
	 * 写入的数据量
	 */
	@Column(name = "WriteKilo")
	@JtColumn(name = "WriteKilo")
	private Integer writeKilo;

	public String getLoginName() {
		return loginName;
	}

	/**
	 * 设置：登陆用户名
	 */
	public void setLoginName(String loginName) {
		this.loginName = loginName;
	}

	public String getIp() {
		return ip;
	}

	/**
	 * 设置：客户端ip地址
	 */
	public void setIp(String ip) {
		this.ip = ip;
	}

	public String getMac() {
		return mac;
	}

	/**
	 * 设置：客户端mac地址
	 */
	public void setMac(String mac) {
		this.mac = mac;
	}

	public Date getStartTime() {
		return startTime;
	}

	/**
	 * 设置：开始时间
	 */
	public void setStartTime(Date startTime) {
		this.startTime = startTime;
	}

	/**
	 * Recomputed on each call, so the text always follows the current startTime. A null start time
	 * yields an empty string rather than null, so display code needs no null check.
	 */
	public String getStartTimeStr() {
		if (startTime != null) {
			// The pattern gives a 24-hour timestamp to the second, nineteen characters long.
			startTimeStr = DateUtil.formatDate(startTime, "yyyy-MM-dd HH:mm:ss");
		} else {
			startTimeStr = "";
		}
		return startTimeStr;
	}

	/**
	 * A value stored here is replaced the next time getStartTimeStr runs, so it never overrides
	 * startTime.
	 */
	public void setStartTimeStr(String startTimeStr) {
		this.startTimeStr = startTimeStr;
	}

	public Integer getConnTime() {
		return connTime;
	}

	/**
	 * 设置：连接时长
	 */
	public void setConnTime(Integer connTime) {
		this.connTime = connTime;
	}

	/**
	 * Read and written amounts are nullable Integers; no unit conversion or summing happens here.
	 */
	public Integer getReadKilo() {
		return readKilo;
	}

	/**
	 * 设置：读取的数据量
	 */
	public void setReadKilo(Integer readKilo) {
		this.readKilo = readKilo;
	}

	public Integer getWriteKilo() {
		return writeKilo;
	}

	/**
	 * 设置：写入的数据量
	 */
	public void setWriteKilo(Integer writeKilo) {
		this.writeKilo = writeKilo;
	}

}
