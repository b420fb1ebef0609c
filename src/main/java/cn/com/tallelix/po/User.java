/*
 * Maps one USER table row through JPA and also serves as a Spring Security UserDetails, so the
 * same object carries the stored login name and password into authentication. Persisted columns
 * cover login data, names, role ids, status flags and LDAP details. A long run of @Transient
 * fields holds values that callers fill in, such as client state, space figures and counts.
 * Several getters compute their value on each call instead of returning the field: getNameStr
 * joins login name and nickname, getStatusStr turns status into a label, and getRoleNames resolves
 * roleIds through the shared GlobalCache.roleMap, so that map must be loaded before role names are
 * read.
 */
package cn.com.tallelix.po;

import base.GlobalCache;
import base.util.annotation.JtColumn;

import cn.com.tallelix.vo.ClientState;

import com.individual.common.utils.StringUtils;

import java.io.Serializable;
import java.util.Collection;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.Table;
import javax.persistence.Transient;

import org.springframework.security.core.GrantedAuthority;
import org.springframework.security.core.userdetails.UserDetails;

@Entity
@Table(name = "USER")
public class User implements UserDetails, Serializable {

    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    @Column(name = "UserID")
    @JtColumn(name = "UserID")
    private Integer id;

    @Column(name = "LoginName")
    @JtColumn(name = "LoginName")
    private String loginName;

    @Column(name = "UserName")
    @JtColumn(name = "UserName")
    private String realName;

    @Column(name = "PASSWORD")
    @JtColumn(name = "PASSWORD")
    private String password;

    /**
     * Holds comma-separated role ids that getRoleNames splits and looks up. Each segment is used
     * as a map key exactly as written, so spaces around the commas become part of the key.
     */
    @Column(name = "ROLE_IDS")
    @JtColumn(name = "ROLE_IDS")
    private String roleIds;

    @Column(name = "BindingMac")
    @JtColumn(name = "BindingMac")
    private Integer bindingMac;

    @Column(name = "FirstLogin")
    @JtColumn(name = "FirstLogin")
    private Integer firstLogin;

    @Column(name = "LoginNamePY")
    @JtColumn(name = "LoginNamePY")
    private String loginNamePy;

    @Column(name = "Memo")
    @JtColumn(name = "Memo")
    private String memo;

    @Column(name = "PinYin")
    @JtColumn(name = "PinYin")
    private String pinYin;

    /**
     * getStatusStr labels the values 1 and 2 and treats every other value as unknown. The
     * UserDetails methods below read neither this field nor isStop.
     */
    @Column(name = "STATUS")
    @JtColumn(name = "STATUS")
    private Integer status;

    @Column(name = "isStop")
    @JtColumn(name = "isStop")
    private Integer isStop;

    @Column(name = "IsLDAP")
    @JtColumn(name = "IsLDAP")
    private Integer isLDAP;

    /**
     * Persisted next to password, but getPassword returns only password and never this field.
     */
    @Column(name = "LdapPWD")
    @JtColumn(name = "LdapPWD")
    private String ldapPWD;

    @Column(name = "user_dn")
    @JtColumn(name = "user_dn")
    private String userDn;

    @Column(name = "nickname")
    @JtColumn(name = "nickname")
    private String nickname;

