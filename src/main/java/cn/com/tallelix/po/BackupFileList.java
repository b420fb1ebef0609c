/*
 * Plain bean for one backup file entry: an id, a path and a flag marking directories.
 */
package cn.com.tallelix.po;

/**
 * 备份文件信息
 */
public class BackupFileList {

	private Integer backupFileId;// 文件id
	private String filePath;// 文件路径
	/**
	 * Defaults to false, so an entry counts as a file until setDir(true) is called.
	 */
	private boolean dir = false;

	public boolean isDir() {
		return dir;
	}

	public void setDir(boolean dir) {
		this.dir = dir;
	}

	public Integer getBackupFileId() {
		return backupFileId;
	}

	/**
	 * 设置：文件id
	 */
	public void setBackupFileId(Integer backupFileId) {
		this.backupFileId = backupFileId;
	}

	public String getFilePath() {
		return filePath;
	}

	/**
	 * 设置：文件路径
	 */
	public void setFilePath(String filePath) {
		this.filePath = filePath;
	}

}
