#!/bin/bash
# Android build steps that Maven has no plugin for:
#  1. unpacks each AAR that Maven copied: its classes go to the output folder (so javac, kotlinc
#     and Robolectric see them), its res/ joins the app's resources;
#  2. Debian's aapt compiles src/main/res with the AARs' res/ against framework-res.apk into one
#     resource table, and writes the R class of the app and of every library package;
#  3. tells Robolectric where the table and the manifest are.
set -euo pipefail
BASE=$1 AARS=$2 GEN=$3 APK=$4 FRAMEWORK=$5 OUT=$6
MANIFEST=$BASE/src/main/AndroidManifest.xml
# packages whose R the project's own code imports
PACKAGES=(com.ralrevan.face com.ralrevan.ui.face com.ralrevan.face_cam com.zenroria)
RES_ARGS=(-S "$BASE/src/main/res")
mkdir -p "$OUT" "$GEN"
for aar in "$AARS"/*.aar; do
  dir=${aar%.aar}
  rm -rf "$dir" && mkdir -p "$dir"
  unzip -q -o "$aar" classes.jar 'res/*' AndroidManifest.xml -d "$dir" 2>/dev/null || true
  [ -f "$dir/classes.jar" ] && unzip -q -o "$dir/classes.jar" -x 'META-INF/*' -d "$OUT"
  if [ -d "$dir/res" ]; then
    # Debian's aapt reads ids only in their older form
    find "$dir/res" -name '*.xml' -path '*values*' -exec sed -i 's|<id name="\([^"]*\)"[^>]*/>|<item type="id" name="\1"/>|g' {} +
    RES_ARGS+=(-S "$dir/res")
    PACKAGES+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)")
  fi
done
EXTRA=$(IFS=:; echo "${PACKAGES[*]}")
aapt package -f -m --auto-add-overlay --no-version-vectors -M "$MANIFEST" "${RES_ARGS[@]}" \
  -I "$FRAMEWORK" -J "$GEN" -F "$APK" --extra-packages "$EXTRA"
# the project ships its own Manifest class of permission names
rm -f "$GEN/com/velsanor/nextgen/Manifest.java"
mkdir -p "$OUT/com/android/tools"
cat > "$OUT/com/android/tools/test_config.properties" <<PROPS
android_resource_apk=$APK
android_merged_manifest=$MANIFEST
android_custom_package=com.velsanor.nextgen
PROPS
