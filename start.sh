#!/usr/bin/env bash
# Builds the MIDlet and starts it in MicroEmulator's window (under Xvfb when there is no display).
# ./start.sh --headless runs it without a window; lines typed as "PORT TEXT" arrive as SMS.
set -e
cd "$(dirname "$0")"
mvn -q package -DskipTests
mvn -q dependency:build-classpath -Dmdep.includeScope=provided -Dmdep.outputFile=target/classpath.txt
CP="$(cat target/classpath.txt):target/manager-1.0.0-stubs.jar"
if [ "$1" = "--headless" ]; then
  exec java -Djava.awt.headless=true -cp "$CP" org.microemu.app.Headless --rms memory target/manager-1.0.0.jar
fi
RUN=""
[ -z "$DISPLAY" ] && RUN="xvfb-run -a"
# The game is laid out for 240x320 screens.
exec $RUN java -cp "$CP" org.microemu.app.Main --resizableDevice 240 320 --appclasspath target/manager-1.0.0.jar com.lannolor.manager.Manager
