#!/usr/bin/env bash
# Starts the stand-in server and runs the app in its host, Robolectric, against it.
# The screens are saved as PNG files under target/screens/, and the texts that show are printed.
set -euo pipefail
cd "$(dirname "$0")/.."
port=${PORT:-8080}
python3 stubs/server/server.py --port "$port" &
server=$!
trap 'kill $server' EXIT
mvn -q -B test -Dtest=StartApp -Dforchildren.server="http://127.0.0.1:$port/"
