#!/usr/bin/env bash
# Starts the stand-in for the backup server's MySQL database: a second MariaDB instance on
# 127.0.0.1:32579 with its own data folder, root's password as DataBackupService names it, and
# the database richedb from richedb.sql beside this script. It leaves the main instance on 3306
# alone. Run as root; safe to run again: a server that already answers is left running as it is.
#   BACKUPDB_DIR  data, socket, pid and log folder (default /var/lib/backupdb)
set -euo pipefail

HERE="$(cd "$(dirname "${BASH_SOURCE[0]}")" && pwd)"
PORT=32579
BASE="${BACKUPDB_DIR:-/var/lib/backupdb}"
DATA="$BASE/data"
SOCK="$BASE/mysqld.sock"
PASS='<db-password>'
export PATH="$PATH:/usr/sbin:/sbin"

pick() { for b in "$@"; do command -v "$b" >/dev/null 2>&1 && { command -v "$b"; return 0; }; done; return 1; }
SERVER="$(pick mariadbd mysqld)" || { echo "backupdb: no mariadbd/mysqld found" >&2; exit 1; }
INSTALL="$(pick mariadb-install-db mysql_install_db)" || { echo "backupdb: no mariadb-install-db found" >&2; exit 1; }
CLIENT="$(pick mariadb mysql)" || { echo "backupdb: no mariadb client found" >&2; exit 1; }
ADMIN="$(pick mariadb-admin mysqladmin)" || { echo "backupdb: no mariadb-admin found" >&2; exit 1; }
if id mysql >/dev/null 2>&1; then RUNAS=mysql; else RUNAS=root; fi

alive() { "$ADMIN" --no-defaults --protocol=TCP -h127.0.0.1 -P"$PORT" --connect-timeout=2 ping >/dev/null 2>&1; }
tcp() { "$CLIENT" --no-defaults --protocol=TCP -h127.0.0.1 -P"$PORT" -uroot -p"$PASS" "$@"; }

if ! alive; then
	mkdir -p "$DATA"
	chown -R "$RUNAS" "$BASE"
	if [ ! -d "$DATA/mysql" ]; then
		"$INSTALL" --no-defaults --user="$RUNAS" --datadir="$DATA" --lower-case-table-names=1 \
			--skip-test-db >"$BASE/install.log" 2>&1 \
			|| { cat "$BASE/install.log" >&2; exit 1; }
	fi
	nohup "$SERVER" --no-defaults --user="$RUNAS" --datadir="$DATA" --port="$PORT" \
		--bind-address=127.0.0.1 --socket="$SOCK" --pid-file="$BASE/mysqld.pid" \
		--log-error="$BASE/error.log" --lower-case-table-names=1 \
		</dev/null >/dev/null 2>&1 &
	for _ in $(seq 1 60); do
		alive && break
		sleep 1
	done
	alive || { echo "backupdb: server did not come up on $PORT" >&2; tail -n 30 "$BASE/error.log" >&2 || true; exit 1; }
fi

# A fresh data folder lets the OS root in over the socket only; give root the code's password
# (mysql_native_password, which Connector/J 5.1 speaks) for local TCP logins.
if ! tcp -e 'select 1' >/dev/null 2>&1; then
	"$CLIENT" --no-defaults -S "$SOCK" -uroot <<SQL
ALTER USER 'root'@'localhost' IDENTIFIED VIA mysql_native_password USING PASSWORD('$PASS') OR unix_socket;
CREATE USER IF NOT EXISTS 'root'@'127.0.0.1' IDENTIFIED VIA mysql_native_password USING PASSWORD('$PASS');
GRANT ALL PRIVILEGES ON *.* TO 'root'@'127.0.0.1' WITH GRANT OPTION;
FLUSH PRIVILEGES;
SQL
fi

tcp <"$HERE/richedb.sql"
echo "backupdb: up on 127.0.0.1:$PORT"
