/*
 * Hibernate entity for an external_link_info row that JdbcTemplateUtil can also fill from plain
 * SQL, because each JtColumn name matches its Column name. The database assigns the identity id on
 * insert. Every other stored field, including the creation and expiry dates, is set by callers,
 * not by the entity.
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
import javax.persistence.Transient;

/**
 * 外链实体
 */
@Entity
@Table(name = "external_link_info")
@SuppressWarnings("serial")
public class ExternalLinkInfo implements Serializable {
	/**
	 * 外链id
	 */
	@Id
	@GeneratedValue(strategy = GenerationType.IDENTITY)
	@Column(name = "ID")
	@JtColumn(name = "ID")
	private Integer id;

	/**
	 * 外链名称
	 */
	@Column(name = "Name")
	@JtColumn(name = "Name")
	private String name;

	/**
	 * 外链地址
	 */
	@Column(name = "Url")
	@JtColumn(name = "Url")
	private String url;

	/**
	 * 提取码
	 */
	@Column(name = "Fetch_code")
	@JtColumn(name = "Fetch_code")
	private String fetchCode;

	/**
	 * 创建外链的用户id
	 */
	@Column(name = "User_id")
	@JtColumn(name = "User_id")
	private Integer userId;

	/**
	 * 创建时间
	 */
	@Column(name = "Create_tm")
	@JtColumn(name = "Create_tm")
	private Date createTm;

	/**
	 * 失效时间
	 */
	@Column(name = "End")
	@JtColumn(name = "End")
	private Date end;

	/**
	 * 创建外链的用户登录名
	 */
	@Transient
	private String loginName;

	/**
	 * Null until the entity is saved, because the identity value comes from the database.
	 */
	public Integer getId() {
		return id;
	}

	public void setId(Integer id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getFetchCode() {
		return fetchCode;
	}

	public void setFetchCode(String fetchCode) {
		this.fetchCode = fetchCode;
	}

	public Integer getUserId() {
		return userId;
	}

	public void setUserId(Integer userId) {
		this.userId = userId;
	}

	/**
	 * Nothing here fills this in, so a link saved without it has a null creation time.
	 */
	public Date getCreateTm() {
		return createTm;
	}

	public void setCreateTm(Date createTm) {
		this.createTm = createTm;
	}

	/**
	 * This is only a stored value: no check against the current time happens here, so callers
	 * decide whether the link has expired.
	 */
	public Date getEnd() {
		return end;
	}

	public void setEnd(Date end) {
		this.end = end;
	}

	/**
	 * Not persisted and, having no JtColumn, never filled by JdbcTemplateUtil; it stays null
	 * unless a caller sets it after loading.
	 */
	public String getLoginName() {
		return loginName;
	}

	public void setLoginName(String loginName) {
		this.loginName = loginName;
	}
}
