/*
 * JPA entity for a recycle-bin item in table movers_recycled. It has an identity-generated ID and
 * columns named in both @Column and JtColumn. It also holds two @Transient display strings:
 * pathStr, rebuilt from path on each getPathStr call, and sizeStr, which is only stored and
 * returned. Two accessor pairs, getsPath/setsPath and getSPath/setSPath, read and write the same
 * sPath field.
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
 * 回收站实体
 */
@Entity
@Table(name = "movers_recycled")
@SuppressWarnings("serial")
public class MRecycled implements Serializable {

	/**
	 * 实体序号
	 */
	@Id
	@GeneratedValue(strategy = GenerationType.IDENTITY)
	@Column(name = "ID")
	@JtColumn(name = "ID")
	private Integer id;

	/**
	 * Source for getPathStr, which requires this to be non-null when it runs.
	 */
	@Column(name = "PATH")
	@JtColumn(name = "PATH")
	private String path;

	/**
	 * 回收站类型
	 */
	@Column(name = "Type")
	@JtColumn(name = "Type")
	private Integer type;

	/**
	 * 回收站大小
	 */
	@Column(name = "SIZE")
	@JtColumn(name = "SIZE")
	private Long size;

	/**
	 * 回收站所处位置
	 */
	@Column(name = "POSITION")
	@JtColumn(name = "POSITION")
	private Integer position;

	/**
	 * 删除的用户名称
	 */
	@Column(name = "User_name")
	@JtColumn(name = "User_name")
	private String userName;

	/**
	 * Modification time and the two deletion times are nullable Dates stored as given, with no
	 * ordering enforced between them.
	 */
	@Column(name = "Modify_time")
	@JtColumn(name = "Modify_time")
	private Date modifyTM;

	/**
	 * 用户有权限删除的时间
	 */
	@Column(name = "Delete_time_lv1")
	@JtColumn(name = "Delete_time_lv1")
	private Date deleteTMLV1;

	/**
	 * 管理员有权限删除的时间
	 */
	@Column(name = "Delete_time_lv2")
	@JtColumn(name = "Delete_time_lv2")
	private Date deleteTMLV2;

	/**
	 * 回收站源信息
	 */
	@Column(name = "SPath")
	@JtColumn(name = "SPath")
	private String sPath;
	
	/**
	 * Never derived here; it holds only what setSizeStr last stored, so it is null until set,
	 * whatever size holds.
	 */
	@Transient
	private String sizeStr;

	/**
	 * Filled by getPathStr; a value set through setPathStr lasts only until that getter's next
	 * call.
	 */
	@Transient
	private String pathStr;

	/**
	 * 获取：回收站源信息
	 */
	public String getsPath() {
		return sPath;
	}

	/**
	 * 设置：回收站源信息
	 */
	public void setsPath(String sPath) {
		this.sPath = sPath;
	}

	/**
	 * Paths longer than 30 characters are cut to their first 30 plus "...": a 45-character path
	 * becomes 33 characters, while a 30-character path comes back whole. A null path throws
	 * NullPointerException here.
	 */
	public String getPathStr() {
		if (path.length() > 30) {
			pathStr = path.substring(0, 30) + "...";
		} else {
			pathStr = path;
		}
		return pathStr;
	}

	public void setPathStr(String pathStr) {
		this.pathStr = pathStr;
	}

	public Integer getId() {
		return id;
	}

	/**
	 * 设置：id
	 */
	public void setId(Integer id) {
		this.id = id;
	}

	public String getPath() {
		return path;
	}

	/**
	 * 设置：回收站物理路径
	 */
	public void setPath(String path) {
		this.path = path;
	}

	public Integer getType() {
		return type;
	}

	/**
	 * 设置：类型
	 */
	public void setType(Integer type) {
		this.type = type;
	}

	/**
	 * Size is a Long, so values beyond the int range fit; nothing here formats it into sizeStr.
	 */
	public Long getSize() {
		return size;
	}

	/**
	 * 设置：回收站大小
	 */
	public void setSize(Long size) {
		this.size = size;
	}

	public Integer getPosition() {
		return position;
	}

	/**
	 * 设置：回收站位置
	 */
	public void setPosition(Integer position) {
		this.position = position;
	}

	public String getUserName() {
		return userName;
	}

	/**
	 * 设置：用户名称
	 */
	public void setUserName(String userName) {
		this.userName = userName;
	}

	public Date getModifyTM() {
		return modifyTM;
	}

	/**
	 * 设置：修改时间
	 */
	public void setModifyTM(Date modifyTM) {
		this.modifyTM = modifyTM;
	}

	/**
	 * Level-one and level-two deletion times are separate Dates. Nothing here compares them with
	 * each other or with the current time.
	 */
	public Date getDeleteTMLV1() {
		return deleteTMLV1;
	}

	/**
	 * 设置：Normal用户能够删除的时间
	 */
	public void setDeleteTMLV1(Date deleteTMLV1) {
		this.deleteTMLV1 = deleteTMLV1;
	}

	public Date getDeleteTMLV2() {
		return deleteTMLV2;
	}

	/**
	 * 设置：管理员能够删除的时间
	 */
	public void setDeleteTMLV2(Date deleteTMLV2) {
		this.deleteTMLV2 = deleteTMLV2;
	}

	public String getSizeStr() {
		return sizeStr;
	}

	public void setSizeStr(String sizeStr) {
		this.sizeStr = sizeStr;
	}

	/**
	 * Same field as getsPath and setsPath, so a value written through either pair is visible
	 * through the other.
	 */
	public String getSPath() {
		return sPath;
	}

	public void setSPath(String sPath) {
		this.sPath = sPath;
	}

}
