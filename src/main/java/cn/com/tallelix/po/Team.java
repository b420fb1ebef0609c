/*
 * Maps one row of the TEAM table through JPA, with @JtColumn repeating each persisted column name.
 * The persisted fields are the generated id, name, parent id, memo and type. parentId points at
 * another team's id, so rows form a tree that childGroupList and the isParent flag can mirror in
 * memory. Every @Transient field, such as usage counts, space figures and parentName, is set by
 * callers and is never written back to the table.
 */
package cn.com.tallelix.po;

import base.util.annotation.JtColumn;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.Table;
import javax.persistence.Transient;

@Entity
@Table(name = "TEAM")
public class Team implements Serializable {
    /**
     * The database assigns this value on insert (IDENTITY), so it stays null on a new Team until
     * that team has been saved.
     */
    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    @Column(name = "TeamID")
    @JtColumn(name = "TeamID")
    private Integer id;

    @Column(name = "TeamName")
    @JtColumn(name = "TeamName")
    private String teamName;

    @Column(name = "ParentID")
    @JtColumn(name = "ParentID")
    private Integer parentId;

    @Column(name = "memo")
    @JtColumn(name = "memo")
    private String memo;

    @Column(name = "TeamType")
    @JtColumn(name = "TeamType")
    private Integer teamType;

    @Transient
    private Integer encrypt;

    @Transient
    private String spaceUnit;

    @Transient
    private String parentName;

    public String getMemo() {
        return memo;
    }

    public void setMemo(String memo) {
        this.memo = memo;
    }

    public String getParentName() {
        return parentName;
    }

    public void setParentName(String parentName) {
        this.parentName = parentName;
    }

    public String getSpaceUnit() {
        return spaceUnit;
    }

    public void setSpaceUnit(String spaceUnit) {
        this.spaceUnit = spaceUnit;
    }

    /**
     * Starts as an empty ArrayList, so getChildGroupList returns a usable list until
     * setChildGroupList replaces it. That setter keeps the caller's own list, so later changes to
     * that list show here.
     */
    @Transient
    private List<Team> childGroupList = new ArrayList<Team>();

    /**
     * Read and written through two accessor pairs, getIsParent/setIsParent and isParent/setParent,
     * and all four touch this one field.
     */
    @Transient
    private boolean isParent;

    @Transient
    private Integer userCount;

    public boolean getIsParent() {
        return isParent;
    }

    public void setIsParent(boolean isParent) {
        this.isParent = isParent;
    }

    public Integer getUserCount() {
        return userCount;
    }

    public void setUserCount(Integer userCount) {
        this.userCount = userCount;
    }

    @Transient
    private Integer spaceLimit;

    public Integer getSpaceLimit() {
        return spaceLimit;
    }

    public void setSpaceLimit(Integer spaceLimit) {
        this.spaceLimit = spaceLimit;
    }

    @Transient
    private Integer resCount;

    public Integer getResCount() {
        return resCount;
    }

    public void setResCount(Integer resCount) {
        this.resCount = resCount;
    }

    public Integer getEncrypt() {
        return encrypt;
    }

    public void setEncrypt(Integer encrypt) {
        this.encrypt = encrypt;
    }

    @Transient
    private Integer resId;

    public Integer getResId() {
        return resId;
    }

    public void setResId(Integer resId) {
        this.resId = resId;
    }

    @Transient
    private Long spaceUsed;

    public Long getSpaceUsed() {
        return spaceUsed;
    }

    public void setSpaceUsed(Long spaceUsed) {
        this.spaceUsed = spaceUsed;
    }


    public Integer getId() {
        return id;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public Integer getParentId() {
        return parentId;
    }

    public void setParentId(Integer parentId) {
        this.parentId = parentId;
    }

    @Transient
    @JtColumn(name = "role")
    private Integer role;

    public Integer getRole() {
        return role;
    }

    public void setRole(Integer role) {
        this.role = role;
    }

    public List<Team> getChildGroupList() {
        return childGroupList;
    }

    public void setChildGroupList(List<Team> childGroupList) {
        this.childGroupList = childGroupList;
    }

    public String getTeamName() {
        return teamName;
    }

    public void setTeamName(String teamName) {
        this.teamName = teamName;
    }

    public Integer getTeamType() {
        return teamType;
    }

    public void setTeamType(Integer teamType) {
        this.teamType = teamType;
    }

    public boolean isParent() {
        return isParent;
    }

    public void setParent(boolean aParent) {
        isParent = aParent;
    }

}
