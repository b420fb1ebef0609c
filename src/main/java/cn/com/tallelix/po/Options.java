/*
 * Maps a row of the OPTIONS table to a JPA entity holding system-wide settings: default user, team
 * and resource space quotas with their units, resource paths and disk settings, login switches,
 * recycling and auto-clear settings, and LDAP connection details. Most accessors only read and
 * write their field, but seven getters replace a null with a default and store it back, so reading
 * them can change the entity. The three @Transient fields are never loaded from or saved to the
 * table and stay null until a caller sets them.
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
@Table(name = "OPTIONS")
public class Options implements Serializable {

	@Id
	@GeneratedValue(strategy = GenerationType.IDENTITY)
	@Column(name = "ID")
	@JtColumn(name = "ID")
	private Integer id;
	
	/**
	 * Each space quota is kept as a bare number with its unit in a separate string column, here
	 * userSpaceUnit. Nothing in this class converts between units, so callers must read each
	 * number together with its unit.
	 */
	@Column(name = "DefaultUserSpace")
	@JtColumn(name = "DefaultUserSpace")
	private Integer defaultUserSpace;
	
	@Column(name = "UserSpaceUnit")
	@JtColumn(name = "UserSpaceUnit")
	private String userSpaceUnit;
	
	@Column(name = "DefaultTeamSpace")
	@JtColumn(name = "DefaultTeamSpace")
	private Integer defaultTeamSpace;
	
	@Column(name = "TeamSpaceUnit")
	@JtColumn(name = "TeamSpaceUnit")
	private String teamSpaceUnit;
	
	@Column(name = "DefaultResSpace")
	@JtColumn(name = "DefaultResSpace")
	private Integer defaultResSpace;
	
	@Column(name = "ResSpaceUnit")
	@JtColumn(name = "ResSpaceUnit")
	private String resSpaceUnit;
	
	@Column(name = "DefaultResPath")
	@JtColumn(name = "DefaultResPath")
	private String defaultResPath;
	
	@Column(name = "DiskChar")
	@JtColumn(name = "DiskChar")
	private String diskChar;
	
	@Column(name = "IsLocalDisk")
	@JtColumn(name = "IsLocalDisk")
	private Integer isLocalDisk;
	
	@Column(name = "UserUniqueGroup")
	@JtColumn(name = "UserUniqueGroup")
	private Integer userUniqueGroup;
	
	@Column(name = "LogKeepBack")
	@JtColumn(name = "LogKeepBack")
	private Integer logKeepBack;
	
	@Column(name = "DefaultGroupResPath")
	@JtColumn(name = "DefaultGroupResPath")
	private String defaultGroupResPath;
	
	@Column(name = "AutoCreateUserRes")
	@JtColumn(name = "AutoCreateUserRes")
	private Integer autoCreateUserRes;
	
	@Column(name = "AutoCreateGroupRes")
	@JtColumn(name = "AutoCreateGroupRes")
	private Integer autoCreateGroupRes;
	
	@Column(name = "AllowPhoneLogin")
	@JtColumn(name = "AllowPhoneLogin")
	private Integer allowPhoneLogin;
	
	@Column(name = "AllowEmailLogin")
	@JtColumn(name = "AllowEmailLogin")
	private Integer allowEmailLogin;
	
	/**
	 * loginStat, isOpenLdap, port, startLink and ipOrDomain are spelled in lower camel case,
	 * unlike the other column names, and both annotations repeat that exact spelling.
	 */
	@Column(name = "loginStat")
	@JtColumn(name = "loginStat")
	private Integer loginStat;
	
	@Column(name = "IfRecycled")
	@JtColumn(name = "IfRecycled")
	private Integer ifRecycled;
	
	@Column(name = "AutoClearUser")
	@JtColumn(name = "AutoClearUser")
	private Integer autoClearUser;
	
	@Column(name = "AutoClearRecycled")
	@JtColumn(name = "AutoClearRecycled")
	private Integer autoClearRecycled;
	
	@Column(name = "IfHistoryVer")
	@JtColumn(name = "IfHistoryVer")
	private Integer ifHistoryVer;
	
	@Column(name = "IfLDAP")
	@JtColumn(name = "IfLDAP")
	private Integer ifLDAP;
	
	@Column(name = "IP")
	@JtColumn(name = "IP")
	private String ip;
	
	@Column(name = "DomainName")
	@JtColumn(name = "DomainName")
	private String domainName;
	
	@Column(name = "LdapAccounts")
	@JtColumn(name = "LdapAccounts")
	private String ldapAccounts;
	
	@Column(name = "LdapPassword")
	@JtColumn(name = "LdapPassword")
	private String ldapPassword;
	
	@Column(name = "OU")
	@JtColumn(name = "OU")
	private String ou;
	
	@Column(name = "isOpenLdap")
	@JtColumn(name = "isOpenLdap")
	private Integer isOpenLdap;

	@Column(name = "port")
	@JtColumn(name = "port")
	private Integer port;

	@Column(name = "startLink")
	@JtColumn(name = "startLink")
	private Integer startLink;

	@Column(name = "ipOrDomain")
	@JtColumn(name = "ipOrDomain")
	private String ipOrDomain;

	
	@Transient
	private String userDN;
	
	@Transient
	private String baseDN;
	
	@Transient
	private String host;
	
	/**
	 * A null isOpenLdap is replaced with 0 and written back into the field, so a read changes the
	 * entity. If the entity is managed, the next flush can persist that 0.
	 */
	public Integer getIsOpenLdap() {
		if(isOpenLdap ==null){
			isOpenLdap = 0;
		}
		return isOpenLdap;
	}

	public void setIsOpenLdap(Integer isOpenLdap) {
		this.isOpenLdap = isOpenLdap;
	}

	public String getHost() {
		return host;
	}

	public void setHost(String host) {
		this.host = host;
	}

	public String getBaseDN() {
		return baseDN;
	}

	public void setBaseDN(String baseDN) {
		this.baseDN = baseDN;
	}

	public String getUserDN() {
		return userDN;
	}

	public void setUserDN(String userDN) {
		this.userDN = userDN;
	}

	/**
	 * Getters like this one return null for an empty column. Only the getters for isOpenLdap,
	 * ifRecycled, autoClearUser, autoClearRecycled, ifHistoryVer, ifLDAP and port substitute a
	 * default.
	 */
	public Integer getLoginStat() {
		return loginStat;
	}

	public void setLoginStat(Integer loginStat) {
		this.loginStat = loginStat;
	}

	public String getDefaultResPath() {
		return defaultResPath;
	}

	public void setDefaultResPath(String defaultResPath) {
		this.defaultResPath = defaultResPath;
	}

	public String getDiskChar() {
		return diskChar;
	}

	public void setDiskChar(String diskChar) {
		this.diskChar = diskChar;
	}

	public Integer getIsLocalDisk() {
		return isLocalDisk;
	}

	public void setIsLocalDisk(Integer isLocalDisk) {
		this.isLocalDisk = isLocalDisk;
	}

	public Integer getId() {
		return id;
	}

	public void setId(Integer id) {
		this.id = id;
	}

	public Integer getUserUniqueGroup() {
		return userUniqueGroup;
	}

	public void setUserUniqueGroup(Integer userUniqueGroup) {
		this.userUniqueGroup = userUniqueGroup;
	}

	public String getDefaultGroupResPath() {
		return defaultGroupResPath;
	}

	public void setDefaultGroupResPath(String defaultGroupResPath) {
		this.defaultGroupResPath = defaultGroupResPath;
	}

	public Integer getAutoCreateUserRes() {
		return autoCreateUserRes;
	}

	public void setAutoCreateUserRes(Integer autoCreateUserRes) {
		this.autoCreateUserRes = autoCreateUserRes;
	}

	public Integer getAutoCreateGroupRes() {
		return autoCreateGroupRes;
	}

	public void setAutoCreateGroupRes(Integer autoCreateGroupRes) {
		this.autoCreateGroupRes = autoCreateGroupRes;
	}

	public Integer getAllowPhoneLogin() {
		return allowPhoneLogin;
	}

	public void setAllowPhoneLogin(Integer allowPhoneLogin) {
		this.allowPhoneLogin = allowPhoneLogin;
	}

	public Integer getAllowEmailLogin() {
		return allowEmailLogin;
	}

	public void setAllowEmailLogin(Integer allowEmailLogin) {
		this.allowEmailLogin = allowEmailLogin;
	}

	public Integer getDefaultUserSpace() {
		return defaultUserSpace;
	}

	public void setDefaultUserSpace(Integer defaultUserSpace) {
		this.defaultUserSpace = defaultUserSpace;
	}

	public String getUserSpaceUnit() {
		return userSpaceUnit;
	}

	public void setUserSpaceUnit(String userSpaceUnit) {
		this.userSpaceUnit = userSpaceUnit;
	}

	public Integer getDefaultTeamSpace() {
		return defaultTeamSpace;
	}

	public void setDefaultTeamSpace(Integer defaultTeamSpace) {
		this.defaultTeamSpace = defaultTeamSpace;
	}

	public String getTeamSpaceUnit() {
		return teamSpaceUnit;
	}

	public void setTeamSpaceUnit(String teamSpaceUnit) {
		this.teamSpaceUnit = teamSpaceUnit;
	}

	public Integer getDefaultResSpace() {
		return defaultResSpace;
	}

	public void setDefaultResSpace(Integer defaultResSpace) {
		this.defaultResSpace = defaultResSpace;
	}

	public String getResSpaceUnit() {
		return resSpaceUnit;
	}

	public void setResSpaceUnit(String resSpaceUnit) {
		this.resSpaceUnit = resSpaceUnit;
	}

	public Integer getLogKeepBack() {
		return logKeepBack;
	}

	public void setLogKeepBack(Integer logKeepBack) {
		this.logKeepBack = logKeepBack;
	}

	/**
	 * Same lazy default as getIsOpenLdap: a null ifRecycled becomes 0 and stays in the field.
	 */
	public Integer getIfRecycled() {
		if(ifRecycled==null){
			ifRecycled=0;
		}
		return ifRecycled;
	}

	public void setIfRecycled(Integer ifRecycled) {
		this.ifRecycled = ifRecycled;
	}

	/**
	 * A null autoClearUser becomes 999 and is stored back. If the setter puts null back, the next
	 * read restores 999.
	 */
	public Integer getAutoClearUser() {
		if(autoClearUser==null){
			autoClearUser=999;
		}
		return autoClearUser;
	}

	public void setAutoClearUser(Integer autoClearUser) {
		this.autoClearUser = autoClearUser;
	}

	/**
	 * Same rule as autoClearUser: a null becomes 999 and is kept in the field.
	 */
	public Integer getAutoClearRecycled() {
		if(autoClearRecycled==null){
			autoClearRecycled=999;
		}
		return autoClearRecycled;
	}

	public void setAutoClearRecycled(Integer autoClearRecycled) {
		this.autoClearRecycled = autoClearRecycled;
	}

	/**
	 * A null ifHistoryVer becomes 0 and stays in the field.
	 */
	public Integer getIfHistoryVer() {
		if(ifHistoryVer==null){
			ifHistoryVer = 0;
		}
		return ifHistoryVer;
	}

	public void setIfHistoryVer(Integer ifHistoryVer) {
		this.ifHistoryVer = ifHistoryVer;
	}

	/**
	 * A null ifLDAP becomes 0 and stays in the field.
	 */
	public Integer getIfLDAP() {
		if(ifLDAP==null){
			ifLDAP = 0;
		}
		return ifLDAP;
	}

	public void setIfLDAP(Integer ifLDAP) {
		this.ifLDAP = ifLDAP;
	}

	public String getIp() {
		return ip;
	}

	public void setIp(String ip) {
		this.ip = ip;
	}

	public String getDomainName() {
		return domainName;
	}

	public void setDomainName(String domainName) {
		this.domainName = domainName;
	}

	public String getLdapAccounts() {
		return ldapAccounts;
	}

	public void setLdapAccounts(String ldapAccounts) {
		this.ldapAccounts = ldapAccounts;
	}

	public String getLdapPassword() {
		return ldapPassword;
	}

	public void setLdapPassword(String ldapPassword) {
		this.ldapPassword = ldapPassword;
	}

	public String getOu() {
		return ou;
	}

	public void setOu(String ou) {
		this.ou = ou;
	}

	/**
	 * Only null triggers the default of 389. An explicitly stored value such as 0 is returned
	 * unchanged.
	 */
	public Integer getPort() {
		if (port == null){
			port = 389;
		}
		return port;
	}

	public void setPort(Integer port) {
		this.port = port;
	}

	public Integer getStartLink() {
		return startLink;
	}

	public void setStartLink(Integer startLink) {
		this.startLink = startLink;
	}

	public String getIpOrDomain() {
		return ipOrDomain;
	}

	public void setIpOrDomain(String ipOrDomain) {
		this.ipOrDomain = ipOrDomain;
	}
}
