/*
 * JPA entity for a menu entry in table MENU. Its ID comes from a table generator that reads the
 * MENU row of table SEQUENCES and takes one value per insert. Entries point to a parent by name
 * and carry display, permission, widget, dialog and logging settings. Two @Transient labels come
 * from integer codes on read: getTypeName maps type 0 to 3 to menu-kind names, and
 * getIsSaveLoggerStr maps saveLogger 0 or 1 to log or no-log text. Each getter keeps its last
 * label when the code is null or unmatched.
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
import javax.persistence.TableGenerator;
import javax.persistence.Transient;

/**
 * 菜单实体
 */
@Entity
@Table(name = "MENU")
@SuppressWarnings("serial")
public class Menu implements Serializable {

	/**
	 * 菜单id
	 */
	@Id
    @TableGenerator(name = "Sequences", table = "SEQUENCES", pkColumnName = "NAME", valueColumnName = "VALUE", pkColumnValue = "MENU", allocationSize = 1)
    @GeneratedValue(strategy = GenerationType.TABLE, generator = "Sequences")
	@Column(name = "ID")
	@JtColumn(name = "ID")
	private Integer id;

	/**
	 * 菜单图标地址
	 */
	@Column(name="IMG_URL")
	@JtColumn(name="IMG_URL")
	private String imgUrl;

	/**
	 * 菜单名称
	 */
	@Column(name="NAME")
	@JtColumn(name="NAME")
	private String name;

	/**
	 * 父级菜单名字
	 */
	@Column(name="PARENT_NAME")
	@JtColumn(name="PARENT_NAME")
	private String parentName;

	/**
	 * 菜单标题
	 */
	@Column(name="TITLE")
	@JtColumn(name="TITLE")
	private String title;

	/**
	 * 菜单地址
	 */
	@Column(name="LOCATION")
	@JtColumn(name="LOCATION")
	private String location;
	
	/**
	 * 菜单类型(0最顶部菜单 1标签页 2操作菜单 3特殊菜单)
	 */
	@Column(name="TYPE")
	@JtColumn(name="TYPE")
	private Integer type;
	
	/**
	 * Written by getTypeName from type; it keeps an old or externally set label whenever type is
	 * null or outside 0 to 3.
	 */
	@Transient
	private String typeName;
	
	/**
	 * 菜单等级
	 */
	@Column(name="GRADATION")
	@JtColumn(name="GRADATION")
	private Integer gradation;
	
	/**
	 * 访问权限url
	 */
	@Column(name="PERMISSION_URL")
	@JtColumn(name="PERMISSION_URL")
	private String permissionUrl;
	
	/**
	 * 关联的控件编号
	 */
	@Column(name="WIDGET_IDS")
	@JtColumn(name="WIDGET_IDS")
	private String widgetIds;
	
	/**
	 * 对话框宽度
	 */
	@Column(name="DIALOG_WIDTH")
	@JtColumn(name="DIALOG_WIDTH")
	private Integer dialogWidth;
	
	/**
	 * 对话框高度
	 */
	@Column(name="DIALOG_HEIGHT")
	@JtColumn(name="DIALOG_HEIGHT")
	private Integer dialogHeight;
	
	/**
	 * 是否记录日志
	 */
	@Column(name="isSaveLogger")
	@JtColumn(name="isSaveLogger")
	private Integer saveLogger;
	
	/**
	 * 是否记录日志-字符串
	 */
	@Transient
	private String isSaveLoggerStr="不记录";
	
	@Column(name="DIALOG_MODULE")
	private Integer dialogModule;

	/**
	 * Stores the label as well as returning it, so later calls with a null code repeat the last
	 * label. After saveLogger 1 and then null, the result stays the "record" text.
	 */
	public String getIsSaveLoggerStr() {
		// Values other than 0 or 1, and null, leave the previous text, which defaults to "不记录".
		if(saveLogger == null){
			return isSaveLoggerStr;
		}
		// The two checks are separate ifs rather than else-if; since 0 and 1 exclude each other,
		// at most one assignment runs.
		if(saveLogger.intValue() == 0){
			isSaveLoggerStr = "不记录";
		}
		if(saveLogger.intValue() == 1){
			isSaveLoggerStr = "记录";
		}
		return isSaveLoggerStr;
	}

