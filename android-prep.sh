#!/usr/bin/env bash
# Called by exec-maven-plugin in generate-sources (cwd = project basedir).
# Unpacks the AARs copied by maven-dependency-plugin, puts their classes on the
# class path (target/classes, or target/test-classes for test-only AARs), runs
# aapt to make R.java for the app and every library package that has resources,
# builds the resource apk and writes Robolectric's test_config.properties.
set -euo pipefail
T=$PWD/target
FW=/usr/share/android-framework-res/framework-res.apk
pkg() { tr '\n' ' ' < "$1" | sed 's/.*package="\([^"]*\)".*/\1/'; }
rm -rf "$T/aar/x" "$T/generated-sources/r"
mkdir -p "$T/aar/x" "$T/generated-sources/r" "$T/classes" "$T/test-classes/com/android/tools"
res=(-S src/main/res) pkgs=()
for aar in "$T"/aar/all/*.aar; do
  n=$(basename "$aar" .aar)
  d=$T/aar/x/$n
  unzip -q -o "$aar" -d "$d"
  if [ -e "$T/aar/main/$n.aar" ]; then out=$T/classes; else out=$T/test-classes; fi
  for j in "$d"/classes.jar "$d"/libs/*.jar; do
    [ -f "$j" ] && unzip -q -o "$j" -d "$out"
  done
  if [ -n "$(ls -A "$d/res" 2>/dev/null)" ]; then
    res+=(-S "$d/res")
    pkgs+=("$(pkg "$d/AndroidManifest.xml")")
  fi
done
extra=$(IFS=:; echo "${pkgs[*]}")
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml "${res[@]}" \
  -I "$FW" -J "$T/generated-sources/r" --extra-packages "$extra" -F "$T/resources.ap_"
cat > "$T/test-classes/com/android/tools/test_config.properties" <<EOT
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$T/resources.ap_
android_custom_package=$(pkg src/main/AndroidManifest.xml)
EOT
# Drop the copied AARs so a later build without `clean` never sees stale ones
# (two versions of one library => aapt "already defined" errors).
rm -rf "$T/aar/main" "$T/aar/all"
