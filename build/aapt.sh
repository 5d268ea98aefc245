#!/usr/bin/env bash
# Run by Maven in generate-sources (see pom.xml).
# $1: the runtime AAR files, $2: the test-scope AAR files (':'-separated).
# Unpacks each runtime AAR's classes into target/classes and each test-only AAR's
# into target/test-aar-classes, then runs aapt once over the app's and the AARs'
# resources: R classes into target/generated-sources/r, resources into target/app.ap_.
set -euo pipefail
cd "$(dirname "$0")/.."
T=target
rm -rf "$T/aar" "$T/generated-sources/r" "$T/test-aar-classes"
mkdir -p "$T/aar" "$T/classes" "$T/test-aar-classes" "$T/generated-sources/r"
IFS=: read -r -a runtime <<< "${1:-}"
IFS=: read -r -a testall <<< "${2:-}"
res_args=() packages=()
unpack() { # aar, classes-dir
  local dir="$T/aar/$(basename "$1" .aar)"
  mkdir -p "$dir"
  unzip -qo "$1" -d "$dir"
  if [ -f "$dir/classes.jar" ]; then
    unzip -qqo "$dir/classes.jar" -d "$2" -x 'META-INF/*' 2>/dev/null || true
  fi
  echo "$dir"
}
for aar in "${runtime[@]}"; do
  [ -n "$aar" ] || continue
  dir=$(unpack "$aar" "$T/classes")
  if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
    res_args+=(-S "$dir/res")
    packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)")
  fi
done
for aar in "${testall[@]}"; do
  [ -n "$aar" ] || continue
  case ":${1:-}:" in *":$aar:"*) continue;; esac
  unpack "$aar" "$T/test-aar-classes" > /dev/null
done
extra=$(IFS=:; echo "${packages[*]}")
aapt package -f -m --auto-add-overlay \
  -M src/main/AndroidManifest.xml \
  -S src/main/res "${res_args[@]}" \
  $( [ -d src/main/assets ] && echo "-A src/main/assets" ) \
  -I /usr/share/android-framework-res/framework-res.apk \
  -J "$T/generated-sources/r" \
  ${extra:+--extra-packages "$extra"} \
  -F "$T/app.ap_"
