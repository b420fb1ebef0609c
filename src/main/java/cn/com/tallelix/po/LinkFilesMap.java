/*
 * Row of link_files_map that pairs one link id with one file path, so a link to several files
 * takes several rows. It has @Table and @Column but no @Entity or @Id, so it is not an annotated
 * Hibernate entity; rows reach it through JdbcTemplateUtil's JtColumn labels.
 */
package cn.com.tallelix.po;

import base.util.annotation.JtColumn;

import java.io.Serializable;

import javax.persistence.Column;
import javax.persistence.Table;

/**
 * 外链与文件映射实体
 */
@Table(name = "link_files_map")
@SuppressWarnings("serial")
public class LinkFilesMap implements Serializable {
	/**
	 * 映射id
	 */
	@Column(name = "ID")
	@JtColumn(name = "ID")
	private Integer id;

	/**
	 * 外链id
	 */
	@Column(name = "Link_id")
	@JtColumn(name = "Link_id")
	private Integer linkId;

	/**
	 * 外链的文件路径
	 */
	@Column(name = "File_path")
	@JtColumn(name = "File_path")
	private String filePath;

	public Integer getId() {
		return id;
	}

	public void setId(Integer id) {
		this.id = id;
	}

	/**
	 * A plain Integer with no relation mapping, so nothing checks that the link exists.
	 */
	public Integer getLinkId() {
		return linkId;
	}

	public void setLinkId(Integer linkId) {
		this.linkId = linkId;
	}

	public String getFilePath() {
		return filePath;
	}

	public void setFilePath(String filePath) {
		this.filePath = filePath;
	}
}
