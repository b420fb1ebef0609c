/*
 * Serializable holder for one authorization record. Each field carries the same column name in
 * both @Column and JtColumn, so either kind of annotation reader maps it alike. The class has
 * @Table but no @Entity or @Id annotation. Its getters and setters pass values through with no
 * checks or defaults.
 */
package cn.com.tallelix.po;

import base.util.annotation.JtColumn;

import java.io.Serializable;

import javax.persistence.Column;
import javax.persistence.Table;

/**
 * 授权文件po
 */
@Table(name = "AUTHORIZE")
@SuppressWarnings("serial")
public class Authorize implements Serializable {

	/**
	 * Integer rather than int, so an unset or NULL value stays null instead of becoming zero.
	 */
	@Column(name = "AuthType")
	@JtColumn(name = "AuthType")
	private Integer authType;

	@Column(name = "KeyID")
	@JtColumn(name = "KeyID")
	private String keyID;

	@Column(name = "ServerID")
	@JtColumn(name = "ServerID")
	private String serverID;
	@Column(name = "UserLimit")
	@JtColumn(name = "UserLimit")
	private Integer userLimit;

	@Column(name = "DayLeft")
	@JtColumn(name = "DayLeft")
	private Integer dayLeft;

	/**
	 * The name appears in both annotations, so renaming only one of them makes the two mappings
	 * disagree.
	 */
	@Column(name = "ServerPath")
	@JtColumn(name = "ServerPath")
	private String serverPath;

	/**
	 * 获取：权限类型
	 */
	public Integer getAuthType() {
		return authType;
	}

	/**
	 * 设置：权限类型
	 */
	public void setAuthType(Integer authType) {
		this.authType = authType;
	}

	/**
	 * 获取：关键id
	 */
	public String getKeyID() {
		return keyID;
	}

	/**
	 * 设置：关键id
	 */
	public void setKeyID(String keyID) {
		this.keyID = keyID;
	}

	/**
	 * 获取：服务id
	 */
	public String getServerID() {
		return serverID;
	}

	/**
	 * 设置：服务id
	 */
	public void setServerID(String serverID) {
		this.serverID = serverID;
	}

	/**
	 * 获取：用户限制
	 */
	public Integer getUserLimit() {
		return userLimit;
	}

	/**
	 * 设置：用户限制
	 */
	public void setUserLimit(Integer userLimit) {
		this.userLimit = userLimit;
	}

	/**
	 * 获取：剩余天数
	 */
	public Integer getDayLeft() {
		return dayLeft;
	}

	/**
	 * 设置：剩余天数
	 */
	public void setDayLeft(Integer dayLeft) {
		this.dayLeft = dayLeft;
	}

	/**
	 * These accessors pass the server path through unchanged, with no checks on the path.
	 */
	public String getServerPath() {
		return serverPath;
	}

	public void setServerPath(String serverPath) {
		this.serverPath = serverPath;
	}

	
}
