#!/usr/bin/env bash
# Starts the app as a device would: prosody and the replacement API server from stubs/, the setting
# that points the app at them, then the launcher activity under Robolectric (src/test/.../StartApp).
# Each screen reached is printed and saved under target/screens. With a phone number, that user
# logged in on this device before: bash stubs/start.sh 09121234567
cd "$(dirname "$0")/.." || exit 1
rm -rf target/screens
exec mvn -q -B test -Dtest=StartApp -Dsurefire.failIfNoSpecifiedTests=false ${1:+-Dphone=$1}
