#!/usr/bin/env bash
# Starts the stand-in server, then the app's main screen under Robolectric (MainScreenShow), which
# writes target/main-screen.png and prints what the screen shows; the server stops at the end.
set -euo pipefail
cd "$(dirname "$0")"
port=$(sed -n 's#.*name="ad_domain">http://127.0.0.1:\([0-9]*\)/.*#\1#p' src/main/res/values/strings.xml)
java stubs/server/StandInServer.java "$port" &
server=$!
trap 'kill $server' EXIT
mvn -q test -Dtest=MainScreenShow -Dsurefire.failIfNoSpecifiedTests=false
