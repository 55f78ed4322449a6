#!/usr/bin/env bash
# Unpacks the AAR and apklib dependencies that maven-dependency-plugin copied into target/aars,
# puts their classes on the class path and runs Debian's aapt to make R for the app and for
# every library package, plus the resource apk that Robolectric reads.
set -euo pipefail
base="$1"
target="$base/target"
unpacked="$target/unpacked"
rm -rf "$unpacked" "$target/generated-sources/r" "$target/generated-sources/apklib"
mkdir -p "$unpacked" "$target/classes" "$target/test-classes" "$target/test-libs" "$target/generated-sources/r" "$target/generated-sources/apklib"

unpack() { # archive scope
  local name dir
  name=$(echo "${1#$target/aars/}" | tr '/' '_')
  dir="$unpacked/$2/$name"
  mkdir -p "$dir"
  (cd "$dir" && jar xf "$1")
  local out="$target/classes"
  [ "$2" = test ] && out="$target/test-libs"
  for j in "$dir/classes.jar" "$dir"/libs/*.jar; do
    [ -f "$j" ] && (cd "$out" && jar xf "$j")
  done
  if [[ "$1" == *.apklib ]]; then cp -r "$dir/src/." "$target/generated-sources/apklib/"; fi
  return 0
}
for scope in main test; do
  [ -d "$target/aars/$scope" ] || continue
  while IFS= read -r f; do unpack "$f" "$scope"; done < <(find "$target/aars/$scope" -name '*.aar' -o -name '*.apklib' | sort)
done
rm -rf "$target/classes/META-INF" "$target/test-libs/META-INF"

args=(-S "$base/src/main/res")
packages=""
while IFS= read -r manifest; do
  dir=$(dirname "$manifest")
  [ -d "$dir/res" ] && args+=(-S "$dir/res")
  pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$manifest" | head -1)
  [ -n "$pkg" ] && packages="${packages:+$packages:}$pkg"
done < <(find "$unpacked/main" -maxdepth 2 -name AndroidManifest.xml | sort)

aapt package -f -m --auto-add-overlay --no-version-vectors -M "$base/src/main/AndroidManifest.xml" "${args[@]}" \
  -I /usr/share/android-framework-res/framework-res.apk --extra-packages "$packages" \
  -J "$target/generated-sources/r" -F "$target/resources.ap_"

mkdir -p "$target/test-classes/com/android/tools"
cat > "$target/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$base/src/main/AndroidManifest.xml
android_resource_apk=$target/resources.ap_
android_custom_package=com.elrito.frre.moduloestudiante
PROPS
