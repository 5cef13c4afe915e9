#!/usr/bin/env bash
# Local Parse Server (backed by a throw-away PostgreSQL cluster) for CI and dev.
#
#   bash .ci/parse-server.sh start   # install what is missing, start PostgreSQL + parse-server, wait for health
#   bash .ci/parse-server.sh stop    # stop both, remove the temp dirs (never fails)
#
# Endpoint : http://127.0.0.1:1337/parse
# App id   : iranoffline
# Master   : iranoffline-master
# Client   : iranoffline-client
# Database : postgres://postgres@127.0.0.1:54329/parse (trust auth, loopback only)
#
# State (PIDs, temp dir path) lives in $PARSE_CI_STATE (default /tmp/parse-ci).
# Logs go to $PARSE_CI_LOGS (default /tmp/parse-ci-logs); they survive `stop`
# so that a failing CI run can still show them, and are overwritten by `start`.
# npm packages are cached in $PARSE_CI_CACHE (default $HOME/.cache/parse-server-ci).
set -uo pipefail

PARSE_SERVER_VERSION=9.10.0
FS_ADAPTER_VERSION=3.0.0

PG_BIN=/usr/lib/postgresql/15/bin
PG_PORT=${PARSE_CI_PG_PORT:-54329}
PARSE_PORT=${PARSE_CI_PORT:-1337}
APP_ID=iranoffline
MASTER_KEY=iranoffline-master
CLIENT_KEY=iranoffline-client
HEALTH_TIMEOUT=${PARSE_CI_HEALTH_TIMEOUT:-120}

STATE_DIR=${PARSE_CI_STATE:-/tmp/parse-ci}
LOG_DIR=${PARSE_CI_LOGS:-/tmp/parse-ci-logs}
CACHE_DIR=${PARSE_CI_CACHE:-${HOME:-/root}/.cache/parse-server-ci}
PARSE_BIN="$CACHE_DIR/node_modules/parse-server/bin/parse-server"

log() { echo "[parse-server.sh] $*" >&2; }

# --- helpers -----------------------------------------------------------------

port_open() { # port -> 0 if something accepts TCP connections on 127.0.0.1:port
  (exec 3<>"/dev/tcp/127.0.0.1/$1") 2>/dev/null
}

pid_alive() { [ -n "${1:-}" ] && kill -0 "$1" 2>/dev/null; }

# Kill one process (by id) politely, then hard after a grace period.
kill_pid() { # pid [grace-seconds]
  local pid=$1 grace=${2:-10} i
  pid_alive "$pid" || return 0
  kill -TERM "$pid" 2>/dev/null || true
  for ((i = 0; i < grace * 10; i++)); do
    pid_alive "$pid" || return 0
    sleep 0.1
  done
  kill -KILL "$pid" 2>/dev/null || true
  sleep 0.2
}

# PIDs of processes that are *ours* even when the state dir was lost:
# node running parse-server from our cache, or a postgres whose data dir is
# under our state dir. Matched on the exact command line, killed by id.
find_our_pids() { # parse|postgres
  local p cmd pattern
  case "$1" in
    parse) pattern="node $PARSE_BIN " ;;
    postgres) pattern="$PG_BIN/postgres -D $STATE_DIR/" ;;
  esac
  for p in /proc/[0-9]*; do
    p=${p#/proc/}
    [ "$p" = "$$" ] && continue
    cmd=$( { tr '\0' ' ' <"/proc/$p/cmdline"; } 2>/dev/null) || continue
    case "$cmd" in "$pattern"*) echo "$p" ;; esac
  done
}

run_as_postgres() {
  if command -v runuser >/dev/null 2>&1; then
    runuser -u postgres -- "$@"
  else
    su -s /bin/sh postgres -c "$(printf '%q ' "$@")"
  fi
}

# --- stop --------------------------------------------------------------------

