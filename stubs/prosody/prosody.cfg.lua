-- Stand-in for the customer-service kit's chat server (XMPP): Debian's prosody, configured for the
-- tests on this machine. start.sh beside this file makes the run folder /tmp/udesk-prosody
-- (self-signed TLS certificate, data, log, pid, admin socket), registers the test users and starts
-- prosody with this file. Clients log in on 127.0.0.1:5222 with TLS required; rooms live on
-- conference.localhost.

local run = "/tmp/udesk-prosody"

run_as_root = true
pidfile = run .. "/prosody.pid"
data_path = run .. "/data"
log = { info = run .. "/prosody.log" }
certificates = run

interfaces = { "127.0.0.1" }
c2s_ports = { 5222 }
modules_enabled = { "roster", "saslauth", "tls", "disco", "ping", "posix", "admin_shell" }
modules_disabled = { "s2s" }

authentication = "internal_hashed"
storage = "internal"
c2s_require_encryption = true

ssl = {
	certificate = run .. "/localhost.crt";
	key = run .. "/localhost.key";
}

VirtualHost "localhost"

Component "conference.localhost" "muc"
	muc_room_locking = false
	restrict_room_creation = false
