-- cloud, the application's main database: schema and seed rows.
-- Loaded by scripts/db.sh (mariadb < cloud.sql, with lower_case_table_names=1); safe to load again.

CREATE DATABASE IF NOT EXISTS cloud DEFAULT CHARACTER SET utf8mb4;
USE cloud;
-- the seed texts are UTF-8 whatever the client's default character set
SET NAMES utf8mb4;

-- Hibernate @TableGenerator "Sequences" (Role: pkColumnValue ROLE, Menu: MENU). VALUE is the next
-- id to hand out, so it must stay above the highest id in role / menu.
CREATE TABLE IF NOT EXISTS `sequences` (
	`NAME` VARCHAR(255) NOT NULL,
	`VALUE` INT NULL,
	PRIMARY KEY (`NAME`)
) DEFAULT CHARSET = utf8mb4;

-- po.User (@Table USER, IDENTITY). UserType: 0 system, 1 admin, 2 user, 3 team manager (role 41);
-- only 0, 1 and 3 may log in, and only with isStop=0.
CREATE TABLE IF NOT EXISTS `user` (
	`UserID` INT NOT NULL AUTO_INCREMENT,
	`LoginName` VARCHAR(255) NULL,
	`UserName` VARCHAR(255) NULL,
	`PASSWORD` VARCHAR(255) NULL,
	`ROLE_IDS` VARCHAR(255) NULL,
	`BindingMac` INT NULL DEFAULT 0,
	`FirstLogin` INT NULL DEFAULT 0,
	`LoginNamePY` VARCHAR(255) NULL,
	`Memo` VARCHAR(1024) NULL,
	`PinYin` VARCHAR(255) NULL,
	`STATUS` INT NULL DEFAULT 1,
	`isStop` INT NULL DEFAULT 0,
	`IsLDAP` INT NULL DEFAULT 1,
	`LdapPWD` VARCHAR(1024) NULL,
	`user_dn` VARCHAR(1024) NULL,
	`nickname` VARCHAR(255) NULL,
	`UserType` INT NULL DEFAULT 2,
	PRIMARY KEY (`UserID`),
	KEY `idx_user_loginname` (`LoginName`),
	KEY `idx_user_usertype` (`UserType`)
) DEFAULT CHARSET = utf8mb4;

-- po.Role (@Table ROLE, @TableGenerator ROLE). STATUS: 1 on, 2 off, 3 deleted.
CREATE TABLE IF NOT EXISTS `role` (
	`ID` INT NOT NULL,
	`ROLE_NAME` VARCHAR(255) NULL,
	`CREATER` VARCHAR(255) NULL,
	`CREATE_TM` DATETIME NULL,
	`STATUS` INT NULL DEFAULT 1,
	PRIMARY KEY (`ID`)
) DEFAULT CHARSET = utf8mb4;

-- po.Menu (@Table MENU, @TableGenerator MENU). TYPE: 0 top menu, 1 tab, 2 operation, 3 special.
-- Menus are matched to roles and to their children by NAME / PARENT_NAME.
CREATE TABLE IF NOT EXISTS `menu` (
	`ID` INT NOT NULL,
	`IMG_URL` VARCHAR(255) NULL,
	`NAME` VARCHAR(255) NULL,
	`PARENT_NAME` VARCHAR(255) NULL,
	`TITLE` VARCHAR(255) NULL,
	`LOCATION` VARCHAR(1024) NULL,
	`TYPE` INT NULL DEFAULT 0,
	`GRADATION` INT NULL DEFAULT 0,
	`PERMISSION_URL` VARCHAR(1024) NULL,
	`WIDGET_IDS` VARCHAR(255) NULL,
	`DIALOG_WIDTH` INT NULL,
	`DIALOG_HEIGHT` INT NULL,
	`isSaveLogger` INT NULL DEFAULT 0,
	`DIALOG_MODULE` INT NULL,
	PRIMARY KEY (`ID`),
	KEY `idx_menu_name` (`NAME`),
	KEY `idx_menu_parent_name` (`PARENT_NAME`)
) DEFAULT CHARSET = utf8mb4;

