#!/usr/bin/env bash
# Starts the app: builds it, starts the server stand-in (stubs/server) and runs the app on
# Robolectric, which plays the phone (stubs/phone/PhoneRun.java). Usage: bash stubs/start.sh
# The server listens on 8080, the port of Constants.HOST_URL.
set -euo pipefail
cd "$(dirname "$0")/.."
mvn -q -B test-compile dependency:build-classpath -Dmdep.includeScope=test -Dmdep.outputFile=target/phone-cp.txt
cp="target/classes:target/test-classes:$(cat target/phone-cp.txt)"
mkdir -p target/phone
javac -nowarn -d target/phone -cp "$cp" stubs/phone/PhoneRun.java

java stubs/server/MusicServer.java 8080 > target/server.log 2>&1 &
server=$!
trap 'kill $server 2>/dev/null' EXIT
for _ in $(seq 50); do grep -q . target/server.log 2>/dev/null && break; sleep 0.2; done

java -Drobolectric.usePreinstrumentedJars=false -cp "target/phone:$cp" org.junit.runner.JUnitCore PhoneRun \
  | grep -E '^(launcher|page|MusicBridge|OK|FAIL|Tests run)|Exception'
echo "--- server log ---"
cat target/server.log