do_stop() {
  local pid run pgdata
  # 1. parse-server
  if [ -f "$STATE_DIR/parse-server.pid" ]; then
    pid=$(cat "$STATE_DIR/parse-server.pid" 2>/dev/null)
    kill_pid "$pid" 10
  fi
  # 2. PostgreSQL: pg_ctl first (clean shutdown), then the postmaster pid.
  run=$(cat "$STATE_DIR/run-dir" 2>/dev/null || true)
  pgdata="$run/pgdata"
  if [ -n "$run" ] && [ -f "$pgdata/postmaster.pid" ]; then
    run_as_postgres "$PG_BIN/pg_ctl" -D "$pgdata" -m fast -w -t 20 stop >/dev/null 2>&1 || true
    pid=$(head -n1 "$pgdata/postmaster.pid" 2>/dev/null || true)
    kill_pid "$pid" 10
  fi
  if [ -f "$STATE_DIR/postgres.pid" ]; then
    kill_pid "$(cat "$STATE_DIR/postgres.pid" 2>/dev/null)" 10
  fi
  # 3. leftovers of a crashed/unrecorded run (matched by exact path, killed by id)
  for pid in $(find_our_pids parse) $(find_our_pids postgres); do
    log "killing leftover process $pid: $( { tr '\0' ' ' <"/proc/$pid/cmdline"; } 2>/dev/null)"
    kill_pid "$pid" 5
  done
  # 4. temp dirs
  rm -rf "$STATE_DIR" 2>/dev/null || true
  return 0
}

# --- start -------------------------------------------------------------------

ensure_postgres() {
  if [ ! -x "$PG_BIN/initdb" ]; then
    log "PostgreSQL 15 not found; apt-get install -y postgresql"
    DEBIAN_FRONTEND=noninteractive apt-get install -y postgresql >&2 || {
      log "apt-get install postgresql failed"; return 1; }
    [ -x "$PG_BIN/initdb" ] || { log "$PG_BIN/initdb still missing after install"; return 1; }
  fi
  if ! id postgres >/dev/null 2>&1; then
    log "creating system user postgres"
    useradd --system --home-dir /var/lib/postgresql --shell /bin/bash postgres || return 1
  fi
}

installed_version() { # package -> version or empty
  node -e 'try{process.stdout.write(require(process.argv[1]+"/package.json").version)}catch(e){}' \
    "$CACHE_DIR/node_modules/$1" 2>/dev/null
}

ensure_npm_packages() {
  if [ "$(installed_version parse-server)" = "$PARSE_SERVER_VERSION" ] &&
     [ "$(installed_version @parse/fs-files-adapter)" = "$FS_ADAPTER_VERSION" ] &&
     [ -f "$PARSE_BIN" ]; then
    log "npm packages already in $CACHE_DIR"
    return 0
  fi
  log "installing parse-server@$PARSE_SERVER_VERSION @parse/fs-files-adapter@$FS_ADAPTER_VERSION into $CACHE_DIR"
  mkdir -p "$CACHE_DIR" || return 1
  [ -f "$CACHE_DIR/package.json" ] ||
    echo '{"name":"parse-server-ci","private":true}' >"$CACHE_DIR/package.json"
  local t0=$SECONDS
  (cd "$CACHE_DIR" && npm install --no-audit --no-fund --omit=dev --save-exact \
      "parse-server@$PARSE_SERVER_VERSION" "@parse/fs-files-adapter@$FS_ADAPTER_VERSION" >&2) || {
    log "npm install failed"; return 1; }
  log "npm install took $((SECONDS - t0)) s"
  [ "$(installed_version parse-server)" = "$PARSE_SERVER_VERSION" ] || {
    log "parse-server $PARSE_SERVER_VERSION not found after install"; return 1; }
}

