#!/bin/sh
# Starts the app under Robolectric with plain java: ./run-app.sh GAME [input tokens...]
#   e.g. ./run-app.sh Zombie wait:3 fling:160,400,160,200 wait:2 menu:Fire key:DPAD_UP shot:target/zombie.png
# Tokens, applied in order: click:ID menu:CAPTION key:DPAD_UP touch:X,Y drag:X1,Y1,X2,Y2
#   fling:X1,Y1,X2,Y2 text:ID=WORDS text:N=WORDS pause resume stop start wait:SECONDS gps:LAT,LON fix:LAT,LON shot:FILE.png
# Builds first (mvn test-compile); RUN_APP_NOBUILD=1 skips that.
set -e
cd "$(dirname "$0")"
[ -n "$RUN_APP_NOBUILD" ] || mvn -q -B test-compile
mkdir -p target/game
CP="target/test-classes:target/classes:target/game:target/aar/monitor/classes.jar:$(cat target/test-classpath.txt)"
exec java --add-opens=java.base/java.io=ALL-UNNAMED -Drobolectric.usePreinstrumentedJars=false \
  -cp "$CP" com.evlalix.LaunchMain "$@"
