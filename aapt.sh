#!/bin/bash
# Run by maven-antrun-plugin (generate-sources) after maven-dependency-plugin copied every AAR to target/aar.
# Unpacks the AARs, puts their classes on target/classes, runs aapt (v1, Debian, API 29 framework) to make
# R.java for the app and every library package plus target/resources.ap_, and writes Robolectric's test_config.
set -euo pipefail
T=$PWD/target X=$PWD/target/aar-unpacked
rm -rf "$X" "$T/generated-sources/r"
mkdir -p "$X" "$T/classes" "$T/generated-sources/r" "$T/test-classes/com/android/tools"
S=() P=()
for aar in "$T"/aar/*.aar; do
  d=$X/$(basename "$aar" .aar)
  unzip -qo "$aar" -d "$d" && rm "$aar" # consumed: no stale AAR is left for the next build
  for j in "$d"/classes.jar "$d"/libs/*.jar; do
    if [ -f "$j" ]; then unzip -qo "$j" -d "$T/classes"; fi
  done
  if [ -d "$d/res" ]; then S+=(-S "$d/res"); fi
  if [ -s "$d/R.txt" ]; then P+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)"); fi
done
# aapt v1 can't read what AAPT2-era AARs contain: <id name=".."/>, a format re-declared on an android: attr
# (constraintlayout), and @id/x used before its @+id/x (material layouts).
find "$X" -path '*/res/values*/*.xml' -exec sed -i -E \
  -e 's#<id name=("[^"]*") */>#<item type="id" name=\1/>#g' -e 's#<attr format="[^"]*" name="android:#<attr name="android:#g' {} +
find "$X" -path '*/res/layout*/*.xml' -exec sed -i 's#"@id/#"@+id/#g' {} +
aapt package -f -m --auto-add-overlay --extra-packages "$(printf '%s\n' "${P[@]}" | sort -u | paste -sd:)" \
  -M src/main/AndroidManifest.xml -S src/main/res "${S[@]}" -A src/main/assets \
  -I /usr/share/android-framework-res/framework-res.apk -J "$T/generated-sources/r" -F "$T/resources.ap_"
cat > "$T/test-classes/com/android/tools/test_config.properties" <<P
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$T/resources.ap_
android_merged_assets=$PWD/src/main/assets
android_custom_package=com.lorlatia.zt.abjad
P
