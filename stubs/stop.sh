#!/bin/bash
# Stops the stand-in server started by start.sh (by its recorded pid).
D="$(cd "$(dirname "$0")" && pwd)"
P="$D/target/stub.pid"
if [ -f "$P" ] && kill -0 "$(cat "$P")" 2>/dev/null; then
    kill "$(cat "$P")"
    for i in $(seq 1 20); do kill -0 "$(cat "$P")" 2>/dev/null || break; sleep 0.25; done
    echo "stand-in stopped"
else
    echo "stand-in not running"
fi
rm -f "$P"