-- po.RoleMenu (@Table ROLE_MENU, IDENTITY); also INSERT INTO ROLE_MENU (ROLE_ID,MENU_ID) by plain
-- SQL (CacheService.cacheUser, RoleService.saveRoleMenu). No unique key: cacheUser relies on the
-- update reporting 0 matched rows to insert a missing link.
CREATE TABLE IF NOT EXISTS `role_menu` (
	`ID` INT NOT NULL AUTO_INCREMENT,
	`ROLE_ID` INT NULL,
	`MENU_ID` INT NULL,
	PRIMARY KEY (`ID`),
	KEY `idx_role_menu_role` (`ROLE_ID`),
	KEY `idx_role_menu_menu` (`MENU_ID`)
) DEFAULT CHARSET = utf8mb4;

-- po.Team (@Table TEAM, IDENTITY); also insert into team (TeamName,TeamType) by plain SQL.
-- TeamType: 1 the default team, 0 any other.
CREATE TABLE IF NOT EXISTS `team` (
	`TeamID` INT NOT NULL AUTO_INCREMENT,
	`TeamName` VARCHAR(255) NULL,
	`ParentID` INT NULL,
	`memo` VARCHAR(1024) NULL,
	`TeamType` INT NULL DEFAULT 0,
	PRIMARY KEY (`TeamID`),
	KEY `idx_team_parent` (`ParentID`),
	KEY `idx_team_type` (`TeamType`)
) DEFAULT CHARSET = utf8mb4;

-- po.ResourceManagement (@Table Resource, IDENTITY). ResType: 0 public, 1 team, 2 user;
-- ResOwner is the team or user id.
CREATE TABLE IF NOT EXISTS `resource` (
	`ResourceID` INT NOT NULL AUTO_INCREMENT,
	`ResName` VARCHAR(255) NULL,
	`ResPath` TEXT NULL,
	`ResType` INT NULL DEFAULT 0,
	`ResOwner` INT NULL,
	`SpaceLimit` INT NULL,
	`Encrypt` INT NULL DEFAULT 0,
	`SpaceUsed` BIGINT NULL DEFAULT 0,
	`SpaceUnit` VARCHAR(255) NULL,
	`Mark` VARCHAR(1024) NULL,
	PRIMARY KEY (`ResourceID`),
	KEY `idx_resource_owner` (`ResOwner`, `ResType`),
	KEY `idx_resource_name` (`ResName`)
) DEFAULT CHARSET = utf8mb4;

-- po.UserResMap (@Table USERRESMAP, read and written by plain SQL). ID is a surrogate key only.
CREATE TABLE IF NOT EXISTS `userresmap` (
	`ID` INT NOT NULL AUTO_INCREMENT,
	`UserID` INT NULL,
	`ResourceID` INT NULL,
	`Permission` INT NULL DEFAULT 0,
	`URTag` INT NULL,
	PRIMARY KEY (`ID`),
	KEY `idx_userresmap_user` (`UserID`),
	KEY `idx_userresmap_res` (`ResourceID`)
) DEFAULT CHARSET = utf8mb4;

-- po.TeamResMap (@Table TEAMRESMAP, read and written by plain SQL). ID is a surrogate key only.
CREATE TABLE IF NOT EXISTS `teamresmap` (
	`ID` INT NOT NULL AUTO_INCREMENT,
	`TeamID` INT NULL,
	`ResourceID` INT NULL,
	`Permission` INT NULL DEFAULT 0,
	`TRTag` INT NULL,
	PRIMARY KEY (`ID`),
	KEY `idx_teamresmap_team` (`TeamID`),
	KEY `idx_teamresmap_res` (`ResourceID`)
) DEFAULT CHARSET = utf8mb4;

-- po.UserTeamMap (@Table USERTEAMMAP, read and written by plain SQL). Role: 0 member,
-- 1 team manager, 2 super manager. ID is a surrogate key only.
CREATE TABLE IF NOT EXISTS `userteammap` (
	`ID` INT NOT NULL AUTO_INCREMENT,
	`UserID` INT NULL,
	`TeamID` INT NULL,
	`Role` INT NULL DEFAULT 0,
	`UTTag` INT NULL,
	PRIMARY KEY (`ID`),
	KEY `idx_userteammap_user` (`UserID`),
	KEY `idx_userteammap_team` (`TeamID`)
) DEFAULT CHARSET = utf8mb4;

