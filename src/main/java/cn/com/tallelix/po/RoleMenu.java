/*
 * Hibernate entity for a ROLE_MENU row that links one role to one menu through the ROLE_ID and
 * MENU_ID foreign keys.
 */
package cn.com.tallelix.po;

import base.util.annotation.JtColumn;

import java.io.Serializable;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.Table;

import org.hibernate.annotations.NotFound;
import org.hibernate.annotations.NotFoundAction;

/**
 * 角色与菜单映射实体
 */
@Entity
@Table(name = "ROLE_MENU")
@SuppressWarnings("serial")
public class RoleMenu implements Serializable {
	/**
	 * 角色菜单id
	 */
	@Id
	@GeneratedValue(strategy = GenerationType.IDENTITY)
	@Column(name = "ID")
	@JtColumn(name = "ID")
	private Integer id;

	/**
	 * 所属角色
	 */
	@ManyToOne
	@JoinColumn(name = "ROLE_ID")
	private Role role;

	/**
	 * 菜单，菜单已删除时为null
	 */
	@ManyToOne
	@NotFound(action = NotFoundAction.IGNORE)
	@JoinColumn(name = "MENU_ID")
	private Menu menu;

	/**
	 * Only id carries a JtColumn, so JdbcTemplateUtil can fill nothing but the id of this class;
	 * role and menu come only through Hibernate.
	 */
	public Integer getId() {
		return id;
	}

	public void setId(Integer id) {
		this.id = id;
	}

	/**
	 * As a ManyToOne with no fetch setting, the role is fetched eagerly, which is the JPA default.
	 */
	public Role getRole() {
		return role;
	}

	public void setRole(Role role) {
		this.role = role;
	}

	/**
	 * NotFoundAction.IGNORE turns a MENU_ID with no menu row into null instead of an exception, so
	 * check for null before using it.
	 */
	public Menu getMenu() {
		return menu;
	}

	public void setMenu(Menu menu) {
		this.menu = menu;
	}
}
