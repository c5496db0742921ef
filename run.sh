#!/usr/bin/env bash
# Builds every part and starts the stand-in host with all of them on the class path.
# Usage: ./run.sh [--server] [game-dir] < commands.txt
set -e
cd "$(dirname "$0")"
mvn -B -q -Dstyle.color=never install -DskipTests >&2
mvn -B -q -Dstyle.color=never dependency:build-classpath -Dmdep.outputFile=target/cp.txt -Dmdep.includeScope=runtime >&2
cp=""
for m in */pom.xml; do
  d=$(dirname "$m")
  [ -d "$d/target/classes" ] && cp="$cp:$d/target/classes:$(cat "$d/target/cp.txt")"
done
exec java -cp "${cp#:}" host.Host "$@"
