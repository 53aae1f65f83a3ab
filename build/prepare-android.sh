#!/usr/bin/env bash
# Called by Maven (pom.xml, generate-sources) with the project's folder.
# Unpacks the AARs that Maven copied to target/aars, puts their classes on the main class path
# (androidx.test ones, which Robolectric brings, on the test class path), then runs Debian's aapt
# once to write R for the app and the support libraries, and the resource apk Robolectric reads.
set -euo pipefail
base=$1
t=$base/target
rm -rf "$t/aar" "$t/generated-sources/r"
mkdir -p "$t/aar" "$t/classes" "$t/test-classes/com/android/tools" "$t/generated-sources/r"
res=()
for f in $(cd "$t/aars" && find . -name '*.aar' | sort); do
    rel=${f#./}
    d=$t/aar/${rel//\//_}
    mkdir -p "$d"
    (cd "$d" && jar xf "$t/aars/$rel")
    case $rel in
        androidx/test/*) out=$t/test-classes ;;
        *) out=$t/classes ;;
    esac
    for j in "$d"/classes.jar "$d"/libs/*.jar; do
        if [ -f "$j" ]; then (cd "$out" && jar xf "$j"); fi
    done
    if [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ]; then res+=(-S "$d/res"); fi
done
aapt package -f -m --auto-add-overlay \
    -M "$base/src/main/AndroidManifest.xml" \
    -I /usr/share/android-framework-res/framework-res.apk \
    -S "$base/src/main/res" "${res[@]}" \
    --extra-packages android.support.compat:android.support.v7.appcompat:android.support.design:android.support.transition:android.support.v7.recyclerview:android.support.v7.cardview:android.support.coordinatorlayout \
    -J "$t/generated-sources/r" -F "$t/resources.ap_"
cat > "$t/test-classes/com/android/tools/test_config.properties" <<PROPS
android_resource_apk=$t/resources.ap_
android_merged_manifest=$base/src/main/AndroidManifest.xml
android_custom_package=com.dorlazo.forcelte
PROPS
