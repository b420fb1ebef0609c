/*
 * Plain, unmapped holder for one task's id, name, status, event type, period, execute time,
 * reserve count, end time and progress rate. The constructor gives every field a non-null starting
 * value, and the accessors only read and write fields.
 */
package cn.com.tallelix.po;

public class TaskList {

	private Integer taskID;
	private String taskName;
	private Integer taskStatus;
	private Integer eventType;
	private Integer periodValue;
	private String executeTime;
	private Integer reserveCount;
	private String taskEndTime;
	/**
	 * processRate is a primitive double, so unlike the boxed Integer fields it can never hold
	 * null.
	 */
	private double processRate;
	
	public double getProcessRate() {
		return processRate;
	}
	public void setProcessRate(double processRate) {
		this.processRate = processRate;
	}
	public String getTaskEndTime() {
		return taskEndTime;
	}
	public void setTaskEndTime(String taskEndTime) {
		this.taskEndTime = taskEndTime;
	}
	/**
	 * Every field starts as 0, "" or 0.0, so getters on a fresh instance never return null. The
	 * setters for the boxed Integer and String fields can still store null afterwards.
	 */
	public TaskList(){
		taskID = 0;
		taskName = "";
		taskStatus = 0;
		eventType = 0;
		periodValue = 0;
		executeTime = "";
		reserveCount = 0;
		taskEndTime = "";
		processRate = 0.0;
	}
	
	public Integer getTaskID() {
		return taskID;
	}
	public void setTaskID(Integer taskID) {
		this.taskID = taskID;
	}
	public String getTaskName() {
		return taskName;
	}
	public void setTaskName(String taskName) {
		this.taskName = taskName;
	}
	public Integer getTaskStatus() {
		return taskStatus;
	}
	public void setTaskStatus(Integer taskStatus) {
		this.taskStatus = taskStatus;
	}
	public Integer getEventType() {
		return eventType;
	}
	public void setEventType(Integer eventType) {
		this.eventType = eventType;
	}
	public Integer getPeriodValue() {
		return periodValue;
	}
	public void setPeriodValue(Integer periodValue) {
		this.periodValue = periodValue;
	}
	public String getExecuteTime() {
		return executeTime;
	}
	public void setExecuteTime(String executeTime) {
		this.executeTime = executeTime;
	}
	public Integer getReserveCount() {
		return reserveCount;
	}
	public void setReserveCount(Integer reserveCount) {
		this.reserveCount = reserveCount;
	}
}
