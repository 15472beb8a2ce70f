#!/usr/bin/env bash
# The Android part of the build, run by Maven (generate-sources):
#  1. unpacks the AARs that maven-dependency-plugin copied to target/aar and puts their classes in target/classes,
#     which Maven puts on the compile and test class paths (it puts no AAR there itself);
#  2. runs Debian's aapt on src/main/res and the AARs' res: R.java for the app, the library and every AAR
#     package whose classes read their own R, and target/resources.ap_ for Robolectric;
#  3. writes Robolectric's test_config.properties.
set -euo pipefail
cd "$(dirname "$0")/.."
AAR=target/aar
CLASSES=target/classes
GEN=target/generated-sources/r
FRAMEWORK=/usr/share/android-framework-res/framework-res.apk
# the first commit holds this package's R itself
OWN_R=androidx.lifecycle.viewmodel.savedstate

stamp=$CLASSES/.aar-unpacked
if [ ! -f $stamp ] || [ -n "$(find $AAR -maxdepth 1 -name '*.aar' -newer $stamp)" ]; then
    mkdir -p $CLASSES
    for f in $AAR/*.aar; do
        d=${f%.aar}
        rm -rf "$d"; mkdir -p "$d"
        unzip -q -o "$f" -d "$d"
        # this aapt knows no <id> tag
        [ -d "$d/res/values" ] && sed -i 's|<id name="\([^"]*\)"/>|<item type="id" name="\1"/>|g' "$d"/res/values/*.xml
        for j in "$d"/classes.jar "$d"/libs/*.jar; do
            [ -f "$j" ] && unzip -q -o "$j" -d $CLASSES
        done
    done
    touch $stamp
fi

res=(-S src/main/res)
# the app also reads the R of two libraries that come as stand-ins, not AARs
pkgs=(com.velrerix.wfm.common com.facebook com.wang.avi)
for d in $AAR/*/; do
    d=${d%/}
    [ -d "$d/res" ] && res+=(-S "$d/res")
    pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)
    if [ -s "$d/R.txt" ] && [ "$pkg" != "$OWN_R" ]; then pkgs+=("$pkg"); fi
done

rm -rf $GEN; mkdir -p $GEN
aapt package -f -m --auto-add-overlay --no-version-vectors \
    -M src/main/AndroidManifest.xml "${res[@]}" -I $FRAMEWORK \
    -A src/main/assets -J $GEN --extra-packages "$(IFS=:; echo "${pkgs[*]}")" \
    -F target/resources.ap_

conf=target/test-classes/com/android/tools
mkdir -p $conf
cat > $conf/test_config.properties <<PROPS
android_resource_apk=$PWD/target/resources.ap_
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_merged_assets=$PWD/src/main/assets
android_custom_package=com.velrerix.medico.app
PROPS