-- po.Options (@Table OPTIONS, IDENTITY): the system settings; only the first row is read. Left
-- empty here: the first save of the basic settings creates it.
CREATE TABLE IF NOT EXISTS `options` (
	`ID` INT NOT NULL AUTO_INCREMENT,
	`DefaultUserSpace` INT NULL,
	`UserSpaceUnit` VARCHAR(255) NULL,
	`DefaultTeamSpace` INT NULL,
	`TeamSpaceUnit` VARCHAR(255) NULL,
	`DefaultResSpace` INT NULL,
	`ResSpaceUnit` VARCHAR(255) NULL,
	`DefaultResPath` TEXT NULL,
	`DiskChar` VARCHAR(255) NULL,
	`IsLocalDisk` INT NULL,
	`UserUniqueGroup` INT NULL,
	`LogKeepBack` INT NULL,
	`DefaultGroupResPath` TEXT NULL,
	`AutoCreateUserRes` INT NULL,
	`AutoCreateGroupRes` INT NULL,
	`AllowPhoneLogin` INT NULL,
	`AllowEmailLogin` INT NULL,
	`loginStat` INT NULL,
	`IfRecycled` INT NULL,
	`AutoClearUser` INT NULL,
	`AutoClearRecycled` INT NULL,
	`IfHistoryVer` INT NULL,
	`IfLDAP` INT NULL,
	`IP` VARCHAR(255) NULL,
	`DomainName` VARCHAR(255) NULL,
	`LdapAccounts` VARCHAR(255) NULL,
	`LdapPassword` VARCHAR(1024) NULL,
	`OU` VARCHAR(1024) NULL,
	`isOpenLdap` INT NULL,
	`port` INT NULL,
	`startLink` INT NULL,
	`ipOrDomain` VARCHAR(255) NULL,
	PRIMARY KEY (`ID`)
) DEFAULT CHARSET = utf8mb4;

-- po.Authorize (@Table AUTHORIZE, read by plain SQL): the product's licence, written by the
-- licensing side. Never seeded. ID is a surrogate key only.
CREATE TABLE IF NOT EXISTS `authorize` (
	`ID` INT NOT NULL AUTO_INCREMENT,
	`AuthType` INT NULL,
	`KeyID` VARCHAR(255) NULL,
	`ServerID` VARCHAR(255) NULL,
	`UserLimit` INT NULL,
	`DayLeft` INT NULL,
	`ServerPath` TEXT NULL,
	PRIMARY KEY (`ID`),
	KEY `idx_authorize_server` (`ServerID`)
) DEFAULT CHARSET = utf8mb4;

-- po.RegInfo (@Table reginfo): INSERT INTO reginfo (ServerID,...) without an ID.
CREATE TABLE IF NOT EXISTS `reginfo` (
	`ID` INT NOT NULL AUTO_INCREMENT,
	`ServerID` VARCHAR(255) NULL,
	`ComName` VARCHAR(255) NULL,
	`ComAddr` VARCHAR(1024) NULL,
	`Contact` VARCHAR(255) NULL,
	`Tel` VARCHAR(255) NULL,
	`Mail` VARCHAR(255) NULL,
	PRIMARY KEY (`ID`),
	KEY `idx_reginfo_server` (`ServerID`)
) DEFAULT CHARSET = utf8mb4;

-- po.ExternalLinkInfo (@Table external_link_info, IDENTITY): shared links; End is the expiry.
CREATE TABLE IF NOT EXISTS `external_link_info` (
	`ID` INT NOT NULL AUTO_INCREMENT,
	`Name` VARCHAR(255) NULL,
	`Url` VARCHAR(1024) NULL,
	`Fetch_code` VARCHAR(255) NULL,
	`User_id` INT NULL,
	`Create_tm` DATETIME NULL,
	`End` DATETIME NULL,
	PRIMARY KEY (`ID`),
	KEY `idx_external_link_create` (`Create_tm`)
) DEFAULT CHARSET = utf8mb4;

