#!/usr/bin/env bash
# Starts (or stops) the Parse backend the app talks to, on this machine: Debian's PostgreSQL and the
# npm package parse-server (backend/package.json) with the stand-in cloud code in stubs/parse-cloud.
# Installs what is missing. The address, app id and client key are the app's own settings
# (src/main/res/values/strings.xml).
#   tools/backend.sh start | stop | reset   (reset empties the database, then starts)
set -euo pipefail
base=$(cd "$(dirname "$0")/.." && pwd)
run="$base/backend/data"
port=1337
mkdir -p "$run"

setting() { sed -n "s/.*name=\"$1\"[^>]*>\([^<]*\)<.*/\1/p" "$base/src/main/res/values/strings.xml"; }

install_missing() {
  if ! command -v pg_ctlcluster >/dev/null || ! ls /usr/lib/postgresql/*/bin/postgres >/dev/null 2>&1; then
    apt-get update -qq && DEBIAN_FRONTEND=noninteractive apt-get install -y -qq postgresql >/dev/null
  fi
  if [ ! -x "$base/backend/node_modules/.bin/parse-server" ]; then
    (cd "$base/backend" && npm install --no-audit --no-fund --silent)
  fi
}

start_postgres() {
  local version cluster
  version=$(ls /usr/lib/postgresql | sort -n | tail -1)
  pg_lsclusters -h | grep -q "^$version main" || pg_createcluster "$version" main >/dev/null
  pg_ctlcluster "$version" main start 2>/dev/null || true
  for _ in $(seq 1 30); do su postgres -c "psql -qtAc 'select 1'" >/dev/null 2>&1 && break; sleep 1; done
  su postgres -c "psql -qtAc \"select 1 from pg_roles where rolname='parse'\"" | grep -q 1 ||
    su postgres -c "psql -qc \"create role parse login password 'parse'\""
  su postgres -c "psql -qtAc \"select 1 from pg_database where datname='parse'\"" | grep -q 1 ||
    su postgres -c "psql -qc 'create database parse owner parse'"
}

stop() {
  pkill -f "parse-server $run/config.json" 2>/dev/null || true
  for _ in $(seq 1 20); do
    pgrep -f "parse-server $run/config.json" >/dev/null || break
    sleep 0.5
  done
}

start() {
  install_missing
  start_postgres
  stop
  local url app key
  url=$(setting parse_server_url); app=$(setting parse_application_id); key=$(setting parse_client_key)
  cat > "$run/config.json" <<JSON
{
  "appId": "$app",
  "clientKey": "$key",
  "masterKey": "moduloestudiante-master",
  "databaseURI": "postgres://parse:parse@localhost:5432/parse",
  "serverURL": "http://localhost:$port/parse",
  "port": $port,
  "mountPath": "/parse",
  "cloud": "$base/stubs/parse-cloud/main.js",
  "filesAdapter": { "module": "@parse/fs-files-adapter", "options": { "filesSubDirectory": "files" } },
  "enableAnonymousUsers": true,
  "fileUpload": { "enableForAnonymousUser": true },
  "allowClientClassCreation": true,
  "directAccess": false,
  "logLevel": "error"
}
JSON
  (cd "$base/backend" && nohup node_modules/.bin/parse-server "$run/config.json" &) >"$run/parse-server.log" 2>&1
  for _ in $(seq 1 60); do
    if curl -fs "http://localhost:$port/parse/health" >/dev/null 2>&1; then echo "parse-server up at $url"; return 0; fi
    sleep 1
  done
  echo "parse-server did not start; see $run/parse-server.log" >&2
  cat "$run/parse-server.log" >&2
  return 1
}

case "${1:-start}" in
  start) start ;;
  stop) stop ;;
  reset) start_postgres; su postgres -c "psql -qc 'drop database if exists parse' -c 'create database parse owner parse'"; start ;;
  *) echo "usage: $0 start|stop|reset" >&2; exit 2 ;;
esac
