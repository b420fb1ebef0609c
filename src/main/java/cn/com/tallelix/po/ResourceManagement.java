/*
 * Maps a row of the Resource table to a JPA entity: the resource's name, path, type, owner, space
 * limit, space used, unit, encryption value and mark. A larger set of @Transient fields holds
 * extra data that callers fill in, such as login name, nickname, permission, remaining space,
 * origin and sort order. JPA ignores those fields. Only getUserPermissionStr derives a value;
 * every other accessor just reads or writes its field.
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
import javax.persistence.Transient;

@Entity
@Table(name = "Resource")
public class ResourceManagement implements Serializable{
	
	/**
	 * The database assigns ResourceID on insert (IDENTITY), so it is null on a new instance until
	 * the row is written.
	 */
	@Id
	@GeneratedValue(strategy = GenerationType.IDENTITY)
	@Column(name = "ResourceID")
	@JtColumn(name = "ResourceID")
	private Integer id;
	
	@Column(name = "ResName")
	@JtColumn(name = "ResName")
	private String resName;
	
	@Column(name = "ResPath")
	@JtColumn(name = "ResPath")
	private String resPath;
	
	@Column(name = "ResType")
	@JtColumn(name = "ResType")
	private Integer resType;
	
	@Column(name = "ResOwner")
	@JtColumn(name = "ResOwner")
	private Integer resOwner;
	
	@Column(name = "SpaceLimit")
	@JtColumn(name = "SpaceLimit")
	private Integer spaceLimit;
	
	@Column(name = "Encrypt")
	@JtColumn(name = "Encrypt")
	private Integer encrypt;
	
	/**
	 * spaceUsed is a Long while spaceLimit is an Integer, and the class keeps no conversion
	 * between them or to spaceUnit, so any comparison happens in the caller.
	 */
	@Column(name = "SpaceUsed")
	@JtColumn(name = "SpaceUsed")
	private Long spaceUsed;
	
	@Column(name = "SpaceUnit")
	@JtColumn(name = "SpaceUnit")
	private String spaceUnit;
	
	@Column(name = "Mark")
	@JtColumn(name = "Mark")
	private String mark;
	
	@Transient
	@JtColumn(name = "loginName")
	private String loginName;
	
	@Transient
	@JtColumn(name = "nickname")
	private String nickname;
	
	@Transient
	private Integer unit;
	
	@Transient
	private Integer userGroup;
	
	@Transient
	private Integer teamGroup;
	
	@Transient
	@JtColumn(name = "userPermission")
	private Integer userPermission;

	@Transient
	private String userPermissionStr;

	@Transient
	private String teamPermissionStr;

	/**
	 * leftSpace holds a string and leftSpaceNum a number. Both are set only by callers, and
	 * nothing here keeps them in step.
	 */
	@Transient
	private String leftSpace;

	@Transient
	private Double leftSpaceNum;

	@Transient
	private String resFrom;

	@Transient
	private Integer orderType;

	public Double getLeftSpaceNum() {
		return leftSpaceNum;
	}

	public void setLeftSpaceNum(Double leftSpaceNum) {
		this.leftSpaceNum = leftSpaceNum;
	}

	public Integer getOrderType() {
		return orderType;
	}

	public void setOrderType(Integer orderType) {
		this.orderType = orderType;
	}

	public String getLoginName()
	{
		return loginName;
	}

	public void setLoginName(String loginName)
	{
		this.loginName = loginName;
	}
	
	public Integer getUserPermission()
	{
		return userPermission;
	}

	public void setUserPermission(Integer userPermission)
	{
		this.userPermission = userPermission;
	}

	public Integer getUnit()
	{
		return unit;
	}

	public void setUnit(Integer unit)
	{
		this.unit = unit;
	}
	
	/**
	 * Maps userPermission to a label: 0 is no permission, 1 read-only, 2 read-write and 7 full
	 * control. Any other value, for example 3, leaves userPermissionStr unchanged, so the result
	 * is whatever setUserPermissionStr last stored, or null. userPermission must be set first,
	 * because intValue is called on it.
	 */
	public String getUserPermissionStr()
	{
		if(userPermission.intValue() == 0)
		{
			userPermissionStr = "没有任何权限";
		}
		
		if(userPermission.intValue() == 1)
		{
			userPermissionStr = "只读";
		}
		
		if(userPermission.intValue() == 2)
		{
			userPermissionStr = "读写";
		}
		
		if(userPermission.intValue() == 7)
		{
			userPermissionStr = "完全控制";
		}
		
		return userPermissionStr;
	}

	/**
	 * A value stored here survives only until getUserPermissionStr runs with userPermission equal
	 * to 0, 1, 2 or 7, which overwrites it.
	 */
	public void setUserPermissionStr(String userPermissionStr)
	{
		
		this.userPermissionStr = userPermissionStr;
	}
	
	/**
	 * Unlike the user label, teamPermissionStr is never derived. It returns only what the setter
	 * stored.
	 */
	public String getTeamPermissionStr()
	{
		return teamPermissionStr;
	}

	public void setTeamPermissionStr(String teamPermissionStr)
	{
		this.teamPermissionStr = teamPermissionStr;
	}

	public Integer getUserGroup()
	{
		return userGroup;
	}

	public void setUserGroup(Integer userGroup)
	{
		this.userGroup = userGroup;
	}

	public Integer getTeamGroup()
	{
		return teamGroup;
	}

	public void setTeamGroup(Integer teamGroup)
	{
		this.teamGroup = teamGroup;
	}
	
	public Integer getId() {
		return id;
	}
	public void setId(Integer id) {
		this.id = id;
	}
	public String getResName() {
		return resName;
	}
	public void setResName(String resName) {
		this.resName = resName;
	}
	public String getResPath() {
		return resPath;
	}
	public void setResPath(String resPath) {
		this.resPath = resPath;
	}
	public Integer getResType() {
		return resType;
	}
	public void setResType(Integer resType) {
		this.resType = resType;
	}
	public Integer getResOwner() {
		return resOwner;
	}
	public void setResOwner(Integer resOwner) {
		this.resOwner = resOwner;
	}
	public Integer getSpaceLimit() {
		return spaceLimit;
	}
	public void setSpaceLimit(Integer spaceLimit) {
		this.spaceLimit = spaceLimit;
	}
	public Integer getEncrypt() {
		return encrypt;
	}
	public void setEncrypt(Integer encrypt) {
		this.encrypt = encrypt;
	}
	public Long getSpaceUsed() {
		return spaceUsed;
	}
	public void setSpaceUsed(Long spaceUsed) {
		this.spaceUsed = spaceUsed;
	}

	public String getResFrom() {
		return resFrom;
	}

	public void setResFrom(String resFrom) {
		this.resFrom = resFrom;
	}

	public String getSpaceUnit() {
		return spaceUnit;
	}

	public void setSpaceUnit(String spaceUnit) {
		this.spaceUnit = spaceUnit;
	}

	public String getLeftSpace() {
		return leftSpace;
	}

	public void setLeftSpace(String leftSpace) {
		this.leftSpace = leftSpace;
	}

	public String getMark() {
		return mark;
	}

	public void setMark(String mark) {
		this.mark = mark;
	}

	public String getNickname() {
		return nickname;
	}

	public void setNickname(String nickname) {
		this.nickname = nickname;
	}
}
