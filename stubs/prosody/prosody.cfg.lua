-- Stand-in for the company's XMPP server: Debian's prosody on loopback, in the foreground
-- (prosody --config stubs/prosody/prosody.cfg.lua -F, from the project's folder).
-- Accounts are plain-text and made with prosodyctl by the replacement API server.
run_as_root = true
daemonize = false
interfaces = { "127.0.0.1" }
c2s_ports = { 5222 }
data_path = "target/prosody"
pidfile = "target/prosody/prosody.pid"
log = { info = "target/prosody/prosody.log" }
modules_enabled = { "roster"; "saslauth"; "disco"; "ping"; "register" }
modules_disabled = { "s2s"; "posix" }
c2s_require_encryption = false
allow_unencrypted_plain_auth = true
authentication = "internal_plain"
allow_registration = false
VirtualHost "localhost"
