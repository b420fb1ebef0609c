/*
 * Describes one user's membership in a team: a user id, a team id, a role number and a tag,
 * annotated with USERTEAMMAP column names. The class carries @Table but neither @Entity nor @Id,
 * so JPA does not manage it as an entity. Its @JtColumn names pair fields with column names, and
 * this includes the transient user-name fields. getRoleStr and getNameStr derive display text from
 * role, login name and nickname on each call.
 */
package cn.com.tallelix.po;

import base.util.annotation.JtColumn;

import com.individual.common.utils.StringUtils;

import java.io.Serializable;

import javax.persistence.Column;
import javax.persistence.Table;
import javax.persistence.Transient;

@Table(name = "USERTEAMMAP")
public class UserTeamMap implements Serializable {
    
    @Column(name = "UserID")
    @JtColumn(name = "UserID")
    private Integer userID;

    @Column(name = "TeamID")
    @JtColumn(name = "TeamID")
    private Integer teamID;

    @Column(name = "Role")
    @JtColumn(name = "Role")
    private Integer role;

    @Column(name = "UTTag")
    @JtColumn(name = "UTTag")
    private Integer utTag;

    @Transient
    private String roleStr;

    @Transient
    @JtColumn(name = "UserName")
    private String userName;

    @Transient
    @JtColumn(name = "LoginName")
    private String loginName;
    
    @Transient
    @JtColumn(name = "nickname")
    private String nickName;


    
    @Transient
    private String nameStr;

    /**
     * @return login name, followed by the nickname in parentheses when one is set
     */
    public String getNameStr() {
        // nameStr is overwritten on every call, so a value from setNameStr holds only until the
        // next read. For example, loginName "bob" with nickName "B" gives "bob(B)".
        if(StringUtils.isNotEmpty(nickName)){
            nameStr=loginName+"("+nickName+")";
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

    public String getNickName() {
        return nickName;
    }

    public void setNickName(String nickName) {
        this.nickName = nickName;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getLoginName() {
        return loginName;
    }

    public void setLoginName(String loginName) {
        this.loginName = loginName;
    }

    /**
     * Role maps as follows: 0 gives "普通用户", 1 gives "团队管理员", and 2 gives "超级管理员". Any other number,
     * or none, returns whatever roleStr already holds, from setRoleStr or an earlier call.
     */
    public String getRoleStr() {
        // The null test must come first, because role==0 on a null Integer unboxes it and throws
        // NullPointerException.
        if(role==null)
            return roleStr;
        if(role==0)
            roleStr="普通用户";
        else if(role==1)
            roleStr="团队管理员";
        else if(role==2)
            roleStr="超级管理员";
        return roleStr;
    }

    public void setRoleStr(String roleStr) {
        this.roleStr = roleStr;
    }

    @Transient
    private String teamName;

    public String getTeamName() {
        return teamName;
    }

    public void setTeamName(String teamName) {
        this.teamName = teamName;
    }

    public Integer getUserID() {
        return userID;
    }

    public void setUserID(Integer userID) {
        this.userID = userID;
    }

    public Integer getTeamID() {
        return teamID;
    }

    public void setTeamID(Integer teamID) {
        this.teamID = teamID;
    }

    public Integer getRole() {
        return role;
    }

    public void setRole(Integer role) {
        this.role = role;
    }

    public Integer getUtTag() {
        return utTag;
    }

    public void setUtTag(Integer utTag) {
        this.utTag = utTag;
    }


}
