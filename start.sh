#!/usr/bin/env bash
# The start: builds the plugin, starts MariaDB and Redis if needed, then runs the stand-in server with the plugin.
# It reads console lines from the file given as the first argument, or typed on standard input.
set -euo pipefail
cd "$(dirname "$0")"
bash services.sh
mvn -B -q install -DskipTests
mvn -B -q -pl plugin exec:java ${1:+-Dexec.args="$(realpath "$1")"}
