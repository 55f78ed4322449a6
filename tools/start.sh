#!/usr/bin/env bash
# Starts the app: the Parse backend, then MainActivity under Robolectric with the stand-in servers
# (src/test/java/.../Launcher.java), at the drawer position given (default 0, Home). Writes the
# screen to target/screen.png and its visible texts to target/screen.txt, and prints the texts.
#   tools/start.sh [position] [seconds to let it load] [sysacad user:password saved on the user]
set -euo pipefail
cd "$(dirname "$0")/.."
tools/backend.sh start
mvn -B -q test -Dtest=Launcher -Dsurefire.failIfNoSpecifiedTests=false \
  -Dlauncher.args="-Dsection=${1:-0} -Dseconds=${2:-5} -Dsysacad=${3:-}"
cat target/screen.txt
