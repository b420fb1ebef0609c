-- cloudlog: the application's log database (jdbc.log.url in jdbc.properties; the
-- sessionLogFactory and jt_log). It holds manLog, the admin operation log (po.ManLog, written by
-- Hibernate through LogConfigService.saveMainLog), and userlog, the users' file operation log
-- (po.UserLog, read by UserLogService). Both are purged by time (CacheService.delLogQuartz,
-- ManLogService.deleteManLog, UserLogService.deleteUserLog). No seed rows.
--
-- Safe to load again (mariadb < cloudlog.sql as root): nothing is dropped or replaced.
-- Written for lower_case_table_names=1: the code's manLog / userLog resolve to these names.

CREATE DATABASE IF NOT EXISTS cloudlog DEFAULT CHARACTER SET utf8mb4;
USE cloudlog;
-- the seed texts are UTF-8 whatever the client's default character set
SET NAMES utf8mb4;

-- po.ManLog (@Table manLog, IDENTITY). MenuID is the id of the logged menu in cloud.menu.
CREATE TABLE IF NOT EXISTS `manlog` (
	`ID` INT NOT NULL AUTO_INCREMENT,
	`LoginName` VARCHAR(255) NULL,
	`Time` DATETIME NULL,
	`IpAddr` VARCHAR(255) NULL,
	`MenuID` INT NULL,
	`Detail` TEXT NULL,
	`Memo` TEXT NULL,
	`TargetName` VARCHAR(1024) NULL,
	`TargetName1` VARCHAR(1024) NULL,
	`TargetName2` VARCHAR(1024) NULL,
	PRIMARY KEY (`ID`),
	KEY `idx_manlog_time` (`Time`),
	KEY `idx_manlog_menu` (`MenuID`)
) DEFAULT CHARSET = utf8mb4;

-- po.UserLog (@Table userlog, read by plain SQL).
CREATE TABLE IF NOT EXISTS `userlog` (
	`ID` INT NOT NULL AUTO_INCREMENT,
	`LoginName` VARCHAR(255) NULL,
	`Time` DATETIME NULL,
	`IpAddr` VARCHAR(255) NULL,
	`FilePath` TEXT NULL,
	`Detail` TEXT NULL,
	PRIMARY KEY (`ID`),
	KEY `idx_userlog_time` (`Time`),
	KEY `idx_userlog_login` (`LoginName`)
) DEFAULT CHARSET = utf8mb4;