start_postgres() { # run-dir
  local run=$1 pgdata=$1/pgdata sock=$1/pgsock
  mkdir -p "$pgdata" "$sock"
  chown -R postgres: "$run"
  chmod 700 "$pgdata"
  run_as_postgres "$PG_BIN/initdb" -D "$pgdata" -U postgres --auth=trust \
      --encoding=UTF8 --no-locale --no-sync >"$LOG_DIR/initdb.log" 2>&1 || {
    log "initdb failed:"; tail -n 30 "$LOG_DIR/initdb.log" >&2; return 1; }
  touch "$LOG_DIR/postgres.log" && chown postgres: "$LOG_DIR/postgres.log"
  run_as_postgres "$PG_BIN/pg_ctl" -D "$pgdata" -l "$LOG_DIR/postgres.log" -w -t 60 \
      -o "-p $PG_PORT -k $sock -c listen_addresses=127.0.0.1 -c fsync=off -c synchronous_commit=off -c full_page_writes=off" \
      start >/dev/null || {
    log "PostgreSQL did not start:"; tail -n 30 "$LOG_DIR/postgres.log" >&2; return 1; }
  head -n1 "$pgdata/postmaster.pid" >"$STATE_DIR/postgres.pid"
  "$PG_BIN/createdb" -h 127.0.0.1 -p "$PG_PORT" -U postgres parse || {
    log "createdb parse failed"; return 1; }
}

start_parse() { # run-dir
  local run=$1 i
  # @parse/fs-files-adapter stores files in the relative dir ./files (filesSubDirectory
  # unset), so parse-server runs with its cwd in the temp dir.
  mkdir -p "$run/parse"
  (
    cd "$run/parse" || exit 1
    exec node "$PARSE_BIN" \
      --appId "$APP_ID" \
      --masterKey "$MASTER_KEY" \
      --clientKey "$CLIENT_KEY" \
      --databaseURI "postgres://postgres@127.0.0.1:$PG_PORT/parse" \
      --filesAdapter '{"module":"@parse/fs-files-adapter"}' \
      --host 127.0.0.1 --port "$PARSE_PORT" --mountPath /parse \
      --serverURL "http://127.0.0.1:$PARSE_PORT/parse"
  ) </dev/null >"$LOG_DIR/parse-server.log" 2>&1 &
  echo $! >"$STATE_DIR/parse-server.pid"
  local pid=$!
  log "parse-server pid $pid, waiting up to ${HEALTH_TIMEOUT}s for /parse/health"
  for ((i = 0; i < HEALTH_TIMEOUT * 2; i++)); do
    if ! pid_alive "$pid"; then
      log "parse-server exited early; log tail:"; tail -n 60 "$LOG_DIR/parse-server.log" >&2; return 1
    fi
    if health_ok; then
      log "parse-server healthy after ~$((i / 2)) s"; return 0
    fi
    sleep 0.5
  done
  log "parse-server not healthy after ${HEALTH_TIMEOUT}s; log tail:"
  tail -n 60 "$LOG_DIR/parse-server.log" >&2
  return 1
}

health_ok() {
  node -e '
    const http = require("http");
    const req = http.get(process.argv[1], { timeout: 2000 }, r => {
      let b = ""; r.on("data", d => b += d);
      r.on("end", () => { try { process.exit(r.statusCode === 200 && JSON.parse(b).status === "ok" ? 0 : 1) } catch (e) { process.exit(1) } });
    });
    req.on("timeout", () => req.destroy()); req.on("error", () => process.exit(1));
  ' "http://127.0.0.1:$PARSE_PORT/parse/health" 2>/dev/null
}

do_start() {
  do_stop
  local p
  for p in "$PARSE_PORT" "$PG_PORT"; do
    if port_open "$p"; then
      log "port $p on 127.0.0.1 is already in use by a process this script does not own"; return 1
    fi
  done
  mkdir -p "$STATE_DIR" "$LOG_DIR" || return 1
  : >"$LOG_DIR/parse-server.log"
  ensure_postgres || return 1
  ensure_npm_packages || return 1
  local run
  run=$(mktemp -d "$STATE_DIR/run.XXXXXX") || return 1
  chmod 755 "$STATE_DIR" "$run"
  echo "$run" >"$STATE_DIR/run-dir"
  start_postgres "$run" || return 1
  start_parse "$run" || return 1
  log "ready: http://127.0.0.1:$PARSE_PORT/parse (appId $APP_ID); files under $run/parse/files; logs in $LOG_DIR"
}

case "${1:-}" in
  start)
    do_start || {
      rc=$?
      log "start failed (rc=$rc); cleaning up (logs stay in $LOG_DIR)"
      do_stop
      exit "$rc"
    } ;;
  stop) do_stop; exit 0 ;;
  *) echo "usage: $0 start|stop" >&2; exit 2 ;;
esac
