#!/bin/bash
# Starts the materialized IDE (org.eclipse.ui.ide.workbench) with both plug-ins, on the user's display,
# with WIND_HOME at the stand-in install in stubs/windhome unless WIND_HOME is already set; an empty
# WIND_HOME is removed, so that the IDE takes WIND_HOME from its preferences.
# usage: releng/run-ide.sh [workspace-dir]
set -euo pipefail
here=$(cd "$(dirname "$0")/.." && pwd)
case "$(uname -m)" in x86_64) arch=x86_64 ;; aarch64|arm64) arch=aarch64 ;; *) echo "unsupported arch" >&2; exit 1 ;; esac
ide="$here/releng/product/target/products/com.belretec.product/linux/gtk/$arch/belretec-ide"
[ -d "$ide" ] || { echo "build first: mvn -B clean verify" >&2; exit 1; }
if [ -z "${WIND_HOME+set}" ]; then export WIND_HOME=$here/stubs/windhome; elif [ -z "$WIND_HOME" ]; then unset WIND_HOME; fi
ws=${1:-$HOME/belretec-workspace}
cd "$ide"
# exit code 23 asks for a restart, which the native launcher would do
while :; do
  rc=0
  java -Xmx1g -jar plugins/org.eclipse.equinox.launcher_*.jar -data "$ws" -consoleLog || rc=$?
  [ "$rc" -eq 23 ] || exit "$rc"
done
