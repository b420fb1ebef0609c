/*
 * Hibernate entity for a LOGCONFIG row that ties a code and a name to a request url.
 * JdbcTemplateUtil can read the same rows by these column labels, matched without regard to case.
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
 * 日志配置实体
 */
@Entity
@Table(name = "LOGCONFIG")
@SuppressWarnings("serial")
public class LogConfig implements Serializable {
	/**
	 * 日志配置id
	 */
	@Id
	@GeneratedValue(strategy = GenerationType.IDENTITY)
	@Column(name = "ID")
	@JtColumn(name = "ID")
	private Integer id;

	/**
	 * 日志code
	 */
	@Column(name = "Code")
	@JtColumn(name = "Code")
	private String code;

	/**
	 * 记录日志的请求地址
	 */
	@Column(name = "Url")
	@JtColumn(name = "Url")
	private String url;

	/**
	 * 日志名称
	 */
	@Column(name = "Name")
	@JtColumn(name = "Name")
	private String name;

	/**
	 * Assigned by the database on insert, so it is null on a new, unsaved entity.
	 */
	public Integer getId() {
		return id;
	}

	public void setId(Integer id) {
		this.id = id;
	}

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}

	/**
	 * Kept exactly as given, with no normalising, so any comparison with a request path must use
	 * the same form.
	 */
	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}
}
