/*
 * Maps one TEAMRESMAP row, which ties a team id to a resource id together with a permission value
 * and a tag. All of these are stored as plain integers rather than JPA associations. The three
 * @Transient fields carry the resource's name and type and a parent name for display, and they are
 * never saved.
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
@Table(name = "TEAMRESMAP")
public class TeamResMap implements Serializable {
    
    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    @Column(name = "ID")
    private Integer id;

    @Column(name = "TeamID")
    @JtColumn(name = "TeamID")
    private Integer teamID;

    @Column(name = "ResourceID")
    @JtColumn(name = "ResourceID")
    private Integer resourceID;

    /**
     * No range or default is set here, so a new row holds null until setPermission is called.
     */
    @Column(name = "Permission")
    @JtColumn(name = "Permission")
    private Integer permission;

    @Column(name = "TRTag")
    @JtColumn(name = "TRTag")
    private Integer trTag;

    @Transient
    private String resName;

    @Transient
    private Integer resType;

    @Transient
    private String parentName;

    public Integer getResType() {
        return resType;
    }

    public void setResType(Integer resType) {
        this.resType = resType;
    }

    public String getResName() {
        return resName;
    }

    public void setResName(String resName) {
        this.resName = resName;
    }

    public String getParentName() {
        return parentName;
    }

    public void setParentName(String parentName) {
        this.parentName = parentName;
    }

    public Integer getResourceID() {
        return resourceID;
    }

    public void setResourceID(Integer resourceID) {
        this.resourceID = resourceID;
    }

    public Integer getPermission() {
        return permission;
    }

    public void setPermission(Integer permission) {
        this.permission = permission;
    }

    public Integer getTeamID() {
        return teamID;
    }

    public void setTeamID(Integer teamID) {
        this.teamID = teamID;
    }

    public Integer getTrTag() {
        return trTag;
    }

    public void setTrTag(Integer trTag) {
        this.trTag = trTag;
    }


}
