#!/usr/bin/env bash
# Builds every part and starts the stand-in host with all of them (their jars) on the class path.
# Usage: ./run.sh [--server] [game-dir] < commands.txt
# With UPDATE_DIR=<folder> set, the update-server stand-in serves that folder on 127.0.0.1:25590
# while the host runs (see README, 003_sync); with IMAGE_DIR=<folder> the image host stand-in serves
# that folder on http://127.0.0.1:25591/ (shop category images); with MUSIC_DIR=<folder> the same file host
# stand-in serves that folder on http://127.0.0.1:25592/ (norrolia's songs; MUSIC_RATE=<bytes a second>
# slows it down).
set -e
cd "$(dirname "$0")"
mvn -B -q -Dstyle.color=never install -DskipTests >&2
mvn -B -q -Dstyle.color=never dependency:build-classpath -Dmdep.outputFile=target/cp.txt -Dmdep.includeScope=runtime >&2
cp=""
for m in */pom.xml; do
  d=$(dirname "$m")
  # the parts come from their target/ jars, not from copies in the local Maven repository
  deps=$(tr ':' '\n' < "$d/target/cp.txt" | grep -v '/com/valnorix/' | paste -sd: -)
  for j in "$d"/target/*.jar; do [ -f "$j" ] && cp="$cp:$j:$deps"; done
done
# Handed over in CLASSPATH, not -cp: the game's command line stays short (the JDK reads no arguments
# of a command line longer than 4096 bytes), so 003_sync's relaunch after an update reproduces it.
export CLASSPATH="${cp#:}"
tls=/tmp/updateserver-tls
if [ -n "$UPDATE_DIR" ]; then
  java host.updateserver.UpdateServer "$UPDATE_DIR" 25590 >&2 &
  server=$!
  trap 'kill $server 2>/dev/null' EXIT
  for _ in $(seq 50); do [ -f "$tls/trust.p12" ] && (exec 3<>/dev/tcp/127.0.0.1/25590) 2>/dev/null && break; sleep 0.2; done
fi
if [ -n "$IMAGE_DIR" ]; then
  java host.imageserver.ImageServer "$IMAGE_DIR" 25591 >&2 &
  images=$!
  trap 'kill $images ${server:-} 2>/dev/null' EXIT
  for _ in $(seq 50); do (exec 3<>/dev/tcp/127.0.0.1/25591) 2>/dev/null && break; sleep 0.2; done
fi
if [ -n "$MUSIC_DIR" ]; then
  java host.imageserver.ImageServer "$MUSIC_DIR" 25592 "${MUSIC_RATE:-0}" >&2 &
  music=$!
  trap 'kill $music ${images:-} ${server:-} 2>/dev/null' EXIT
  for _ in $(seq 50); do (exec 3<>/dev/tcp/127.0.0.1/25592) 2>/dev/null && break; sleep 0.2; done
fi
trust=()
[ -f "$tls/trust.p12" ] && trust=(-Djavax.net.ssl.trustStore="$tls/trust.p12" -Djavax.net.ssl.trustStorePassword=changeit)
java "${trust[@]}" host.Host "$@"
