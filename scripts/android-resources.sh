#!/usr/bin/env bash
# Puts the classes of the AAR libraries on the class paths and makes R and the compiled resources with aapt.
# Run by Maven (exec-maven-plugin) at generate-sources, after dependency:build-classpath wrote target/aar-*.txt.
set -euo pipefail
cd "$(dirname "$0")/.."
target=target
framework=/usr/share/android-framework-res/framework-res.apk
mkdir -p "$target/aar" "$target/classes" "$target/test-classes/com/android/tools" "$target/generated-sources/aapt"

read_list() { [ -f "$1" ] && tr ':' '\n' < "$1" | grep -v '^$' || true; }
compile_aars=$(read_list "$target/aar-compile.txt")
test_aars=$(read_list "$target/aar-test.txt")

res_args=()
packages=(com.duowan.mobile.livecore com.garvato.baseapi com.garvato.liveapi com.happly.link)
n=0
for aar in $test_aars; do
  n=$((n + 1))
  dir="$target/aar/$n-$(basename "$aar" .aar)"
  if [ ! -d "$dir" ]; then
    mkdir -p "$dir"
    unzip -qo "$aar" -d "$dir"
  fi
  into="$target/test-classes"
  if printf '%s\n' $compile_aars | grep -qxF "$aar"; then into="$target/classes"; fi
  for jar in "$dir/classes.jar" "$dir"/libs/*.jar; do
    if [ -f "$jar" ]; then unzip -qo "$jar" -d "$into" -x 'META-INF/*' 2>/dev/null || [ $? -eq 11 ]; fi
  done
  [ -d "$dir/res" ] && res_args+=(-S "$dir/res")
  pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)
  if [ -n "$pkg" ] && [ -d "$dir/res" ] && ! printf '%s\n' "${packages[@]}" | grep -qxF "$pkg"; then
    packages+=("$pkg")
  fi
done

assets=()
[ -d src/main/assets ] && assets=(-A src/main/assets)
extra=$(IFS=:; echo "${packages[*]}")
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res "${res_args[@]}" \
  -I "$framework" -J "$target/generated-sources/aapt" -F "$target/resources.ap_" \
  --extra-packages "$extra" "${assets[@]}"

cat > "$target/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$PWD/$target/resources.ap_
android_custom_package=com.duowan.mobile.entlive
PROPS
