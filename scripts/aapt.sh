#!/usr/bin/env bash
# Generates R for the app, for each package that reads it, and for each AAR whose code reads its own,
# plus the resources apk. Usage: aapt.sh AAR_DIR GEN_DIR RES_APK APP_R_PACKAGES FRAMEWORK_RES
set -euo pipefail
aars=$1 gen=$2 apk=$3 pkgs=$4 fw=$5
base=$(cd "$(dirname "$0")/.." && pwd)
args=()
for d in "$aars"/*/; do
  [ -f "$d/AndroidManifest.xml" ] || continue
  p=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)
  [ -n "$p" ] && pkgs="$pkgs:$p"
  [ -d "$d/res" ] && args+=(-S "$d/res")
done
mkdir -p "$gen"
aapt package -f -m --auto-add-overlay --no-version-vectors -M "$base/src/main/AndroidManifest.xml" \
  -S "$base/src/main/res" "${args[@]}" -I "$fw" -J "$gen" --extra-packages "$pkgs" -F "$apk"
