#!/usr/bin/env bash
# The app's start: brings up the stubs, builds, and launches the app's launcher under Robolectric.
# It prints the screen's texts, then takes actions one per line on standard input (see AppStart).
set -euo pipefail
cd "$(dirname "$0")"
bash stubs/start.sh >&2 </dev/null
mvn -q -B -DskipTests test-compile dependency:build-classpath -Dmdep.outputFile=target/start.classpath >&2 </dev/null
exec java -Djdk.net.hosts.file="$PWD/stubs/hosts" \
  -Dsmack.debuggerClass=org.jivesoftware.smack.debugger.ConsoleDebugger \
  -Drobolectric.usePreinstrumentedJars=false --add-opens java.base/java.io=ALL-UNNAMED \
  -cp "target/test-classes:target/classes:target/monitor/classes.jar:$(cat target/start.classpath)" \
  com.ixbevo.testing.AppStart
