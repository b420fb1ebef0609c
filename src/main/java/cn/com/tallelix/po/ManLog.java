/*
 * Hibernate entity for the manLog table, one row per administrator action: who acted, when, from
 * which address, on which menu, and on up to three named targets. Every column is also tagged for
 * JdbcTemplateUtil, so raw SQL rows with the labels ID, LoginName, Time and the rest fill it as
 * well. The id comes from the database and all other fields are set by whoever records the action.
 */
package cn.com.tallelix.po;

import base.util.annotation.JtColumn;

import java.io.Serializable;
import java.util.Date;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.Table;

/**
 * 管理员后台操作日志实体(日志库)
 */
@Entity
@Table(name = "manLog")
@SuppressWarnings("serial")
public class ManLog implements Serializable {
	/**
	 * 日志id
	 */
	@Id
	@GeneratedValue(strategy = GenerationType.IDENTITY)
	@Column(name = "ID")
	@JtColumn(name = "ID")
	private Integer id;

	/**
	 * 操作的管理员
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
	 * 操作的菜单id
	 */
	@Column(name = "MenuID")
	@JtColumn(name = "MenuID")
	private Integer menuId;

	/**
	 * 操作详情
	 */
	@Column(name = "Detail")
	@JtColumn(name = "Detail")
	private String detail;

	/**
	 * 备注
	 */
	@Column(name = "Memo")
	@JtColumn(name = "Memo")
	private String memo;

	/**
	 * 操作对象
	 */
	@Column(name = "TargetName")
	@JtColumn(name = "TargetName")
	private String targetName;

	/**
	 * 操作对象1
	 */
	@Column(name = "TargetName1")
	@JtColumn(name = "TargetName1")
	private String targetName1;

	/**
	 * 操作对象2
	 */
	@Column(name = "TargetName2")
	@JtColumn(name = "TargetName2")
	private String targetName2;

	public Integer getId() {
		return id;
	}

	public void setId(Integer id) {
		this.id = id;
	}

	/**
	 * When a ManLog serves as a search object, ParamMapUtil adds a non-blank loginName as
	 * "loginName,like", so "adm" matches "admin"; a null or blank name adds no criterion.
	 */
	public String getLoginName() {
		return loginName;
	}

	public void setLoginName(String loginName) {
		this.loginName = loginName;
	}

	/**
	 * Through JdbcTemplateUtil the driver's value for Time is passed on unchanged; a
	 * java.sql.Timestamp is a Date, so it fits this field.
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
	 * Read through JdbcTemplateUtil, any numeric column is narrowed with intValue, so a BIGINT 7
	 * becomes Integer 7; as a search value it becomes "menuId,eq", an exact match.
	 */
	public Integer getMenuId() {
		return menuId;
	}

	public void setMenuId(Integer menuId) {
		this.menuId = menuId;
	}

	/**
	 * Free text; as a search value it is matched with like, so "del" finds every row whose detail
	 * contains it.
	 */
	public String getDetail() {
		return detail;
	}

	public void setDetail(String detail) {
		this.detail = detail;
	}

	public String getMemo() {
		return memo;
	}

	public void setMemo(String memo) {
		this.memo = memo;
	}

	/**
	 * The three target columns are stored side by side, and nothing here links them to one
	 * another.
	 */
	public String getTargetName() {
		return targetName;
	}

	public void setTargetName(String targetName) {
		this.targetName = targetName;
	}

	public String getTargetName1() {
		return targetName1;
	}

	public void setTargetName1(String targetName1) {
		this.targetName1 = targetName1;
	}

	public String getTargetName2() {
		return targetName2;
	}

	public void setTargetName2(String targetName2) {
		this.targetName2 = targetName2;
	}
}
