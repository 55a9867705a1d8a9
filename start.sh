#!/usr/bin/env bash
# Starts the stand-in data server from stubs/, then the app from its launcher under Robolectric
# (src/test/java/com/cyvilor/centralpark/AppStart.java); screenshots land under target/.
set -u
cd "$(dirname "$0")"
java stubs/server/ParkDataServer.java 8089 stubs/data &
server=$!
trap 'kill $server 2>/dev/null' EXIT
sleep 2
mvn -B -q test -Dtest=AppStart -Dsurefire.failIfNoSpecifiedTests=false
