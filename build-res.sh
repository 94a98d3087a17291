#!/usr/bin/env bash
# Unpacks the AARs that Maven copied to target/aar: their classes join target/classes and their
# res/ folders, with the app's own, go to Debian's aapt, which writes R and target/resources.ap_.
set -e
cd "$(dirname "$0")/target/aar"
res=(); pkgs=()
mkdir -p ../classes ../generated-sources/r
for a in *.aar; do
  d=${a%.aar}; rm -rf "$d"; unzip -qo "$a" -d "$d"
  if [ -f "$d/classes.jar" ]; then unzip -qo "$d/classes.jar" -d ../classes -x 'META-INF/*'; fi
  if [ -d "$d/res" ]; then res+=(-S "$d/res"); fi
  if [ -s "$d/R.txt" ]; then pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml")"); fi
done
extra=$(IFS=:; echo "${pkgs[*]}")
aapt package -f -m --auto-add-overlay -M ../../src/main/AndroidManifest.xml -I "$1" \
  -S ../../src/main/res "${res[@]}" -J ../generated-sources/r \
  --custom-package fenvotra.com.smobiles.fenvotra --extra-packages "$extra" -F ../resources.ap_
