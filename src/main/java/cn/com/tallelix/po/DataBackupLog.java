/*
 * JPA entity for one backup log row in table tblog. Its columns are named both by @Column and by
 * matching JtColumn names. LogID comes from a database identity column, so a new object's key
 * stays null until the provider fills it on insert. Log type, source, event type, user, client and
 * read flag are plain Integers. Nothing here checks their range.
 */
package cn.com.tallelix.po;

import base.util.annotation.JtColumn;

import java.io.Serializable;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.Table;

/**
 * 数据备份日志实体
 */
@Entity
@Table(name = "tblog")
@SuppressWarnings("serial")
public class DataBackupLog implements Serializable {

	/**
	 * 日志id
	 */
	@Id
	@GeneratedValue(strategy = GenerationType.IDENTITY)
	@Column(name = "LogID")
	@JtColumn(name = "LogID")
	private Integer logID;

	/**
	 * 日志时间
	 */
	@Column(name = "LogTime")
	@JtColumn(name = "LogTime")
	private String logTime;

	/**
	 * 日志描述
	 */
	@Column(name = "LogDescription")
	@JtColumn(name = "LogDescription")
	private String logDescription;

	/**
	 * 日志种类
	 */
	@Column(name = "LogType")
	@JtColumn(name = "LogType")
	private Integer logType;

	/**
	 * 日志来源
	 */
	@Column(name = "LogSource")
	@JtColumn(name = "LogSource")
	private Integer logSource;

	/**
	 * 事件种类
	 */
	@Column(name = "EventType")
	@JtColumn(name = "EventType")
	private Integer eventType;

	/**
	 * 用户ID
	 */
	@Column(name = "UserID")
	@JtColumn(name = "UserID")
	private Integer userID;

	/**
	 * 客户端ID
	 */
	@Column(name = "ClientID")
	@JtColumn(name = "ClientID")
	private Integer clientID;

	/**
	 * 客户端名称
	 */
	@Column(name = "ClientPCName")
	@JtColumn(name = "ClientPCName")
	private String clientPCName;

	/**
	 * 是否已读
	 */
	@Column(name = "IsRead")
	@JtColumn(name = "IsRead")
	private Integer isRead;

	/**
	 * 获取：客户端名称
	 */
	public String getClientPCName() {
		return clientPCName;
	}

	/**
	 * 设置：客户端名称
	 */
	public void setClientPCName(String clientPCName) {
		this.clientPCName = clientPCName;
	}

	/**
	 * Null for an object not yet inserted, because the identity column supplies the value only
	 * when the row is written.
	 */
	public Integer getLogID() {
		return logID;
	}

	/**
	 * 设置：日志id
	 */
	public void setLogID(Integer logID) {
		// Sets the primary key directly. JPA does not allow changing the key of an entity it
		// already manages, so use this only on objects not yet tied to a row.
		this.logID = logID;
	}

	/**
	 * Time is held as a String, so no date parsing or format check happens here.
	 */
	public String getLogTime() {
		return logTime;
	}

	/**
	 * 设置：日志时间
	 */
	public void setLogTime(String logTime) {
		// Any text, including null, is stored unchanged; its format is left to callers.
		this.logTime = logTime;
	}

	public String getLogDescription() {
		return logDescription;
	}

	/**
	 * 设置：日志描述
	 */
	public void setLogDescription(String logDescription) {
		this.logDescription = logDescription;
	}

	/**
	 * Log type, source and event type are raw integer codes that this class neither validates nor
	 * maps to labels.
	 */
	public Integer getLogType() {
		return logType;
	}

	/**
	 * 设置：日志种类
	 */
	public void setLogType(Integer logType) {
		this.logType = logType;
	}

	public Integer getLogSource() {
		return logSource;
	}

	/**
	 * 设置：日志来源
	 */
	public void setLogSource(Integer logSource) {
		this.logSource = logSource;
	}

	public Integer getEventType() {
		return eventType;
	}

	/**
	 * 设置：事件种类
	 */
	public void setEventType(Integer eventType) {
		this.eventType = eventType;
	}

	public Integer getUserID() {
		return userID;
	}

	/**
	 * 设置：用户ID
	 */
	public void setUserID(Integer userID) {
		this.userID = userID;
	}

	/**
	 * Client id and client PC name are separate columns that this class does not keep in step.
	 */
	public Integer getClientID() {
		return clientID;
	}

	/**
	 * 设置：客户端ID
	 */
	public void setClientID(Integer clientID) {
		this.clientID = clientID;
	}

	/**
	 * Read state is an Integer flag rather than a boolean, so null, 0, 1 and any other value all
	 * pass through unchanged.
	 */
	public Integer getIsRead() {
		return isRead;
	}

	/**
	 * 设置：是否已读
	 */
	public void setIsRead(Integer isRead) {
		this.isRead = isRead;
	}

}
