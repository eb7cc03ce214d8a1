#!/bin/bash
# Called by app/pom.xml before compiling: builds the two SQLite files of res/raw from their SQL text,
# unpacks the AARs (their classes go into the build), and makes R and the resource package with
# Debian's aapt. Usage: aapt.sh <top> <build dir> <framework-res.apk>
set -euo pipefail
top=$1; out=$2; fw=$3
gen="$out/res-gen"
mkdir -p "$out/aar" "$out/classes" "$out/generated-sources/r" "$gen/raw" "$out/test-classes/com/android/tools"
for db in htyv3 quxian_v3; do
  if [ -f "$top/src/main/sql/$db.sql" ]; then
    rm -f "$gen/raw/$db"
    sqlite3 "$gen/raw/$db" < "$top/src/main/sql/$db.sql"
  fi
done
res=(-S "$top/src/main/res" -S "$gen")
pkgs=()
for a in "$out"/aars/*.aar; do
  d="$out/aar/$(basename "$a" .aar)"
  if [ ! -d "$d" ]; then
    mkdir -p "$d"
    unzip -qo "$a" -d "$d"
    if [ -f "$d/classes.jar" ]; then unzip -qo "$d/classes.jar" -d "$out/classes"; fi
  fi
  # AndroidX AARs (needed by easypermissions for their classes only) define the support library's
  # attributes again in other formats, which aapt refuses: their resources stay out.
  if [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ] && [[ "$(basename "$a")" != androidx.* ]]; then
    res+=(-S "$d/res")
    pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)")
  fi
done
extra=$(IFS=:; echo "${pkgs[*]}")
aapt package -f -m --auto-add-overlay -M "$top/src/main/AndroidManifest.xml" "${res[@]}" -I "$fw" \
  -J "$out/generated-sources/r" -F "$out/resources.ap_" --extra-packages "$extra"
cat > "$out/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$top/src/main/AndroidManifest.xml
android_resource_apk=$out/resources.ap_
android_custom_package=com.pelralin.ui
PROPS
