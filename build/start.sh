#!/usr/bin/env bash
# The start command: boots the app under Robolectric against the stand-in server and saves the
# screen as a PNG. Usage: build/start.sh [URI] [PNG]   (see README, "Start the app")
# START_RETURNING=true: a returning user in Tokyo (ReturningUser), who gets the main screen.
# START_TAPS="id1 id2": views (by id name) tapped in turn after the start, 5 s apart, before the PNG.
# The device's log (logcat) goes to the output.
set -euo pipefail
cd "$(dirname "$0")/.."
mvn -B -q ${MVN_OFFLINE:-} test-compile
mvn -B -q ${MVN_OFFLINE:-} dependency:build-classpath -Dmdep.includeScope=test -Dmdep.outputFile=target/start.classpath >/dev/null
exec java -Xmx2g -Drobolectric.logging=stdout -Dstart.seconds="${START_SECONDS:-15}" -Dstart.returning="${START_RETURNING:-false}" -Dstart.taps="${START_TAPS:-}" -cp "target/test-classes:target/classes:$(cat target/start.classpath)" jp.solvolor.player.start.Start "$@"