    public String getNickname() {
        return nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public String getUserDn() {
        return userDn;
    }

    public void setUserDn(String userDn) {
        this.userDn = userDn;
    }

    public Integer getIsStop() {
        return isStop;
    }

    public void setIsStop(Integer isStop) {
        this.isStop = isStop;
    }

    /**
     * Both client-state fields start null and change only through their setters; nothing in this
     * class compares them.
     */
    @Transient
    private ClientState clientState=null;

    @Transient
    private ClientState oldClientState=null;

    @Transient
    private String leftSpace;

    /**
     * leftSpace and leftSpaceNum are separate fields, so setting one does not update the other.
     */
    @Transient
    private Double leftSpaceNum;


    @Column(name = "UserType")
    @JtColumn(name = "UserType")
    private Integer userType;

    @Transient
    private String spaceUnit;


    public Double getLeftSpaceNum() {
        return leftSpaceNum;
    }

    public void setLeftSpaceNum(Double leftSpaceNum) {
        this.leftSpaceNum = leftSpaceNum;
    }

    public Integer getUserType() {
        return userType;
    }

    public void setUserType(Integer userType) {
        this.userType = userType;
    }

    /**
     * These three strings start empty rather than null. roleNames is rebuilt on every getRoleNames
     * call, which overwrites both its initial value and anything passed to setRoleNames.
     */
    @Transient
    private String roleNames = "";

    @Transient
    private String oldPasswd = "";

    @Transient
    private String userRepPasswd = "";


    @Transient
    private Integer spaceLimit;

    @Transient
    private Integer encrypt;

    @Transient
    private Long spaceUsed;

    @Transient
    private Integer orderType;

    @Transient
    private String nameStr;

    /**
     * @return login name, followed by the nickname in parentheses when one is set
     */
    public String getNameStr() {
        // The field is rewritten on every call, so a value from setNameStr lasts only until the
        // next read. For example, loginName "alice" with nickname "Al" gives "alice(Al)". With a
        // null login name the result is null, or "null(Al)" when a nickname is set.
        if(StringUtils.isNotEmpty(nickname)){
            nameStr=loginName+"("+nickname+")";
        }else{
            nameStr=loginName;
        }
        return nameStr;
    }

    /**
     * @param  nameStr the nameStr to set      
     */
    public void setNameStr(String nameStr) {
        this.nameStr = nameStr;
    }


    public Integer getOrderType() {
        return orderType;
    }

    public void setOrderType(Integer orderType) {
        this.orderType = orderType;
    }

    @Override
    public Collection<GrantedAuthority> getAuthorities() {
        return null;
    }

    @Override
    public String getPassword() {
        return password;
    }

    @Override
    public String getUsername() {
        return loginName;
    }

    @Override
    public boolean isAccountNonExpired() {
        return true;
    }

    @Override
    public boolean isAccountNonLocked() {
        return true;
    }

    @Override
    public boolean isCredentialsNonExpired() {
        return true;
    }

    @Override
    public boolean isEnabled() {
        return true;
    }

    public Integer getId() {
        return id;
    }

    public void setId(Integer id) {
        this.id = id;
    }


    public String getRealName() {
        return realName;
    }

    public void setRealName(String realName) {
        this.realName = realName;
    }

    public String getRoleIds() {
        return roleIds;
    }

    public Integer getStatus() {
        return status;
    }

    public void setStatus(Integer status) {
        this.status = status;
    }

    public void setRoleIds(String roleIds) {
        this.roleIds = roleIds;
    }

    public void setPassword(String password) {
        this.password = password;
    }


    @Transient
    private String statusStr;

    public String getStatusStr() {
        // The null check has to come first, because comparing a null Integer with 1 would unbox it
        // and throw NullPointerException. As in getNameStr, the result overwrites statusStr on
        // each call.
        if(status!=null){
            if(status==1){
                statusStr="启用";
            }else if(status==2){
                statusStr="停用";
            }else{
                statusStr="未知";
            }
        }else{
            statusStr="";
        }
        return statusStr;
    }

    public void setStatusStr(String statusStr) {
        this.statusStr = statusStr;
    }

    public String getRoleNames() {
        // Reset first so that repeated calls do not append to the previous result.
        roleNames = "";
        String roleIds = this.getRoleIds();
        if (!StringUtils.isEmpty(roleIds)) {
            // Example: roleIds "1,3,9", with roles 1 and 3 cached as "Admin" and "Editor" and 9
            // absent, builds "Admin,Editor,", which the trim below turns into "Admin,Editor". Ids
            // missing from the cache are skipped without notice.
            String idArr[] = roleIds.split(",");
            for (int i = 0; i < idArr.length; i++) {
                Role role = GlobalCache.roleMap.get(idArr[i]);
                if (role != null) {
                    roleNames += role.getRoleName() + ",";
                }
            }
        }
        // Drops the single trailing comma the loop leaves. When no id matched, roleNames is still
        // empty and is returned as it is.
        if (roleNames.endsWith(",")) {
            roleNames = roleNames.substring(0, (roleNames.length() - 1));
        }
        return roleNames;
    }

    public void setRoleNames(String roleNames) {
        this.roleNames = roleNames;
    }

    public String getOldPasswd() {
        return oldPasswd;
    }

    public void setOldPasswd(String oldPasswd) {
        this.oldPasswd = oldPasswd;
    }

    public String getUserRepPasswd() {
        return userRepPasswd;
    }

    public void setUserRepPasswd(String userRepPasswd) {
        this.userRepPasswd = userRepPasswd;
    }

    public String getLoginName() {
        return loginName;
    }

    public void setLoginName(String loginName) {
        this.loginName = loginName;
    }

    public Integer getBindingMac() {
        return bindingMac;
    }

    public void setBindingMac(Integer bindingMac) {
        this.bindingMac = bindingMac;
    }

    public Integer getFirstLogin() {
        return firstLogin;
    }

    public void setFirstLogin(Integer firstLogin) {
        this.firstLogin = firstLogin;
    }

    public String getLoginNamePy() {
        return loginNamePy;
    }

    public void setLoginNamePy(String loginNamePy) {
        this.loginNamePy = loginNamePy;
    }

    public String getMemo() {
        return memo;
    }

    public void setMemo(String memo) {
        this.memo = memo;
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
    
    @Transient
    private Integer resCount;
    
    public Integer getResCount() {
		return resCount;
	}

	public void setResCount(Integer resCount) {
		this.resCount = resCount;
	}

	public Long getSpaceUsed() {
        return spaceUsed;
    }

    public void setSpaceUsed(Long spaceUsed) {
        this.spaceUsed = spaceUsed;
    }

    @Transient
    private Integer teamCount;

    public Integer getTeamCount() {
        return teamCount;
    }

    public void setTeamCount(Integer teamCount) {
        this.teamCount = teamCount;
    }

    public String getPinYin() {
        return pinYin;
    }

    public void setPinYin(String pinYin) {
        this.pinYin = pinYin;
    }

    /**
     * @return the spaceUnit
     */
    public String getSpaceUnit() {
        return spaceUnit;
    }

    /**
     * @param  spaceUnit the spaceUnit to set      
     */
    public void setSpaceUnit(String spaceUnit) {
        this.spaceUnit = spaceUnit;
    }

    /**
     * @return the clientState
     */
    public ClientState getClientState() {
        return clientState;
    }

    /**
     * @param  clientState the clientState to set      
     */
    public void setClientState(ClientState clientState) {
        this.clientState = clientState;
    }

    /**
     * @return the oldClientState
     */
    public ClientState getOldClientState() {
        return oldClientState;
    }

    /**
     * @param  oldClientState the oldClientState to set      
     */
    public void setOldClientState(ClientState oldClientState) {
        this.oldClientState = oldClientState;
    }

    public String getLeftSpace() {
        return leftSpace;
    }

    public void setLeftSpace(String leftSpace) {
        this.leftSpace = leftSpace;
    }

    /**
     * @return the isLDAP
     */
    public Integer getIsLDAP() {
        return isLDAP;
    }

    /**
     * @param  isLDAP the isLDAP to set      
     */
    public void setIsLDAP(Integer isLDAP) {
        this.isLDAP = isLDAP;
    }

    /**
     * @return the ldapPWD
     */
    public String getLdapPWD() {
        return ldapPWD;
    }

    /**
     * @param  ldapPWD the ldapPWD to set      
     */
    public void setLdapPWD(String ldapPWD) {
        this.ldapPWD = ldapPWD;
    }


}
