#!/usr/bin/env bash
# Builds the project and runs the tests. The tests run in a network namespace of their own (needs root:
# unshare), so they reach nothing but this machine's loopback and never the fixed addresses the code
# names, and the stand-in servers' fixed ports don't clash with another run. Its loopback also has
# the Wi-Fi router's gateway addresses the code names (192.168.255.1, 172.16.0.1), where the
# stand-in router (stubs/server/standin/Router.java) listens.
set -euo pipefail
cd "$(dirname "$0")/.."
# Downloads what the build needs and compiles; runs no test.
mvn -B -q test -Dtest=NoSuchTest -Dsurefire.failIfNoSpecifiedTests=false
exec unshare -n sh -c 'ip link set lo up && ip addr add 192.168.255.1/32 dev lo && ip addr add 172.16.0.1/32 dev lo && mvn -o -B test'
