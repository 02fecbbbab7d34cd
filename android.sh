#!/usr/bin/env bash
# Run by Maven before compiling: unpacks the copied AARs onto the class paths and makes R and the
# resource apk with Debian's aapt, then tells Robolectric where the app's manifest and apk are.
set -e
cd "$(dirname "$0")"
top=$PWD
cd target
res=()
for aar in $(find aar -name '*.aar'); do
    dir=unpacked/${aar%.aar}
    out=classes
    case $aar in aar/test/*) out=test-classes ;; *) res+=(-S "$dir/res") ;; esac
    mkdir -p "$dir/res" "$out"
    unzip -qo "$aar" -d "$dir"
    for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
        if [ -f "$jar" ]; then unzip -qo "$jar" -d "$out"; fi
    done
done
mkdir -p generated-sources/r test-classes/com/android/tools
aapt package -f -m --auto-add-overlay -M "$top/src/main/AndroidManifest.xml" -S "$top/src/main/res" "${res[@]}" \
    -I /usr/share/android-framework-res/framework-res.apk \
    --extra-packages android.support.v7.appcompat:android.support.compat:android.support.constraint:android.support.coordinatorlayout \
    -J generated-sources/r -F resources.apk
printf 'android_merged_manifest=%s\nandroid_resource_apk=%s\nandroid_custom_package=com.milanex.calmmeditationmusic\n' \
    "$top/src/main/AndroidManifest.xml" "$PWD/resources.apk" > test-classes/com/android/tools/test_config.properties
