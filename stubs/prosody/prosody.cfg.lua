-- Stand-in for the app's XMPP chat server: Debian's prosody with this config, started by
-- stubs/start.sh (`prosody --config <absolute path of this file> -D`). One VirtualHost,
-- chatservice.example, c2s on 127.0.0.1:5222 with TLS required (the stubs' self-signed
-- certificate, which start.sh also puts in the JDK's cacerts for Smack), SASL PLAIN, no
-- registration by clients: stubs/api/ApiServer.java makes the accounts (<u_id> / md5 hex of the
-- password) with `prosodyctl --config <this file> register`. Everything it writes goes to stubs/run/.
-- Always give this file by absolute path: the paths below are taken from it.

local here = debug.getinfo(1, "S").source:match("^@(.*)/[^/]*$") or "."
local run = here .. "/../run"

run_as_root = true -- a disposable test machine where everything runs as root
pidfile = run .. "/prosody.pid"
data_path = run .. "/prosody-data"
log = { info = run .. "/prosody.log" }
daemonize = true -- start.sh passes -D as well

interfaces = { "127.0.0.1" }
c2s_ports = { 5222 }
c2s_require_encryption = true
modules_enabled = { "roster", "saslauth", "tls", "disco", "ping", "time", "version", "posix" }
-- No s2s (there is nothing to federate with). No in-band registration module either: the app's
-- XmppConnectionAdapter.disconnect() asks to delete the account, which this server refuses.
modules_disabled = { "s2s" }
allow_registration = false
authentication = "internal_hashed"
storage = "internal"

certificates = run .. "/certs"
ssl = {
	certificate = run .. "/certs/stub.crt";
	key = run .. "/certs/stub.key";
}

VirtualHost "chatservice.example"
