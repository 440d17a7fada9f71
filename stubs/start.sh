#!/bin/bash
# Builds and starts the stand-in server for the SDK's outside services (see src/Stub.java). Idempotent:
# compiles into target/ when a source changed, makes the certificate (SAN = every host in ./hosts) and
# target/truststore.jks (password changeit), starts the server in the background unless it already
# answers, logs to target/stub.log and waits until it answers.
set -e
D="$(cd "$(dirname "$0")" && pwd)"
T="$D/target"
mkdir -p "$T/classes"
up() { curl -s --max-time 2 --cacert "$T/stub.crt" --connect-to api.example:443:localhost:443 https://api.example/_stub/ping 2>/dev/null | grep -q pong; }

# compile when any source is newer than the last build
if [ ! -f "$T/classes/.built" ] || [ -n "$(find "$D/src" -newer "$T/classes/.built" -name '*.java')" ]; then
    javac -nowarn -encoding UTF-8 -d "$T/classes" "$D"/src/*.java
    touch "$T/classes/.built"
    REBUILT=1
fi

# certificate for every host in ./hosts; regenerated when the host list changes
HOSTS=$(grep -v '^#' "$D/hosts" | awk '{for(i=2;i<=NF;i++) print $i}' | grep -v '^localhost$' | sort -u)
SAN=$(echo "$HOSTS" | sed 's/^/dns:/' | paste -sd, -),dns:localhost
if [ ! -f "$T/stub.p12" ] || [ "$(cat "$T/cert.san" 2>/dev/null)" != "$SAN" ]; then
    rm -f "$T/stub.p12" "$T/stub.crt" "$T/truststore.jks"
    keytool -genkeypair -alias stub -keyalg RSA -keysize 2048 -validity 3650 -dname "CN=api.example, O=stand-in" \
        -ext "SAN=$SAN" -keystore "$T/stub.p12" -storetype PKCS12 -storepass changeit -keypass changeit >/dev/null 2>&1
    keytool -exportcert -rfc -alias stub -keystore "$T/stub.p12" -storepass changeit -file "$T/stub.crt" >/dev/null 2>&1
    keytool -importcert -noprompt -alias stub -file "$T/stub.crt" -keystore "$T/truststore.jks" -storetype JKS \
        -storepass changeit >/dev/null 2>&1
    echo "$SAN" > "$T/cert.san"
    REBUILT=1
fi

if up; then
    if [ -z "$REBUILT" ]; then echo "stand-in already running (pid $(cat "$T/stub.pid" 2>/dev/null))"; exit 0; fi
    bash "$D/stop.sh"
fi
setsid nohup java -Djava.net.preferIPv4Stack=true -Djava.awt.headless=true -cp "$T/classes" Stub "$D" >> "$T/stub.log" 2>&1 < /dev/null &
echo $! > "$T/stub.pid"
for i in $(seq 1 60); do
    if up; then echo "stand-in running (pid $(cat "$T/stub.pid")), log $T/stub.log"; exit 0; fi
    if ! kill -0 "$(cat "$T/stub.pid")" 2>/dev/null; then break; fi
    sleep 0.5
done
echo "stand-in did not start; see $T/stub.log" >&2
tail -20 "$T/stub.log" >&2
exit 1
