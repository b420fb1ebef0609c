/*
 * Row of userlog recording a user's action on a file: who, when, from which address, on which path
 * and with what detail. It has @Table but no @Entity or @Id, so it is read through
 * JdbcTemplateUtil's labels rather than loaded as an annotated Hibernate entity.
 */
package cn.com.tallelix.po;

import base.util.annotation.JtColumn;

import java.io.Serializable;
import java.util.Date;

import javax.persistence.Column;
import javax.persistence.Table;

/**
 * 用户操作日志实体(日志库)
 */
@Table(name = "userlog")
@SuppressWarnings("serial")
public class UserLog implements Serializable {
	/**
	 * 日志id
	 */
	@Column(name = "ID")
	@JtColumn(name = "ID")
	private Integer id;

	/**
	 * 用户登录名
	 */
	@Column(name = "LoginName")
	@JtColumn(name = "LoginName")
	private String loginName;

	/**
	 * 操作时间
	 */
	@Column(name = "Time")
	@JtColumn(name = "Time")
	private Date time;

	/**
	 * 客户端ip地址
	 */
	@Column(name = "IpAddr")
	@JtColumn(name = "IpAddr")
	private String ipAddr;

	/**
	 * 操作的文件路径
	 */
	@Column(name = "FilePath")
	@JtColumn(name = "FilePath")
	private String filePath;

	/**
	 * 操作详情
	 */
	@Column(name = "Detail")
	@JtColumn(name = "Detail")
	private String detail;

	public Integer getId() {
		return id;
	}

	public void setId(Integer id) {
		this.id = id;
	}

	public String getLoginName() {
		return loginName;
	}

	public void setLoginName(String loginName) {
		this.loginName = loginName;
	}

	/**
	 * The driver's value passes through JdbcTemplateUtil unchanged; a Timestamp is a Date, so it
	 * is accepted.
	 */
	public Date getTime() {
		return time;
	}

	public void setTime(Date time) {
		this.time = time;
	}

	public String getIpAddr() {
		return ipAddr;
	}

	public void setIpAddr(String ipAddr) {
		this.ipAddr = ipAddr;
	}

	/**
	 * As a search value ParamMapUtil adds it as "filePath,like", which matches every path that
	 * contains it, so "/docs" matches "/docs/a.txt".
	 */
	public String getFilePath() {
		return filePath;
	}

	public void setFilePath(String filePath) {
		this.filePath = filePath;
	}

	public String getDetail() {
		return detail;
	}

	public void setDetail(String detail) {
		this.detail = detail;
	}
}
