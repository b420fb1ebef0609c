#!/usr/bin/env bash
# Installs (when missing) and starts MariaDB on this machine with lower_case_table_names=1,
# loads the application's two databases and the backup server's stand-in database.
set -euo pipefail
cd "$(dirname "$0")/.."

if ! command -v mariadbd >/dev/null 2>&1; then
    apt-get update -qq
    DEBIAN_FRONTEND=noninteractive apt-get install -y -qq mariadb-server >/dev/null
fi

cnf=/etc/mysql/mariadb.conf.d/99-cloud-admin.cnf
if [ ! -f "$cnf" ]; then
    printf '[mysqld]\nlower_case_table_names=1\ncharacter-set-server=utf8mb4\n' > "$cnf"
fi

if mariadb-admin ping --silent >/dev/null 2>&1 \
        && [ "$(mariadb -N -e 'select @@lower_case_table_names')" != "1" ]; then
    service mariadb stop >/dev/null
fi
if ! mariadb-admin ping --silent >/dev/null 2>&1; then
    service mariadb start >/dev/null
fi
for _ in $(seq 1 30); do
    mariadb-admin ping --silent >/dev/null 2>&1 && break
    sleep 1
done

mariadb < src/main/resources/sql/cloud.sql
mariadb < src/main/resources/sql/cloudlog.sql
mariadb <<'SQL'
CREATE USER IF NOT EXISTS 'cloud'@'localhost' IDENTIFIED BY 'cloud';
CREATE USER IF NOT EXISTS 'cloud'@'127.0.0.1' IDENTIFIED BY 'cloud';
GRANT ALL ON cloud.* TO 'cloud'@'localhost', 'cloud'@'127.0.0.1';
GRANT ALL ON cloudlog.* TO 'cloud'@'localhost', 'cloud'@'127.0.0.1';
SQL

bash stubs/backupdb.sh
