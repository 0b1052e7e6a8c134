#!/usr/bin/env bash
# Starts the stand-in for the customer-service kit's chat server (Debian's prosody, configured by
# prosody.cfg.lua beside this file) unless it already runs: makes a self-signed certificate for
# "localhost" in the run folder /tmp/udesk-prosody, registers the test users (customer, agent) and
# waits until prosody listens on 127.0.0.1:5222.
set -euo pipefail
cd "$(dirname "$0")"
cfg="$PWD/prosody.cfg.lua"
run=/tmp/udesk-prosody
mkdir -p "$run/data"

running() { [ -f "$run/prosody.pid" ] && kill -0 "$(cat "$run/prosody.pid")" 2>/dev/null; }

if running; then
    echo "prosody already runs (pid $(cat "$run/prosody.pid"))"
    exit 0
fi

if [ ! -f "$run/localhost.crt" ]; then
    openssl req -x509 -newkey rsa:2048 -nodes -days 365 -subj "/CN=localhost" \
        -addext "subjectAltName=DNS:localhost,DNS:conference.localhost" \
        -keyout "$run/localhost.key" -out "$run/localhost.crt" 2>/dev/null
fi

prosodyctl --config "$cfg" register customer localhost customer-pass
prosodyctl --config "$cfg" register agent localhost agent-pass

rm -f "$run/prosody.pid" "$run/prosody.log"
nohup prosody -F --config "$cfg" >"$run/stdout.log" 2>&1 &
for _ in $(seq 1 50); do
    sleep 0.2
    if running && grep -q "Activated service 'c2s' on \[127.0.0.1\]:5222" "$run/prosody.log" 2>/dev/null; then
        echo "prosody runs on 127.0.0.1:5222 (pid $(cat "$run/prosody.pid"), run folder $run)"
        exit 0
    fi
done
echo "prosody did not start (is port 5222 taken, e.g. by the system's prosody service?), see $run/prosody.log" >&2
exit 1
