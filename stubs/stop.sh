#!/usr/bin/env bash
# Stops the stand-in servers that stubs/start.sh started (the API server and prosody), by their pid
# files in stubs/run/. `stop.sh prosody` or `stop.sh api` stops only that one.
set -uo pipefail
RUN="$(cd "$(dirname "${BASH_SOURCE[0]}")" && pwd)/run"
stop() { # PIDNAME PATTERN
	local file="$RUN/$1.pid" pid
	[ -s "$file" ] || return 0
	pid="$(cat "$file")"
	if grep -qa "$2" "/proc/$pid/cmdline" 2>/dev/null; then
		kill "$pid"
		for _ in $(seq 1 50); do kill -0 "$pid" 2>/dev/null || break; sleep 0.2; done
		kill -9 "$pid" 2>/dev/null || true
		echo "stopped $1 ($pid)"
	fi
	rm -f "$file"
}
case "${1:-all}" in
	api) stop api ApiServer.java ;;
	prosody) stop prosody prosody ;;
	*) stop api ApiServer.java; stop prosody prosody ;;
esac
