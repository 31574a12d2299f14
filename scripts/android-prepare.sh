#!/usr/bin/env bash
# Unpacks the AARs that maven-dependency-plugin copied to target/aar: their classes go into
# target/classes, and one aapt run over the app's res and every AAR's res makes R for the app's
# packages and each library's package, all with the same ids, plus target/resources.ap_ for
# Robolectric.
set -euo pipefail
cd "$(dirname "$0")/.."
T=target
APP_PACKAGES="com.evterel.common com.evterel.component com.evterel.personal com.quanora.zhuanche com.quanora.taxi com.quanora.cityline com.garvoza.pinche com.garvoza.dzbus com.garvoza.airline cn.brarotia.hf.securitycenter"
mkdir -p "$T/classes" "$T/generated-sources/r" "$T/aar-unpacked"
res_args=()
packages=()
for aar in "$T"/aar/*.aar; do
    name=$(basename "$aar" .aar)
    dir="$T/aar-unpacked/$name"
    if [ ! -f "$dir/.done" ] || [ "$aar" -nt "$dir/.done" ]; then
        rm -rf "$dir"; mkdir -p "$dir"
        unzip -q -o "$aar" -d "$dir"
        touch "$dir/.done"
    fi
    if [ -f "$dir/classes.jar" ]; then
        unzip -q -o "$dir/classes.jar" -d "$T/classes" -x 'META-INF/*' 2>/dev/null || [ $? -eq 11 ]
    fi
    if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
        res_args+=(-S "$dir/res")
        pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)
        [ -n "$pkg" ] && packages+=("$pkg")
    fi
done
manifest_pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' src/main/AndroidManifest.xml | head -n 1)
for p in $APP_PACKAGES; do
    [ "$p" != "$manifest_pkg" ] && packages+=("$p")
done
extra=$(IFS=:; echo "${packages[*]}")
aapt package -f -m --auto-add-overlay \
    -M src/main/AndroidManifest.xml -S src/main/res "${res_args[@]}" \
    --extra-packages "$extra" \
    -I /usr/share/android-framework-res/framework-res.apk \
    -J "$T/generated-sources/r" -F "$T/resources.ap_"
