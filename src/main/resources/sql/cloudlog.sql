-- cloudlog, the application's log database (manLog, userlog): schema, no seed rows.
-- Loaded by scripts/db.sh (mariadb < cloudlog.sql, with lower_case_table_names=1); safe to load again.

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
