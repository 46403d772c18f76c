#!/usr/bin/env bash
# app, generate-sources (exec-maven-plugin). Args: <app package> <dir of unpacked AARs (android-libs/target/aars)> <src/main>
#  1. test-only AARs copied to target/aar-files (Robolectric's androidx.test:monitor): classes -> target/test-classes
#  2. Debian's aapt (v1) over the app's res + every AAR's res -> R.java for the app and every library package
#     (--extra-packages), and a binary resources APK target/resources.ap_
#  3. com/android/tools/test_config.properties so Robolectric (binary resources mode) finds manifest + .ap_
set -euo pipefail
PKG="$1"; AARS="$2"; MAIN="$3"
cd "$(dirname "$0")"
T=target
FRAMEWORK=${ANDROID_FRAMEWORK_RES:-/usr/share/android-framework-res/framework-res.apk}
command -v aapt >/dev/null || { echo "aapt missing: apt-get install -y aapt android-framework-res" >&2; exit 1; }
[ -f "$FRAMEWORK" ] || { echo "$FRAMEWORK missing: apt-get install -y android-framework-res" >&2; exit 1; }

mkdir -p $T/generated-sources/r $T/test-classes/com/android/tools
for a in $T/aar-files/*.aar; do
  [ -f "$a" ] || continue
  unzip -qo -d $T/aar-tmp "$a" classes.jar && unzip -qo $T/aar-tmp/classes.jar -d $T/test-classes && rm -rf $T/aar-tmp
done

# app ids referenced as @id/x before any @+id/x (aapt2 allows it, aapt v1 does not)
rm -rf $T/generated-res; mkdir -p $T/generated-res
java ../android-libs/ResFix.java --ids-to $T/generated-res "$MAIN/res"
res_args=(-S "$MAIN/res" -S $T/generated-res)
pkgs=()
for d in "$AARS"/*/; do
  if [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ]; then
    res_args+=(-S "$d/res")
    p=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)
    [ -n "$p" ] && pkgs+=("$p")
  fi
done
extra=$(IFS=:; echo "${pkgs[*]}")

aapt package -f -m --auto-add-overlay --no-version-vectors \
  -M "$MAIN/AndroidManifest.xml" "${res_args[@]}" \
  -I "$FRAMEWORK" \
  --extra-packages "$extra" \
  -J $T/generated-sources/r \
  -F $T/resources.ap_

ABS=$(pwd)
cat > $T/test-classes/com/android/tools/test_config.properties <<P
android_merged_manifest=$(cd "$MAIN" && pwd)/AndroidManifest.xml
android_resource_apk=$ABS/$T/resources.ap_
android_custom_package=$PKG
P
