#!/usr/bin/env bash
# Unpacks the AARs that the build copied to $1/files: their classes (and libs/) go into the output
# directory $2, so that they are on the compile and test class path, their res/ into the link.
# Then Debian's aapt makes R for the app and for each library package into $3 and the resource
# APK $4 that Robolectric reads, against the framework resources $5.
set -euo pipefail
aars=$1 classes=$2 rsrc=$3 apk=$4 framework=$5
mkdir -p "$classes" "$rsrc"
res=(-S src/main/res)
pkgs=(com.pspdfkit)
for f in "$aars"/files/*.aar; do
  d=$aars/$(basename "$f" .aar)
  if [ ! -f "$d/AndroidManifest.xml" ]; then
    python3 -m zipfile -e "$f" "$d"
    for j in "$d"/classes.jar "$d"/libs/*.jar; do
      [ -f "$j" ] && (cd "$classes" && python3 -m zipfile -e "$j" . && rm -rf META-INF/MANIFEST.MF)
    done
  fi
  [ -d "$d/res" ] && res+=(-S "$d/res")
  p=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)
  [ -n "$p" ] && pkgs+=("$p")
done
extra=$(IFS=:; echo "${pkgs[*]}")
aapt package -f -m --auto-add-overlay --no-version-vectors -M src/main/AndroidManifest.xml \
  "${res[@]}" -A src/main/assets -I "$framework" -J "$rsrc" -F "$apk" --extra-packages "$extra"
