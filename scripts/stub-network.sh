#!/usr/bin/env bash
# Points the app's two fixed https hosts at this machine for the stand-in server (stubs/server):
# a hosts file for -Djdk.net.hosts.file and a self-signed key that serves as the server's key and
# the client's trust store. Run by Maven at generate-test-resources.
set -euo pipefail
target=$1
mkdir -p "$target"
echo "127.0.0.1 localhost api.vehicle-exchange.example api.listings.example" > "$target/hosts"
if [ ! -f "$target/stub-server.jks" ]; then
    keytool -genkeypair -keystore "$target/stub-server.jks" -storetype JKS -storepass carswap -keypass carswap \
        -alias stub -keyalg RSA -keysize 2048 -validity 3650 -dname "CN=localhost" \
        -ext SAN=dns:api.vehicle-exchange.example,dns:api.listings.example,dns:localhost >/dev/null 2>&1
fi
