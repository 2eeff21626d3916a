#!/usr/bin/env bash
# Build step run by Maven in generate-sources: puts the AARs' classes on the class path, compiles the
# resources with aapt (R for the app and its extra packages) and tells Robolectric where they are.
set -euo pipefail
cd "$(dirname "$0")/.."
T=target
FRAMEWORK=/usr/share/android-framework-res/framework-res.apk
EXTRA_PACKAGES="com.privevia.assemble:lib.common.base:sdk.common.user"
mkdir -p $T/classes $T/test-classes/com/android/tools $T/generated-sources/r $T/assets

unpack() { # $1 aar, $2 class folder
  local dir=$T/aar/$(basename "$1" .aar)
  if [ ! -e "$dir/.done" ]; then
    rm -rf "$dir"; mkdir -p "$dir"; unzip -q -o "$1" -d "$dir"
    for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
      [ -e "$jar" ] && unzip -q -o "$jar" -d "$2" -x 'META-INF/*.kotlin_module'  'META-INF/MANIFEST.MF' 'META-INF/versions/*' 'module-info.class'
    done
    if [ -d "$dir/res" ]; then # what aapt 1 rejects in these AARs as shipped
      find "$dir/res" -name '*.xml' -path '*values*' -exec sed -i -E 's#<id name="([^"]+)"\s*/>#<item type="id" name="\1"/>#g' {} +
      find "$dir/res" -name '*.xml' -path '*values*' -exec perl -pi -e 's#<attr format="[^"]*" name="android:#<attr name="android:#g; s#(<attr name="android:[^"]+")\s+format="[^"]*"#$1#g' {} +
      find "$dir/res" -name '*.xml' ! -path '*values*' -exec sed -i 's#="@id/#="@+id/#g' {} +
    fi
    touch "$dir/.done"
  fi
  echo "$dir"
}

RES_ARGS=(-S src/main/res)
PACKAGES=$EXTRA_PACKAGES
rm -rf $T/assets; mkdir -p $T/assets
for aar in $(find $T/aars -name '*.aar' | sort); do
  dir=$(unpack "$aar" $T/classes)
  [ -d "$dir/res" ] && RES_ARGS+=(-S "$dir/res")
  [ -d "$dir/assets" ] && cp -r "$dir/assets/." $T/assets/
  pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)
  if [ -n "$pkg" ] && { [ ! -e "$dir/R.txt" ] || [ -s "$dir/R.txt" ]; }; then PACKAGES="$PACKAGES:$pkg"; fi
done
for aar in $(find $T/aars-test -name '*.aar' | sort); do
  [ -e "$T/aars/$(basename "$(dirname "$aar")")" ] || unpack "$aar" $T/test-classes > /dev/null
done
[ -d src/main/assets ] && cp -r src/main/assets/. $T/assets/

aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -I $FRAMEWORK "${RES_ARGS[@]}" \
  -A $T/assets -J $T/generated-sources/r -F $T/resources.ap_ --extra-packages "$PACKAGES"

mkdir -p $T/generated-sources/r/com/brilavio/tvproject # what an Android build makes beside R: this is a debug build
cat > $T/generated-sources/r/com/brilavio/tvproject/BuildConfig.java <<JAVA
package com.brilavio.tvproject;

public final class BuildConfig {
    public static boolean DEBUG = true;
}
JAVA

cat > $T/test-classes/com/android/tools/test_config.properties <<PROPS
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$PWD/$T/resources.ap_
android_custom_package=com.brilavio.tvproject
PROPS
