#!/usr/bin/env bash
# Starts everything the application needs on this machine, then the application itself on
# http://localhost:8080/ (stop with Ctrl-C): MariaDB with the databases, the RFS file server's
# stand-in (UDP 7735), the backup server's SOAP stand-in (port 18090) and the LDAP directory's
# stand-in (port 10389).
set -euo pipefail
cd "$(dirname "$0")/.."

bash scripts/db.sh
mvn -q -B compile dependency:build-classpath -Dmdep.outputFile=target/classpath.txt
cp="target/classes:$(cat target/classpath.txt)"
mkdir -p target/stubs
java -cp "$cp" stubs.rfs.RfsServer 7735 stubs/rfs-clients.txt > target/stubs/rfs.log 2>&1 &
java -cp "$cp" stubs.soap.BackupSoapServer 18090 127.0.0.1 > target/stubs/soap.log 2>&1 &
java -cp "$cp" stubs.ldap.LdapServer 10389 stubs/ldap-users.ldif > target/stubs/ldap.log 2>&1 &
trap 'kill $(jobs -p) 2>/dev/null' EXIT
mvn -B jetty:run
