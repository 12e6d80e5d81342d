#!/usr/bin/env bash
# Build step (run by Maven in generate-sources): unpacks each Android library (AAR) that
# maven-dependency-plugin copied to target/aars, puts its classes into target/classes, and links
# the app's resources with every library's through Debian's aapt: R classes and the resource APK.
# Then writes Robolectric's test_config.properties, which points it at the manifest and the APK.
set -euo pipefail
cd "$(dirname "$0")/.."
T=$PWD/target
X=$T/aar-x
rm -rf "$X" "$T/generated-sources/r"
mkdir -p "$X" "$T/classes" "$T/generated-sources/r" "$T/test-config/com/android/tools"
res=()
pkgs=()
xres=()
xpkgs=()
for f in "$T"/aars/*.aar; do
    d=$X/$(basename "$f" .aar)
    mkdir -p "$d"
    unzip -q -o "$f" -d "$d"
    for j in "$d"/classes.jar "$d"/libs/*.jar; do
        [ -f "$j" ] && { unzip -qq -o "$j" -d "$T/classes" -x 'META-INF/*' 2>/dev/null || [ $? -eq 11 ]; }
    done
    if [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ]; then
        pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -n 1)
        case $pkg in
            # AndroidX resources clash with the support library's: their R classes come from a
            # link of their own (aapt 1 reads <id> tags only as <item type="id">).
            androidx.*) sed -i 's|<id name=\("[^"]*"\) */>|<item type="id" name=\1/>|g' "$d"/res/values/*.xml
                        xres+=(-S "$d/res"); xpkgs+=("$pkg") ;;
            *) res+=(-S "$d/res"); pkgs+=("$pkg") ;;
        esac
    fi
done
extra=$(IFS=:; echo "${pkgs[*]}"):app.clubroom
# aapt takes one assets folder: the app's and the libraries' (e.g. icon fonts) merged.
A=$T/merged-assets
rm -rf "$A"
mkdir -p "$A"
for d in "$X"/*/assets src/main/assets; do
    [ -d "$d" ] && cp -r "$d"/. "$A"/
done
aapt package -f -m --auto-add-overlay --no-version-vectors \
    -M src/main/AndroidManifest.xml -S src/main/res "${res[@]}" \
    --extra-packages "$extra" \
    -I /usr/share/android-framework-res/framework-res.apk \
    -J "$T/generated-sources/r" -A "$A" -F "$T/resources.ap_"
if [ ${#xres[@]} -gt 0 ]; then
    echo '<manifest xmlns:android="http://schemas.android.com/apk/res/android" package="androidx.r"/>' > "$X/AndroidManifest.xml"
    aapt package -f -m --auto-add-overlay -M "$X/AndroidManifest.xml" "${xres[@]}" \
        --extra-packages "$(IFS=:; echo "${xpkgs[*]}")" \
        -I /usr/share/android-framework-res/framework-res.apk -J "$T/generated-sources/r"
    rm -rf "$T/generated-sources/r/androidx/r"
fi
cat > "$T/test-config/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$T/resources.ap_
android_custom_package=live.free.tv_tw
PROPS
