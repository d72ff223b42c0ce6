#!/usr/bin/env bash
# Run by the build (generate-sources): Maven puts no AAR on a class path, so this unpacks each AAR
# that the build copied out, puts its classes with the app's (test-only ones with the tests'), and
# runs Debian's aapt once over the app's res and every AAR's res. That makes R for the app and each
# library package, and the resource apk that Robolectric loads through test_config.properties.
set -e
aars=target/aars
framework=/usr/share/android-framework-res/framework-res.apk

unpack() {
  for aar in "$1"/*.aar; do
    d=target/aar/$(basename "$aar" .aar)
    mkdir -p "$d" "$2"
    unzip -qo "$aar" -d "$d"
    for jar in "$d"/classes.jar "$d"/libs/*.jar; do
      if [ -f "$jar" ]; then unzip -qo "$jar" -x 'META-INF/*' -d "$2"; fi
    done
  done
}
unpack $aars/main target/classes
if [ -d $aars/test ]; then unpack $aars/test target/test-classes; fi

args=()
packages=()
for aar in $aars/main/*.aar; do
  d=target/aar/$(basename "$aar" .aar)
  if [ -d "$d/assets" ]; then args+=(-A "$d/assets"); fi
  if [ -d "$d/res" ]; then
    args+=(-S "$d/res")
    packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)")
  fi
done

mkdir -p target/generated-sources/r target/test-classes/com/android/tools
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res "${args[@]}" \
  --extra-packages "$(IFS=:; echo "${packages[*]}")" -I $framework \
  -J target/generated-sources/r -F target/resources.ap_
printf "android_resource_apk=%s\nandroid_merged_manifest=%s\n" "$PWD/target/resources.ap_" "$PWD/src/main/AndroidManifest.xml" \
  > target/test-classes/com/android/tools/test_config.properties
