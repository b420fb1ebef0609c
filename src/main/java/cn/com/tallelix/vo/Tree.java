/*
 * Plain node of a folder tree: it points to its parent through the parent's id string rather than
 * a reference, and carries a display name, the file path and flags for starting expanded and for
 * having children.
 */
package cn.com.tallelix.vo;

/**
 * 目录树节点
 */
public class Tree {

	private String id;

	/**
	 * Holds the id of the parent node; the accessors getpId and getIsParent make JavaBeans
	 * introspection report the properties as pId and isParent.
	 */
	private String pId;

	private String name;

	private String filePath;

	private boolean open;

	private boolean isParent;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getpId() {
		return pId;
	}

	public void setpId(String pId) {
		this.pId = pId;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getFilePath() {
		return filePath;
	}

	public void setFilePath(String filePath) {
		this.filePath = filePath;
	}

	public boolean isOpen() {
		return open;
	}

	public void setOpen(boolean open) {
		this.open = open;
	}

	public boolean getIsParent() {
		return isParent;
	}

	public void setIsParent(boolean isParent) {
		this.isParent = isParent;
	}
}
