#!/usr/bin/env bash
# Starts the app as a user would, on Robolectric: the stand-in server (stubs/server) first, then the
# app from its launcher intent through the splash to the main screen, whose texts are printed and
# whose picture is saved to target/main-screen.png. The server stops afterwards.
set -euo pipefail
cd "$(dirname "$0")"
port=${STUBSERVER_PORT:-8089}
# The IP check counts this machine as valid, so the first start picks Farsi.
java stubs/server/stubserver/StubServer.java "$port" 127.0.0.1 &
server=$!
trap 'kill $server' EXIT
for _ in $(seq 100); do (exec 3<>/dev/tcp/127.0.0.1/"$port") 2>/dev/null && break; sleep 0.2; done
mvn -q test -Dtest=StartApp -Dsurefire.failIfNoSpecifiedTests=false -Dstubserver.port="$port"
