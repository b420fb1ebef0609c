/*
 * Maps a row of the ROLE table to a JPA entity holding a role's name, creator, creation time and
 * status, plus the RoleMenu entries linked to it. Two getters build display strings from the
 * mapped fields instead of returning what their setters stored. The role owns no foreign key;
 * RoleMenu points back to it.
 */
package cn.com.tallelix.po;

import base.util.annotation.JtColumn;

import com.individual.common.utils.DateUtil;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import javax.persistence.CascadeType;
import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.OneToMany;
import javax.persistence.Table;
import javax.persistence.TableGenerator;
import javax.persistence.Transient;

@Entity
@Table(name="ROLE")
public class Role 
{

	/**
	 * Ids come from the SEQUENCES table, from the row whose NAME is ROLE, with the counter kept in
	 * VALUE. allocationSize=1 means each new role takes the next single value and no block of ids
	 * is reserved ahead.
	 */
	@Id
	@TableGenerator(name="Sequences",table="SEQUENCES",pkColumnName="NAME",valueColumnName="VALUE",pkColumnValue="ROLE",allocationSize=1) 
	@GeneratedValue(strategy=GenerationType.TABLE, generator="Sequences")
	@Column(name = "ID")
	@JtColumn(name = "ID")
	private Integer id;
	
	@Column(name = "ROLE_NAME")
	@JtColumn(name = "ROLE_NAME")
	private String roleName; //角色名称
	
	@Column(name = "CREATER")
	@JtColumn(name = "CREATER")
	private String creater; //创建人
	
	@Column(name = "CREATE_TM")
	@JtColumn(name = "CREATE_TM")
	private Date createTm; //创建时间
	
	@Transient 
	private String createTmStr; //创建时间--字符串
	
	@Column(name = "STATUS")
	@JtColumn(name = "STATUS")
	private Integer status; //状态:1=启用,2=停用
	
	@Transient
	private String statusStr; //状态--字符串
	
	@Transient
	private String dateTm;

	/**
	 * The string is rebuilt from createTm on every call with the pattern yyyy-MM-dd HH:mm:ss, so a
	 * midnight time ends in 00:00:00. A null createTm gives "". Anything passed to setCreateTmStr
	 * is discarded here.
	 */
	public String getCreateTmStr() 
	{
		if(createTm != null)
			createTmStr = DateUtil.formatDate(createTm, "yyyy-MM-dd HH:mm:ss");
		else
			createTmStr = "";
		return createTmStr;
	}
	
	/**
	 * Only status 2 maps to the disabled label; every other non-null value, such as 1, 0 or 5,
	 * maps to enabled. A null status gives "". The value from setStatusStr is overwritten on each
	 * call.
	 */
	public String getStatusStr() 
	{
		if(status != null)
		{
			if(status == 2)
				statusStr = "停用";
			else
				statusStr = "启用";
		}
		else
		{
			statusStr = "";
		}
		return statusStr;
	}
	
	/**
	 * mappedBy="role" makes RoleMenu's role field own the link. Cascade REMOVE deletes the linked
	 * RoleMenu rows when the role is removed through the entity manager. The list starts empty, so
	 * it is not null on a new Role unless the setter passes null.
	 */
	@OneToMany(targetEntity=RoleMenu.class,mappedBy="role",cascade=CascadeType.REMOVE)
	private List<RoleMenu> roleMenu = new ArrayList<RoleMenu>();
	
	
	
	public Integer getId() {
		return id;
	}
	public void setId(Integer id) {
		this.id = id;
	}
	public String getRoleName() {
		return roleName;
	}
	public void setRoleName(String roleName) {
		this.roleName = roleName;
	}
	public String getCreater() {
		return creater;
	}
	public void setCreater(String creater) {
		this.creater = creater;
	}
	public Date getCreateTm() {
		return createTm;
	}
	public void setCreateTm(Date createTm) {
		this.createTm = createTm;
	}
	public Integer getStatus() {
		return status;
	}
	public void setStatus(Integer status) {
		this.status = status;
	}
	public List<RoleMenu> getRoleMenu() {
		return roleMenu;
	}
	public void setRoleMenu(List<RoleMenu> roleMenu) {
		this.roleMenu = roleMenu;
	}
	public void setCreateTmStr(String createTmStr) {
		this.createTmStr = createTmStr;
	}
	public void setStatusStr(String statusStr) {
		this.statusStr = statusStr;
	}
	public String getDateTm() {
		return dateTm;
	}
	public void setDateTm(String dateTm) {
		this.dateTm = dateTm;
	}

}
