#!/usr/bin/env bash
# Run by Maven at generate-sources: unpacks the AARs that the build copied into target/aar, puts
# their classes on the class path (target/classes), writes the manifest with the backend stand-in's
# port, and has aapt make R (com.dy.aikexue.R and com.dy.sdk.R, with the same ids, and
# com.facebook.drawee.R, through which SimpleDraweeView reads its attributes) and the resource apk
# that Robolectric reads.
set -euo pipefail
port=${1:?backend port}
root=$(cd "$(dirname "$0")/.." && pwd)
t=${2:-$root/target}
mkdir -p "$t/classes" "$t/generated-sources/r" "$t/test-classes/com/android/tools"
res_args=()
for aar in "$t"/aar/*.aar; do
  d=${aar%.aar}
  if [ ! -d "$d" ] || [ "$aar" -nt "$d" ]; then
    rm -rf "$d"; mkdir -p "$d"; (cd "$d" && unzip -qo "$aar")
    [ -f "$d/classes.jar" ] && (cd "$t/classes" && unzip -qo "$d/classes.jar")
    touch "$d"
  fi
  case $(basename "$d") in
    com.android.support.*|com.facebook.fresco.drawee) [ -d "$d/res" ] && res_args+=(-S "$d/res") ;;
  esac
done
sed "s/\${backend.port}/$port/g" "$root/src/main/AndroidManifest.xml" > "$t/AndroidManifest.xml"
aapt package -f -m --auto-add-overlay -J "$t/generated-sources/r" \
  -M "$t/AndroidManifest.xml" -S "$root/src/main/res" "${res_args[@]}" \
  -A "$root/src/main/assets" \
  --extra-packages android.support.v7.appcompat:android.support.compat:com.dy.sdk:com.facebook.drawee \
  -I /usr/share/android-framework-res/framework-res.apk -F "$t/resources.ap_"
cat > "$t/test-classes/com/android/tools/test_config.properties" <<PROPS
android_resource_apk=$t/resources.ap_
android_merged_manifest=$t/AndroidManifest.xml
android_custom_package=com.dy.aikexue
PROPS
