#!/usr/bin/env bash
# Unpacks the Android libraries (AARs) that Maven copied, puts their classes beside the app's,
# and makes R and the resource package with Debian's aapt.
set -euo pipefail
cd "$(dirname "$0")/.."
T=target
mkdir -p "$T/aar" "$T/classes" "$T/generated-sources/r" "$T/test-classes/com/android/tools"
res=(-S src/main/res); packages=()
# The old support library goes in first (classes only), so that androidx's copies of shared classes win.
for lib in "$T"/libs-support/*; do
  case "$lib" in
    *.aar) unzip -qo -p "$lib" classes.jar > "$T/support-classes.jar"; lib="$T/support-classes.jar";;
  esac
  unzip -qo "$lib" -d "$T/classes" -x 'META-INF/*'
done
rm -f "$T/support-classes.jar"
for aar in "$T"/libs/*.aar; do
  name=$(basename "$aar" .aar); dir="$T/aar/$name"
  [ -d "$dir" ] || unzip -qo "$aar" -d "$dir"
  [ -f "$dir/classes.jar" ] && unzip -qo "$dir/classes.jar" -d "$T/classes" -x 'META-INF/*'
  if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ] && [ -f "$dir/R.txt" ] && [ -s "$dir/R.txt" ]; then
    res+=(-S "$dir/res")
    packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)")
  fi
done
for jar in "$T"/libs/*.jar; do unzip -qo "$jar" -d "$T/classes" -x 'META-INF/*'; done
extra=$(IFS=:; echo "${packages[*]}")
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml "${res[@]}" \
  -I /usr/share/android-framework-res/framework-res.apk -J "$T/generated-sources/r" \
  --extra-packages "$extra" -F "$T/resources.ap_"
cat > "$T/test-classes/com/android/tools/test_config.properties" <<PROPS
android_resource_apk=$(pwd)/$T/resources.ap_
android_merged_manifest=$(pwd)/src/main/AndroidManifest.xml
android_custom_package=collage.maker.photoeditor
PROPS
