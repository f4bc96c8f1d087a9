#!/bin/bash
# Run by Maven: unpacks the AARs, makes R with aapt, tells Robolectric where the resources are.
set -e
cd target
rm -rf aar && mkdir -p aar classes gen test-classes/com/android/tools
res=() packages=()
for a in dependency/*.aar; do
    d=aar/$(basename "$a" .aar)
    unzip -qo "$a" -d "$d"
    [ ! -f "$d/classes.jar" ] || unzip -qo "$d/classes.jar" -d classes
    [ -n "$(ls "$d/res" 2>/dev/null)" ] || continue
    find "$d/res" -path '*/values*/*.xml' -exec sed -i -e 's/<id name=/<item type="id" name=/' \
        -e 's|<attr name="android:lStar"/>|<attr name="android_lStar" format="float"/>|' {} +
    res+=(-S "$d/res")
    packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml")")
done
aapt package -f -m --auto-add-overlay --no-version-vectors -M ../src/main/AndroidManifest.xml -S ../src/main/res "${res[@]}" \
    -I /usr/share/android-framework-res/framework-res.apk \
    --extra-packages "$(IFS=:; echo "${packages[*]}")" -J gen -F resources.ap_
printf "android_resource_apk=$PWD/resources.ap_\nandroid_merged_manifest=$PWD/../src/main/AndroidManifest.xml" > test-classes/com/android/tools/test_config.properties
javac -d classes $(find gen -name R.java)
