#!/bin/sh
# Stand-in for the development shell start script of the toolchain installation (outside this
# project): opens an interactive shell in the installation's environment.
echo "Development shell, WIND_HOME=$WIND_HOME"
exec "${SHELL:-/bin/sh}" -i
