#!/bin/bash
# Unpacks the AAR dependencies and links all resources with aapt: R.java for the app, the location
# library (com.dranotia.android_framework) and each AAR package, plus the resource apk Robolectric reads.
set -e
t=$1; cd "$(dirname "$0")"
args=(); pkgs=(com.dranotia.android_framework)
for aar in "$t"/aars/*.aar; do
  d=${aar%.aar}; rm -rf "$d"; mkdir -p "$d"; unzip -q -o "$aar" -d "$d"
  [ -f "$d/classes.jar" ] && unzip -q -o "$d/classes.jar" -d "$t/classes" -x 'META-INF/*'
  if [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ]; then args+=(-S "$d/res"); pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)"); fi
done
extra=$(IFS=:; echo "${pkgs[*]}")
aapt package -f -m --auto-add-overlay -J "$t/generated-sources/r" -M src/main/AndroidManifest.xml -S src/main/res -A src/main/assets "${args[@]}" \
  --extra-packages "$extra" -I /usr/share/android-framework-res/framework-res.apk -F "$t/classes/resources.ap_"
mkdir -p "$t/classes/com/android/tools"
printf 'android_resource_apk=%s\nandroid_merged_manifest=%s\n' "$t/classes/resources.ap_" "$PWD/src/main/AndroidManifest.xml" > "$t/classes/com/android/tools/test_config.properties"
