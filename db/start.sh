#!/usr/bin/env bash
# Installs (when missing) and starts PostgreSQL, creates the role and database named in
# ming.properties, and loads db/schema.sql into a fresh database. Safe to run again.
set -euo pipefail
cd "$(dirname "$0")/.."
prop() { grep -E "^$1=" ming.properties | head -n 1 | cut -d= -f2-; }
user=$(prop DBUserAccount)
pass=$(prop DBUserPassword)
db=$(prop DBURL | sed -E 's#.*/([^/?]+)(\?.*)?$#\1#')

if ! command -v pg_ctlcluster >/dev/null 2>&1 || ! ls /usr/lib/postgresql/*/bin/postgres >/dev/null 2>&1; then
  apt-get update
  DEBIAN_FRONTEND=noninteractive apt-get install -y postgresql
fi
ver=$(ls /usr/lib/postgresql | sort -n | tail -n 1)
if ! pg_lsclusters -h | grep -q "^$ver main"; then
  pg_createcluster "$ver" main
fi
pg_ctlcluster "$ver" main start 2>/dev/null || pg_ctlcluster "$ver" main status >/dev/null

psql_admin() { su postgres -c "psql -v ON_ERROR_STOP=1 -qtA $*"; }
for i in $(seq 1 30); do psql_admin "-c 'select 1'" >/dev/null 2>&1 && break; sleep 1; done

if [ "$(psql_admin "-c \"select 1 from pg_roles where rolname='$user'\"")" != "1" ]; then
  psql_admin "-c \"create role $user login password '$pass'\""
fi
if [ "$(psql_admin "-c \"select 1 from pg_database where datname='$db'\"")" != "1" ]; then
  psql_admin "-c \"create database $db owner $user\""
  PGPASSWORD="$pass" psql -v ON_ERROR_STOP=1 -q -h localhost -U "$user" -d "$db" -f db/schema.sql
fi
echo "PostgreSQL $ver: database $db ready for $user"
