/*
 * Plain, unmapped holder for one storage device's id, name, path, total size and available size,
 * filled and read through its accessors.
 */
package cn.com.tallelix.po;

public class StorageList {
	
	private Integer storageId; //存储设备Id
	private String storageName; //存储设备名称
	private String storagePath; //存储路径
	/**
	 * Both sizes are primitive longs, so they default to 0 and cannot be null, unlike the boxed
	 * storageId. No unit is recorded with them.
	 */
	private long storageTotalSize; //总空间大小
	private long storageAvailableSize; //可用空间大小
	
	public void setStorageId(Integer storageId) {
		this.storageId = storageId;
	}
	public Integer getStorageId() {
		return storageId;
	}
	public void setStorageName(String storageName) {
		this.storageName = storageName;
	}
	public String getStorageName() {
		return storageName;
	}
	public void setStoragePath(String storagePath) {
		this.storagePath = storagePath;
	}
	public String getStoragePath() {
		return storagePath;
	}
	public void setStorageTotalSize(long storageTotalSize) {
		this.storageTotalSize = storageTotalSize;
	}
	public long getStorageTotalSize() {
		return storageTotalSize;
	}
	public void setStorageAvailableSize(long storageAvailableSize) {
		this.storageAvailableSize = storageAvailableSize;
	}
	public long getStorageAvailableSize() {
		return storageAvailableSize;
	}

}
