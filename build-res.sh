#!/usr/bin/env bash
# Called by the Maven build (generate-sources): unpacks the aar dependencies, puts their classes on
# the class path, and makes R and the resource apk with Debian's aapt from src/main/res and the aars' res.
set -euo pipefail
target=$1
aars=$target/aars
cd "$aars"
for f in *.aar; do
    d=${f%.aar}
    rm -rf "$d" && mkdir "$d" && (cd "$d" && jar xf "../$f")
done
mkdir -p "$target/classes"
for j in */classes.jar */libs/*.jar; do
    [ -f "$j" ] && (cd "$target/classes" && jar xf "$aars/$j")
done
cd - > /dev/null
res=()
for d in "$aars"/*/res; do res+=(-S "$d"); done
assets=()
[ -d src/main/assets ] && assets=(-A src/main/assets)
mkdir -p "$target/generated-sources/r"
aapt package -f -m --auto-add-overlay -J "$target/generated-sources/r" -M src/main/AndroidManifest.xml \
    -S src/main/res "${res[@]}" "${assets[@]}" -I /usr/share/android-framework-res/framework-res.apk \
    -F "$target/resources.ap_" \
    --extra-packages android.support.v7.appcompat:android.support.design:android.support.v7.recyclerview:android.support.v7.cardview:android.support.compat:android.support.fragment:android.support.coreui:android.support.coreutils:android.support.v4:android.support.graphics.drawable:android.support.mediacompat:android.support.transition:android.arch.lifecycle:com.github.amlcurran.showcaseview:com.viewpagerindicator
mkdir -p "$target/test-classes/com/android/tools"
cat > "$target/test-classes/com/android/tools/test_config.properties" <<PROPS
android_resource_apk=$target/resources.ap_
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_custom_package=com.evvivio.android
PROPS
