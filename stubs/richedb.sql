-- The backup server's log database, as DataBackupService reads it: tbclient maps a client's IP
-- to its ID and PC name, tblog holds the logs (LogSource 1 are the data backup logs).
-- Safe to load again: nothing is dropped or replaced.
CREATE DATABASE IF NOT EXISTS richedb DEFAULT CHARACTER SET utf8mb4;
USE richedb;

CREATE TABLE IF NOT EXISTS tbclient (
	ClientID INT NOT NULL AUTO_INCREMENT,
	ClientIP VARCHAR(64) NOT NULL,
	ClientPCName VARCHAR(255) NULL,
	PRIMARY KEY (ClientID),
	KEY idx_tbclient_ip (ClientIP)
) DEFAULT CHARSET = utf8mb4;

CREATE TABLE IF NOT EXISTS tblog (
	LogID INT NOT NULL AUTO_INCREMENT,
	LogTime DATETIME NOT NULL,
	LogDescription VARCHAR(1024) NULL,
	LogType INT NOT NULL DEFAULT 0,
	LogSource INT NOT NULL DEFAULT 0,
	EventType INT NOT NULL DEFAULT 0,
	UserID INT NOT NULL DEFAULT 0,
	ClientID INT NOT NULL,
	IsRead INT NOT NULL DEFAULT 0,
	PRIMARY KEY (LogID),
	KEY idx_tblog_client (ClientID),
	KEY idx_tblog_time (LogTime)
) DEFAULT CHARSET = utf8mb4;