	/**
	 * A value set here shows only while saveLogger is null or neither 0 nor 1; otherwise the next
	 * getter call replaces it.
	 */
	public void setIsSaveLoggerStr(String isSaveLoggerStr) {
		this.isSaveLoggerStr = isSaveLoggerStr;
	}

	/**
	 * Null until the table generator assigns the next MENU sequence value on persist.
	 */
	public Integer getId() {
		return id;
	}

	public void setId(Integer id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	/**
	 * The parent is referenced by its name string rather than by id; nothing here checks that such
	 * a menu exists.
	 */
	public String getParentName() {
		return parentName;
	}

	public void setParentName(String parentName) {
		this.parentName = parentName;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getLocation() {
		return location;
	}

	public void setLocation(String location) {
		this.location = location;
	}

	/**
	 * Values outside 0 to 3 are stored unchecked and leave getTypeName's label unchanged.
	 */
	public Integer getType() {
		return type;
	}

	public void setType(Integer type) {
		this.type = type;
	}

	public Integer getGradation() {
		return gradation;
	}

	public void setGradation(Integer gradation) {
		this.gradation = gradation;
	}

	/**
	 * Raw flag behind getIsSaveLoggerStr; a new value takes effect on that getter's next call.
	 */
	public Integer getSaveLogger() {
		return saveLogger;
	}

	public void setSaveLogger(Integer saveLogger) {
		this.saveLogger = saveLogger;
	}

	/**
	 * 获取：菜单图标地址
	 */
	public String getImgUrl() {
		return imgUrl;
	}

	/**
	 * 设置：菜单图标地址
	 */
	public void setImgUrl(String imgUrl) {
		this.imgUrl = imgUrl;
	}

	public String getPermissionUrl() {
		return permissionUrl;
	}

	public void setPermissionUrl(String permissionUrl) {
		this.permissionUrl = permissionUrl;
	}

	/**
	 * Stored as a single String with no parsing or validation in this class.
	 */
	public String getWidgetIds() {
		return widgetIds;
	}

	public void setWidgetIds(String widgetIds) {
		this.widgetIds = widgetIds;
	}

	/**
	 * Example: type 2 sets and returns the action-menu label. Type 7 leaves typeName as it was,
	 * which is null unless it was set earlier.
	 */
	public String getTypeName() {
		// A null type returns the stored label without changing it.
		if(type == null){
			return this.typeName;
		}
		if (type.intValue() == 0) {
			typeName = "最顶部菜单";
		}else if(type.intValue() == 1){
			typeName = "标签页";
		}else if(type.intValue() == 2){
			typeName = "操作菜单";
		}else if(type.intValue() == 3){
			typeName = "特殊菜单";
		}
		return typeName;
	}

	/**
	 * A value set here survives only until getTypeName runs with a type from 0 to 3.
	 */
	public void setTypeName(String typeName) {
		this.typeName = typeName;
	}

	/**
	 * Dialog width and height are nullable Integers with no default or range check here.
	 */
	public Integer getDialogWidth() {
		return dialogWidth;
	}

	public void setDialogWidth(Integer dialogWidth) {
		this.dialogWidth = dialogWidth;
	}

	public Integer getDialogHeight() {
		return dialogHeight;
	}

	public void setDialogHeight(Integer dialogHeight) {
		this.dialogHeight = dialogHeight;
	}

	/**
	 * Dialog module code has no label mapping, unlike type and saveLogger.
	 */
	public Integer getDialogModule() {
		return dialogModule;
	}

	public void setDialogModule(Integer dialogModule) {
		this.dialogModule = dialogModule;
	}

	
}
