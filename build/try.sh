#!/bin/bash
# Starts the app under Robolectric from SplashActivity, as a user would go through it, against the
# server stand-in on a free loopback port, and writes a PNG of each screen it opens to app/target/screens/.
set -euo pipefail
cd "$(dirname "$0")/.."
mvn -B -q install -DskipTests
mvn -B -q -pl app test -Dtest=AppTry -Dsurefire.failIfNoSpecifiedTests=false
ls app/target/screens
