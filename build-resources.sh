#!/usr/bin/env bash
# Run by Maven (generate-sources) after the AARs are copied into target/aars: unpacks them, puts their classes on
# the class path (target/classes), makes R with Debian's aapt for the app, for io.lanvivan.api and for
# each AAR's package, and packages the resources where Robolectric finds them.
set -eu
t=target
mkdir -p "$t/classes" "$t/generated-sources/r" "$t/assets" "$t/test-classes/com/android/tools"
res="-S src/main/res"
packages="io.lanvivan.api"
for file in "$t"/aars/*.aar; do
    aar="${file%.aar}/"
    unzip -qo "$file" -d "$aar"
    for jar in "$aar"classes.jar "$aar"libs/*.jar; do
        if [ -f "$jar" ]; then unzip -qo "$jar" -d "$t/classes"; fi
    done
    if [ -d "$aar"res ]; then res="$res -S ${aar}res"; fi
    packages="$packages:$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$aar"AndroidManifest.xml | head -n 1)"
done
aapt package -f -m --auto-add-overlay --extra-packages "$packages" \
    -M src/main/AndroidManifest.xml $res -A "$t/assets" \
    -I /usr/share/android-framework-res/framework-res.apk \
    -J "$t/generated-sources/r" -F "$t/resources.ap_"
root=$(pwd)
cat > "$t/test-classes/com/android/tools/test_config.properties" <<PROPS
android_resource_apk=$root/$t/resources.ap_
android_merged_manifest=$root/src/main/AndroidManifest.xml
android_merged_assets=$root/$t/assets
android_custom_package=io.lanvivan.rtaqi
PROPS
