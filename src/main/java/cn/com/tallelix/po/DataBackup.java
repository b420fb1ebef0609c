/*
 * Unannotated bean that groups one backup server's state: connection address and status, data-disk
 * list, current plan and backup file list. Setters store the given lists and plan object by
 * reference, with no copy and no null check. As a result, later changes made through the caller's
 * references show up here.
 */
package cn.com.tallelix.po;

import java.util.List;

public class DataBackup {

	/**
	 * 备份接管连接ip地址
	 */
	private String backupServerIp;

	/**
	 * 连接状态
	 */
	private String connectStatus;

	/**
	 * 数据盘列表
	 */
	private List<StorageList> storageListArray;

	/**
	 * 当前计划信息
	 */
	private TaskList taskList;
	
	/**
	 * 备份文件列表
	 */
	private List<BackupFileList> backupFileList;

	

	/**
	 * Returns the stored list itself, so a caller that changes it also changes this bean's
	 * contents.
	 */
	public List<BackupFileList> getBackupFileList() {
		return backupFileList;
	}

	public void setBackupFileList(List<BackupFileList> backupFileList) {
		this.backupFileList = backupFileList;
	}

	public String getBackupServerIp() {
		return backupServerIp;
	}

	/**
	 * 设置：备份接管ip地址
	 */
	public void setBackupServerIp(String backupServerIp) {
		this.backupServerIp = backupServerIp;
	}

	public String getConnectStatus() {
		return connectStatus;
	}

	/**
	 * 设置：连接状态
	 */
	public void setConnectStatus(String connectStatus) {
		this.connectStatus = connectStatus;
	}

	/**
	 * 设置：数据盘列表
	 */
	public void setStorageListArray(List<StorageList> storageListArray) {
		// Keeps the caller's list; null is accepted and returned as is by the getter.
		this.storageListArray = storageListArray;
	}

	/**
	 * 获取：数据盘列表
	 */
	public List<StorageList> getStorageListArray() {
		return storageListArray;
	}

	/**
	 * 获取：当前计划信息
	 */
	public TaskList getTaskList() {
		return taskList;
	}

	/**
	 * 设置：当前计划信息
	 */
	public void setTaskList(TaskList taskList) {
		this.taskList = taskList;
	}

}
