#!/usr/bin/env bash
# Build step (run by Maven): unpacks the AARs that copy-dependencies left in target/aar, puts their
# classes into target/classes, and runs Debian's aapt to make R (and, for tests, the resource apk
# that Robolectric loads). Usage: build/aapt.sh main|test
set -euo pipefail
cd "$(dirname "$0")/.."
T=target
FRAMEWORK=/usr/share/android-framework-res/framework-res.apk
UNPACKED=$T/aar-unpacked

if [ "$1" = main ]; then
  rm -rf "$UNPACKED" && mkdir -p "$UNPACKED" $T/classes
  for aar in $T/aar/*.aar; do
    d=$UNPACKED/$(basename "$aar" .aar)
    unzip -q -o "$aar" -d "$d" 'res/*' AndroidManifest.xml classes.jar 'libs/*' 2>/dev/null || true
    for jar in "$d"/classes.jar "$d"/libs/*.jar; do
      [ -f "$jar" ] && unzip -q -o "$jar" -d $T/classes -x 'META-INF/*'
    done
    # aapt1 rejects three forms that newer AARs use
    if [ -d "$d/res" ]; then
      find "$d/res" -path '*/values*/*.xml' -exec perl -0pi -e \
        's/<id name="([^"]*)"\s*\/>/<item type="id" name="$1"\/>/g;
         s/(<attr name="android:[^"]*")\s+format="[^"]*"/$1/g;
         s/<attr format="[^"]*"\s+(name="android:[^"]*")/<attr $1/g' {} +
      find "$d/res" \( -path '*/layout*/*.xml' -o -path '*/menu*/*.xml' \) -exec perl -pi -e 's/"\@id\//"\@+id\//g' {} +
    fi
  done
fi

RES=()
PACKAGES=()
for d in "$UNPACKED"/*/; do
  [ -d "$d/res" ] && RES+=(-S "$d/res")
  p=$(grep -o 'package="[^"]*"' "$d/AndroidManifest.xml" | head -1 | cut -d'"' -f2)
  [ -n "$p" ] && [ "$p" != com.bravinex.framework.kotlin ] && PACKAGES+=("$p")
done
EXTRA=$(printf '%s\n' "${PACKAGES[@]}" | sort -u | paste -sd:)

if [ "$1" = main ]; then
  OWN=(-S src/main/res); OUT=$T/generated-sources/r; APK=$T/resources.ap_
else
  OWN=(-S src/test/res -S src/main/res); OUT=$T/generated-test-sources/r; APK=$T/test-classes/resources.ap_
fi
rm -rf "$OUT" && mkdir -p "$OUT" "$(dirname "$APK")"
# R is not constant, so the test run's R (which adds the test layouts) stands in for the main one.
aapt package -f -m --auto-add-overlay --no-version-vectors --non-constant-id \
  -M src/main/AndroidManifest.xml "${OWN[@]}" "${RES[@]}" -I "$FRAMEWORK" \
  --extra-packages "$EXTRA" -J "$OUT" -F "$APK"

if [ "$1" = test ]; then
  mkdir -p $T/test-classes/com/android/tools
  cat > $T/test-classes/com/android/tools/test_config.properties <<PROPS
android_resource_apk=$PWD/$APK
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_custom_package=com.bravinex.framework.kotlin
PROPS
fi
