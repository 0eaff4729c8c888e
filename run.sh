#!/bin/sh
# Builds the game and starts it in MicroEmulator's phone window, with the stand-ins from stubs/:
# the game-server stand-in on this machine, reached through the emulator's proxy setting, and the
# SMS stand-in ahead of the emulator's own sms connection. Sent SMS go to standard output and to
# the file that SMS_OUTBOX names (target/outbox.txt by default).
set -e
cd "$(dirname "$0")"
PORT=${GAME_SERVER_PORT:-8765}
mvn -B -q package -DskipTests
mvn -B -q dependency:build-classpath -Dmdep.outputFile=target/classpath.txt
CP=$(cat target/classpath.txt)
java -cp target/test-classes GameServer "$PORT" stubs/data &
SERVER=$!
trap 'kill $SERVER' EXIT
java -Dhttp.proxyHost=127.0.0.1 -Dhttp.proxyPort="$PORT" \
    -Dsms.outbox="${SMS_OUTBOX:-target/outbox.txt}" \
    -cp "target/test-classes:$CP" org.microemu.app.Main target/SizzlingCars.jad
