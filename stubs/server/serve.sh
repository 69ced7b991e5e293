#!/bin/sh
# Serves this folder (the stand-in station list radios.json, its logos and streams) over HTTP
# at http://127.0.0.1:8765/ with python3's http.server.
cd "$(dirname "$0")" && exec python3 -m http.server 8765 --bind 127.0.0.1
