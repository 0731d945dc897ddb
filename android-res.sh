#!/bin/bash
# Run by maven-antrun-plugin (generate-sources) in the project dir with two
# space-separated lists of .aar files: $1 compile/runtime scope, $2 test scope.
# Unpacks the AARs' classes.jar onto the class paths, runs Debian's aapt (v1) over
# the app's and the AARs' res to write R.java (app package + every AAR package)
# and the binary resources apk, and points Robolectric at them.
set -e
command -v aapt >/dev/null || { echo "need: apt-get install -y aapt android-framework-res unzip" >&2; exit 1; }
T=$PWD/target
pkg() { sed -n 's/.*package="\([^"]*\)".*/\1/p' "$1" | head -1; }
rm -rf "$T/aar" "$T/generated-sources/r"
mkdir -p "$T/aar" "$T/classes" "$T/test-classes/com/android/tools" "$T/generated-sources/r"
args=() pkgs=
for aar in $1; do
  d=$T/aar/$(basename "$aar" .aar)
  unzip -qqo "$aar" -d "$d"
  unzip -qqo "$d/classes.jar" -x 'META-INF/*' -d "$T/classes"
  pkgs+=$(pkg "$d/AndroidManifest.xml"):
  [ -d "$d/res" ] || continue
  args+=(-S "$d/res")
  # aapt v1 knows <item type="id" name="x"/>, not aapt2's <id name="x"/>
  grep -rlZ '<id ' "$d/res" | xargs -r0 sed -i 's#<id name="\([^"]*\)"\s*/>#<item type="id" name="\1"/>#g'
done
for aar in $2; do
  unzip -qqo "$aar" classes.jar -d "$T/aar/test"
  unzip -qqo "$T/aar/test/classes.jar" -d "$T/test-classes"
done
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res "${args[@]}" \
  -I /usr/share/android-framework-res/framework-res.apk --extra-packages "$pkgs" \
  -J "$T/generated-sources/r" -F "$T/resources.ap_"
cat > "$T/test-classes/com/android/tools/test_config.properties" <<P
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$T/resources.ap_
android_custom_package=$(pkg src/main/AndroidManifest.xml)
P
