#!/usr/bin/env bash
# Run by Maven in generate-sources: unpacks the AARs that Maven resolved, has aapt make R and the
# resource apk, writes Robolectric's test_config.properties and builds the JNI library native-lib.
# Arguments: <target dir> <app package> <framework-res.apk> <server url>
set -euo pipefail
target=$1 package=$2 framework=$3 server=$4
base=$(cd "$(dirname "$0")" && pwd)

rm -rf "$target/aar" "$target/aar-classes" "$target/generated-sources/r"
mkdir -p "$target/aar" "$target/aar-classes" "$target/generated-sources/r" "$target/native" \
    "$target/android-config/com/android/tools"

res_args=(-S "$base/src/main/res")
packages=()
for aar in $(tr ':' ' ' < "$target/aars.txt"); do
    dir="$target/aar/$(basename "$aar" .aar)"
    unzip -qo "$aar" -d "$dir"
    for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
        if [ -f "$jar" ]; then unzip -qo "$jar" -d "$target/aar-classes"; fi
    done
    if [ -d "$dir/res" ]; then
        # Debian's aapt does not take <id name="x"/>.
        { grep -rl '<id name=' "$dir/res" || true; } | xargs -r sed -i 's/<id name="\([^"]*\)"\s*\/>/<item type="id" name="\1"\/>/g'
        res_args+=(-S "$dir/res")
    fi
    pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)
    if [ -n "$pkg" ]; then packages+=("$pkg"); fi
done

extra=$(IFS=:; echo "${packages[*]}")
aapt package -f -m --auto-add-overlay --no-version-vectors -M "$base/src/main/AndroidManifest.xml" \
    "${res_args[@]}" -I "$framework" --extra-packages "$extra" \
    -J "$target/generated-sources/r" -F "$target/resources.ap_"

cat > "$target/android-config/com/android/tools/test_config.properties" <<EOF
android_merged_manifest=$base/src/main/AndroidManifest.xml
android_resource_apk=$target/resources.ap_
android_custom_package=$package
EOF

java_home=$(dirname "$(dirname "$(readlink -f "$(command -v javac)")")")
g++ -shared -fPIC -O2 -I"$java_home/include" -I"$java_home/include/linux" \
    -DSERVER_URL="\"$server\"" -DAPP_PACKAGE="\"$package\"" \
    -o "$target/native/libnative-lib.so" "$base/src/main/cpp/native-lib.cpp"
