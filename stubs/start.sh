#!/usr/bin/env bash
# Starts the stand-in servers for the app's tests and start: the API/media server with the Weibo
# and QQ look-ups (stubs/api/ApiServer.java, HTTP 80 and HTTPS 443) and the XMPP chat server
# (Debian's prosody with stubs/prosody/prosody.cfg.lua, 5222). Makes a self-signed certificate once
# and puts it in the default JDK's cacerts. Idempotent: what already runs is left running. When the
# API server has to be started, prosody is (re)started on empty data too, since the API's users
# live in memory. Runtime files go to stubs/run/ (git-ignored). Stop with stubs/stop.sh.
set -euo pipefail
STUBS="$(cd "$(dirname "${BASH_SOURCE[0]}")" && pwd)"
RUN="$STUBS/run"
CERTS="$RUN/certs"
CFG="$STUBS/prosody/prosody.cfg.lua"
ALIAS=ixbevo-stubs
PASS=changeit
JAVA="$(readlink -f "$(command -v java)")"
KEYTOOL="$(dirname "$JAVA")/keytool"
for tool in openssl prosody prosodyctl curl; do
	command -v "$tool" >/dev/null || { echo "start.sh: $tool is missing (apt-get install prosody openssl curl)" >&2; exit 1; }
done
mkdir -p "$CERTS" "$RUN/prosody-data"

running() { [ -s "$RUN/$1.pid" ] && grep -qa "$2" "/proc/$(cat "$RUN/$1.pid")/cmdline" 2>/dev/null; }
wait_for() { # NAME PIDNAME PATTERN CHECK...: until CHECK succeeds, while the process lives
	local name="$1" pidname="$2" pattern="$3"; shift 3
	for _ in $(seq 1 150); do
		"$@" >/dev/null 2>&1 && return 0
		running "$pidname" "$pattern" || break
		sleep 0.2
	done
	echo "start.sh: $name did not come up, see $RUN/$pidname.log" >&2
	exit 1
}
tcp_open() { (exec 3<>"/dev/tcp/127.0.0.1/$1"); }

# Certificate: CN chatservice.example (Smack 3.2.1 checks the CN against its service name), SANs for the rest.
if [ ! -s "$CERTS/stub.crt" ] || [ ! -s "$CERTS/stub.key" ]; then
	openssl req -x509 -newkey rsa:2048 -nodes -days 3650 -subj "/CN=chatservice.example" \
		-addext "subjectAltName=DNS:chatservice.example,DNS:chatapp.example,DNS:xmpp.example,DNS:api.weibo.com,DNS:graph.qq.com,DNS:localhost,IP:127.0.0.1" \
		-keyout "$CERTS/stub.key" -out "$CERTS/stub.crt" 2>/dev/null
	rm -f "$CERTS/stub.p12"
fi
# PKCS12 keystore of the same certificate for the HTTPS listener.
[ -s "$CERTS/stub.p12" ] || openssl pkcs12 -export -in "$CERTS/stub.crt" -inkey "$CERTS/stub.key" \
	-name stub -passout "pass:$PASS" -out "$CERTS/stub.p12"
# Trust it in the default JDK's cacerts (Smack and HttpsURLConnection); replaced only when it changed.
want="$(openssl x509 -in "$CERTS/stub.crt" -noout -fingerprint -sha256 | sed 's/.*=//')"
have="$("$KEYTOOL" -list -cacerts -storepass "$PASS" -alias "$ALIAS" 2>/dev/null | sed -n 's/.*(SHA-256): *//p' || true)"
if [ "$want" != "$have" ]; then
	"$KEYTOOL" -delete -cacerts -storepass "$PASS" -alias "$ALIAS" >/dev/null 2>&1 || true
	"$KEYTOOL" -importcert -noprompt -cacerts -storepass "$PASS" -alias "$ALIAS" -file "$CERTS/stub.crt" >/dev/null 2>&1 \
		|| { echo "start.sh: could not import $CERTS/stub.crt into the JDK's cacerts" >&2; exit 1; }
fi

api_up=no
running api ApiServer.java && api_up=yes
if [ "$api_up" = no ] && running prosody prosody; then
	bash "$STUBS/stop.sh" prosody
fi
if ! running prosody prosody; then
	[ "$api_up" = yes ] || rm -rf "$RUN/prosody-data"
	mkdir -p "$RUN/prosody-data"
	prosody --config "$CFG" -D
	for _ in $(seq 1 50); do [ -s "$RUN/prosody.pid" ] && break; sleep 0.1; done
fi
wait_for "prosody (XMPP on 5222)" prosody prosody tcp_open 5222

if [ "$api_up" = no ]; then
	nohup "$JAVA" -Dstub.keystore="$CERTS/stub.p12" -Dstub.storepass="$PASS" -Dstub.prosodyConfig="$CFG" \
		"$STUBS/api/ApiServer.java" >>"$RUN/api.log" 2>&1 </dev/null &
	echo $! >"$RUN/api.pid"
fi
wait_for "the API server (HTTP on 80)" api ApiServer.java curl -s -o /dev/null http://127.0.0.1/
wait_for "the API server (HTTPS on 443)" api ApiServer.java tcp_open 443
echo "stubs up: API on http://127.0.0.1:80 and https://127.0.0.1:443, XMPP on 127.0.0.1:5222 (logs in $RUN)"
