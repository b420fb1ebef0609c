/*
 * Maps one USERRESMAP row, linking a user id to a resource id with a permission value and a tag
 * stored as plain integers. It has the same shape as TeamResMap, with a user id in place of the
 * team id. It has no transient fields, so every property is persisted.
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

@Entity
@Table(name = "USERRESMAP")
public class UserResMap implements Serializable {
    
    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    @Column(name = "ID")
    private Integer id;

    @Column(name = "UserID")
    @JtColumn(name = "UserID")
    private Integer userID;

    @Column(name = "ResourceID")
    @JtColumn(name = "ResourceID")
    private Integer resourceID;

    @Column(name = "Permission")
    @JtColumn(name = "Permission")
    private Integer permission;

    @Column(name = "URTag")
    @JtColumn(name = "URTag")
    private Integer urTag;


    public Integer getUserID() {
        return userID;
    }

    public void setUserID(Integer userID) {
        this.userID = userID;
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

	public Integer getUrTag() {
		return urTag;
	}

	public void setUrTag(Integer urTag) {
		this.urTag = urTag;
	}




}
