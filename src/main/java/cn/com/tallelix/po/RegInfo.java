/*
 * Registration record from reginfo: a server id with a company's name, address, contact, telephone
 * and mail. It carries @Table and @Column but no @Entity or @Id, so rather than being loaded as an
 * annotated Hibernate entity it is filled by JdbcTemplateUtil through the JtColumn labels.
 */
package cn.com.tallelix.po;

import base.util.annotation.JtColumn;

import java.io.Serializable;

import javax.persistence.Column;
import javax.persistence.Table;

/**
 * 注册信息实体
 */
@Table(name = "reginfo")
@SuppressWarnings("serial")
public class RegInfo implements Serializable {
	/**
	 * 注册信息id
	 */
	@Column(name = "ID")
	@JtColumn(name = "ID")
	private Integer id;

	/**
	 * 服务id
	 */
	@Column(name = "ServerID")
	@JtColumn(name = "ServerID")
	private String serverID;

	/**
	 * 公司名称
	 */
	@Column(name = "ComName")
	@JtColumn(name = "ComName")
	private String comName;

	/**
	 * 公司地址
	 */
	@Column(name = "ComAddr")
	@JtColumn(name = "ComAddr")
	private String comAddr;

	/**
	 * 联系人
	 */
	@Column(name = "Contact")
	@JtColumn(name = "Contact")
	private String contact;

	/**
	 * 电话
	 */
	@Column(name = "Tel")
	@JtColumn(name = "Tel")
	private String tel;

	/**
	 * 邮箱
	 */
	@Column(name = "Mail")
	@JtColumn(name = "Mail")
	private String mail;

	public Integer getId() {
		return id;
	}

	public void setId(Integer id) {
		this.id = id;
	}

	/**
	 * A String although it names an id: JdbcTemplateUtil converts whatever the column holds with
	 * toString, so a numeric ServerID 42 arrives as "42".
	 */
	public String getServerID() {
		return serverID;
	}

	public void setServerID(String serverID) {
		this.serverID = serverID;
	}

	public String getComName() {
		return comName;
	}

	public void setComName(String comName) {
		this.comName = comName;
	}

	public String getComAddr() {
		return comAddr;
	}

	public void setComAddr(String comAddr) {
		this.comAddr = comAddr;
	}

	public String getContact() {
		return contact;
	}

	public void setContact(String contact) {
		this.contact = contact;
	}

	public String getTel() {
		return tel;
	}

	public void setTel(String tel) {
		this.tel = tel;
	}

	/**
	 * Stored as given, with no format check here.
	 */
	public String getMail() {
		return mail;
	}

	public void setMail(String mail) {
		this.mail = mail;
	}
}