-- po.LinkFilesMap (@Table link_files_map): the files of an external link.
CREATE TABLE IF NOT EXISTS `link_files_map` (
	`ID` INT NOT NULL AUTO_INCREMENT,
	`Link_id` INT NULL,
	`File_path` TEXT NULL,
	PRIMARY KEY (`ID`),
	KEY `idx_link_files_link` (`Link_id`)
) DEFAULT CHARSET = utf8mb4;

-- po.MRecycled (@Table movers_recycled, IDENTITY): the recycle-bin mirror. POSITION 1 is the
-- second-level bin listed by /srecy; SIZE is in bytes.
CREATE TABLE IF NOT EXISTS `movers_recycled` (
	`ID` INT NOT NULL AUTO_INCREMENT,
	`PATH` TEXT NULL,
	`Type` INT NULL DEFAULT 0,
	`SIZE` BIGINT NULL DEFAULT 0,
	`POSITION` INT NULL DEFAULT 0,
	`User_name` VARCHAR(255) NULL,
	`Modify_time` DATETIME NULL,
	`Delete_time_lv1` DATETIME NULL,
	`Delete_time_lv2` DATETIME NULL,
	`SPath` TEXT NULL,
	PRIMARY KEY (`ID`),
	KEY `idx_movers_recycled_user` (`User_name`)
) DEFAULT CHARSET = utf8mb4;

-- po.LogConfig (@Table LOGCONFIG, IDENTITY): cached by URL at start.
CREATE TABLE IF NOT EXISTS `logconfig` (
	`ID` INT NOT NULL AUTO_INCREMENT,
	`Code` VARCHAR(255) NULL,
	`Url` VARCHAR(1024) NULL,
	`Name` VARCHAR(255) NULL,
	PRIMARY KEY (`ID`)
) DEFAULT CHARSET = utf8mb4;

-- po.LastConnect (@Table LASTCONNECT): a client's last connection. ID is a surrogate key only.
CREATE TABLE IF NOT EXISTS `lastconnect` (
	`ID` INT NOT NULL AUTO_INCREMENT,
	`LoginName` VARCHAR(255) NULL,
	`Ip` VARCHAR(255) NULL,
	`Mac` VARCHAR(255) NULL,
	`StartTime` DATETIME NULL,
	`ConnTime` INT NULL DEFAULT 0,
	`ReadKilo` INT NULL DEFAULT 0,
	`WriteKilo` INT NULL DEFAULT 0,
	PRIMARY KEY (`ID`),
	KEY `idx_lastconnect_login` (`LoginName`)
) DEFAULT CHARSET = utf8mb4;

-- A user's client binding (UserService: delete from userstat where UserId=...,
-- update userstat set Mac='' where UserId=...). No entity maps it.
CREATE TABLE IF NOT EXISTS `userstat` (
	`ID` INT NOT NULL AUTO_INCREMENT,
	`UserID` INT NULL,
	`Mac` VARCHAR(255) NULL,
	PRIMARY KEY (`ID`),
	KEY `idx_userstat_user` (`UserID`)
) DEFAULT CHARSET = utf8mb4;

-- Shares owned by a user (UserService.delUser: delete from share where owner=?). No entity
-- maps it; only the owner's login name is named by the code.
CREATE TABLE IF NOT EXISTS `share` (
	`ID` INT NOT NULL AUTO_INCREMENT,
	`owner` VARCHAR(255) NULL,
	PRIMARY KEY (`ID`),
	KEY `idx_share_owner` (`owner`)
) DEFAULT CHARSET = utf8mb4;

-- ---------------------------------------------------------------------------------------------
-- Seed rows
-- ---------------------------------------------------------------------------------------------

-- Roles: 1 is the system administrator (CacheService forces "system" to role 1 and links every
-- menu to it); 41 is the team manager role that UserService.updateUserRole gives (role_ids=41)
-- to users managing a team.
INSERT IGNORE INTO `role` (`ID`, `ROLE_NAME`, `CREATER`, `CREATE_TM`, `STATUS`) VALUES
	(1, '系统管理员', 'system', '2020-01-01 00:00:00', 1),
	(41, '部门管理员', 'system', '2020-01-01 00:00:00', 1);

