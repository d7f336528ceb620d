#!/usr/bin/env bash
# Local backend for the tests, in place of the hosted Parse service: PostgreSQL and the real
# Parse Server (npm parse-server), both on loopback only.
#   backend/server.sh start | stop
#   backend/server.sh COMMAND...   start, run COMMAND, stop, and exit with COMMAND's status
set -eu
here=$(cd "$(dirname "$0")" && pwd)
run=/tmp/puzlan-backend
pg_port=54329
parse_port=1337
pgbin=$(ls -d /usr/lib/postgresql/*/bin | sort -V | tail -n 1)

stop() {
	[ -f "$run/parse.pid" ] && kill "$(cat "$run/parse.pid")" 2>/dev/null || true
	[ -d "$run/pg" ] && su postgres -c "$pgbin/pg_ctl -D $run/pg -m fast stop" >/dev/null 2>&1 || true
	rm -rf "$run"
}

start() {
	[ -d "$here/node_modules/parse-server" ] || (cd "$here" && npm install --no-audit --no-fund)
	stop
	mkdir -p "$run" && chown postgres "$run"
	su postgres -c "$pgbin/initdb -D $run/pg -A trust -U postgres" >/dev/null
	su postgres -c "$pgbin/pg_ctl -D $run/pg -o '-h 127.0.0.1 -p $pg_port -k $run' -l $run/pg.log -w start" >/dev/null
	psql -q -h 127.0.0.1 -p $pg_port -U postgres -c "CREATE ROLE parse LOGIN" -c "CREATE DATABASE parse OWNER parse"
	# From the run folder, where Parse Server writes its logs/ folder.
	(cd "$run" && exec "$here/node_modules/.bin/parse-server" --appId puzlanAppId --clientKey puzlanClientKey \
		--masterKey puzlanMasterKey --databaseURI "postgres://parse@127.0.0.1:$pg_port/parse" \
		--mountPath /1 --host 127.0.0.1 --port $parse_port) > "$run/parse.log" 2>&1 &
	echo $! > "$run/parse.pid"
	for _ in $(seq 120); do
		curl -sf "http://127.0.0.1:$parse_port/1/health" >/dev/null && echo "Parse Server on 127.0.0.1:$parse_port" && return 0
		sleep 0.5
	done
	cat "$run/parse.log"
	return 1
}

case "${1:-start}" in
	start) start ;;
	stop) stop ;;
	*) start; status=0; "$@" || status=$?; stop; exit $status ;;
esac
