#!/usr/bin/env bash
# Build step (generate-sources, run by Maven after the AARs are copied into target/aars and
# target/test-aars): unpacks each AAR, puts its classes into target/classes (target/test-classes for
# those that only the tests use), runs Debian's aapt to write R for the app and every library
# package and the binary resources that Robolectric reads, and tells Robolectric where they are.
set -euo pipefail
cd "$(dirname "$0")"
target="$PWD/target"
mkdir -p "$target/classes" "$target/generated-sources/r" "$target/test-classes/com/android/tools"

res=()
packages=()
for file in "$target"/aars/*.aar; do
  aar="${file%.aar}"
  rm -rf "$aar" && mkdir -p "$aar" && (cd "$aar" && jar xf "$file")
  if [ -f "$aar/classes.jar" ]; then
    (cd "$target/classes" && jar xf "$aar/classes.jar")
  fi
  if [ -d "$aar/res" ]; then
    res+=(-S "$aar/res")
    packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$aar/AndroidManifest.xml" | head -n 1)")
  fi
done
# AARs that only the tests use (Robolectric's androidx.test) go to the test classes.
for file in "$target"/test-aars/*.aar; do
  if [ ! -f "$target/aars/$(basename "$file")" ]; then
    unzip -qo -d "$target/test-aars" "$file" classes.jar
    (cd "$target/test-classes" && jar xf "$target/test-aars/classes.jar")
  fi
done
rm -rf "$target/classes/META-INF" "$target/test-classes/META-INF"

aapt package -f -m --auto-add-overlay \
  -M src/main/AndroidManifest.xml -S src/main/res "${res[@]}" -A src/main/assets \
  -I /usr/share/android-framework-res/framework-res.apk \
  -J "$target/generated-sources/r" \
  --extra-packages "$(IFS=:; echo "${packages[*]}")" \
  -F "$target/resources.ap_"

cat > "$target/test-classes/com/android/tools/test_config.properties" <<EOF
android_resource_apk=$target/resources.ap_
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_merged_assets=$PWD/src/main/assets
android_custom_package=com.galronor.workout.music
EOF
