#!/usr/bin/env bash
# The start: builds the plugin, starts MariaDB and Redis if needed, then runs the stand-in server with the plugin.
# It reads console lines from the file given as the first argument, or typed on standard input.
set -euo pipefail
cd "$(dirname "$0")"
bash services.sh
mvn -B -q package -DskipTests dependency:build-classpath -Dmdep.outputFile=target/classpath.txt -Dmdep.includeScope=compile
java -cp "plugin/target/classes:$(cat plugin/target/classpath.txt)" org.bukkit.craftbukkit.v1_12_R1.CraftServer "$@"
