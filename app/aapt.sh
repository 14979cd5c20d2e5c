#!/usr/bin/env bash
# Makes R (the app's and each library's that reads its own) and the binary resources apk with
# Debian's aapt, linked against Debian's framework-res.apk; writes the config through which
# Robolectric finds the manifest, the apk and the package; unzips the test AARs' classes.
set -euo pipefail
app=$(cd "$(dirname "$0")" && pwd)
root=$(dirname "$app")
t="$app/target"
package=com.ab.all.hd.video.player.real.clip.downloader.ultra.fast
extra=android.support.compat:android.support.constraint:android.support.coordinatorlayout:android.support.design
extra=$extra:android.support.transition:android.support.v7.appcompat:android.support.v7.cardview
extra=$extra:android.support.v7.recyclerview:androidx.core:androidx.media:com.google.android.exoplayer2.ui
extra=$extra:com.google.android.flexbox
res=(-S "$root/src/main/res")
for d in "$root"/libs/target/aar/*/res; do res+=(-S "$d"); done
rm -rf "$t/generated-sources/r" && mkdir -p "$t/generated-sources/r" "$t/test-classes/com/android/tools" "$t/test-aar-classes"
aapt package -f -m --auto-add-overlay -M "$root/src/main/AndroidManifest.xml" "${res[@]}" \
    -I /usr/share/android-framework-res/framework-res.apk --extra-packages "$extra" \
    -J "$t/generated-sources/r" -F "$t/resources.ap_"
cat > "$t/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$root/src/main/AndroidManifest.xml
android_resource_apk=$t/resources.ap_
android_custom_package=$package
PROPS
for f in "$t"/test-aars/*.aar; do
    [ -e "$f" ] && unzip -qo -p "$f" classes.jar > "$t/test-aar.jar" && unzip -qo "$t/test-aar.jar" -d "$t/test-aar-classes"
done
rm -f "$t/test-aar.jar"
