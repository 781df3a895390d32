#!/usr/bin/env bash
# Installs (if missing) and starts MariaDB and Redis on this machine, creates the database and user that the
# default config.yml names (dorveza / dorveza / changeme) and loads src/main/resources/schema.sql.
set -euo pipefail
cd "$(dirname "$0")"
if ! command -v mysqld_safe >/dev/null 2>&1 || ! command -v redis-server >/dev/null 2>&1; then
    apt-get update -qq
    DEBIAN_FRONTEND=noninteractive apt-get install -y -qq mariadb-server redis-server >/dev/null
fi
if ! mariadb-admin ping >/dev/null 2>&1; then
    mkdir -p /run/mysqld && chown mysql:mysql /run/mysqld
    (mysqld_safe >/dev/null 2>&1 &)
    for _ in $(seq 1 60); do mariadb-admin ping >/dev/null 2>&1 && break; sleep 1; done
fi
if ! redis-cli ping >/dev/null 2>&1; then
    redis-server --daemonize yes >/dev/null
    for _ in $(seq 1 30); do redis-cli ping >/dev/null 2>&1 && break; sleep 1; done
fi
mariadb -e "CREATE DATABASE IF NOT EXISTS dorveza;
CREATE USER IF NOT EXISTS 'dorveza'@'localhost' IDENTIFIED BY 'changeme';
CREATE USER IF NOT EXISTS 'dorveza'@'127.0.0.1' IDENTIFIED BY 'changeme';
GRANT ALL PRIVILEGES ON dorveza.* TO 'dorveza'@'localhost';
GRANT ALL PRIVILEGES ON dorveza.* TO 'dorveza'@'127.0.0.1';
FLUSH PRIVILEGES;"
mariadb dorveza < src/main/resources/schema.sql