-- Users: the password is MD5("123456") in hex, as the md5 password encoder compares it.
-- system is UserType 0, admin UserType 1; both role 1, active, not stopped, local (IsLDAP 1).
-- UserName (the real name) equals the login name here; RoleService.resetPwd finds an admin by
-- UserName.
INSERT IGNORE INTO `user` (`UserID`, `LoginName`, `UserName`, `PASSWORD`, `ROLE_IDS`, `BindingMac`,
		`FirstLogin`, `LoginNamePY`, `Memo`, `PinYin`, `STATUS`, `isStop`, `IsLDAP`, `LdapPWD`,
		`user_dn`, `nickname`, `UserType`) VALUES
	(1, 'system', 'system', 'e10adc3949ba59abbe56e057f20f883e', '1', 0, 0, 'SYSTEM', '系统内置账户', 'SYSTEM', 1, 0, 1, NULL, NULL, '系统管理员', 0),
	(2, 'admin', 'admin', 'e10adc3949ba59abbe56e057f20f883e', '1', 0, 0, 'ADMIN', '系统管理员账户', 'ADMIN', 1, 0, 1, NULL, NULL, '管理员', 1);

-- Menus. ldapUser has no parent until LDAP is switched on (OptionController.saveExtenSet moves it
-- under userManageTop). The two recycle-bin operations are logged (isSaveLogger 1): their
-- PERMISSION_URL is the request URI that SRecyController looks up in GlobalCache.urlMenuMap.
INSERT IGNORE INTO `menu` (`ID`, `IMG_URL`, `NAME`, `PARENT_NAME`, `TITLE`, `LOCATION`, `TYPE`,
		`GRADATION`, `PERMISSION_URL`, `WIDGET_IDS`, `DIALOG_WIDTH`, `DIALOG_HEIGHT`, `isSaveLogger`,
		`DIALOG_MODULE`) VALUES
	(1, NULL, 'userManageTop', NULL, '用户管理', NULL, 0, 1, NULL, NULL, NULL, NULL, 0, NULL),
	(2, NULL, 'ldapUser', NULL, 'LDAP用户', NULL, 1, 1, NULL, NULL, NULL, NULL, 0, NULL),
	(3, NULL, 'systemSetTop', NULL, '系统设置', NULL, 0, 2, NULL, NULL, NULL, NULL, 0, NULL),
	(4, NULL, 'optionSet', 'systemSetTop', '基本设置', '/option/ajaxpage', 1, 1, '/option/ajaxpage', NULL, NULL, NULL, 0, NULL),
	(5, NULL, 'extenSet', 'systemSetTop', '扩展设置', '/option/extenSet', 1, 2, '/option/extenSet', NULL, NULL, NULL, 0, NULL),
	(6, NULL, 'srecyManage', 'systemSetTop', '回收站', '/srecy/ajaxList', 1, 3, '/srecy/ajaxList', NULL, NULL, NULL, 0, NULL),
	(7, NULL, 'srecyCompletelyDelete', 'srecyManage', '彻底删除', NULL, 2, 1, '/srecy/completelyDelete', NULL, NULL, NULL, 1, NULL),
	(8, NULL, 'srecyClean', 'srecyManage', '清空回收站', NULL, 2, 2, '/srecy/clean', NULL, NULL, NULL, 1, NULL);

-- Role 1 gets every seeded menu; role 41 the user management menus.
INSERT IGNORE INTO `role_menu` (`ID`, `ROLE_ID`, `MENU_ID`) VALUES
	(1, 1, 1),
	(2, 1, 2),
	(3, 1, 3),
	(4, 1, 4),
	(5, 1, 5),
	(6, 1, 6),
	(7, 1, 7),
	(8, 1, 8),
	(9, 41, 1),
	(10, 41, 2);

-- Next ids for the @TableGenerators: above the highest seeded role (41) and menu (8).
INSERT IGNORE INTO `sequences` (`NAME`, `VALUE`) VALUES
	('ROLE', 42),
	('MENU', 9);
