#!/usr/bin/env bash
# Build step run by pom.xml after Ivy has put the androidx libraries in target/libs: unpacks their
# classes into target/classes, packs the app's resources with theirs into target/app.ap_ with
# Debian's aapt, compiles the library R classes and src/main/java's .java files, and tells
# Robolectric where the manifest and the resources are.
set -euo pipefail
cd "$(dirname "$0")/.."
t=$PWD/target
rm -rf "$t/aar" "$t/r"
mkdir -p "$t/aar" "$t/r" "$t/classes/com/android/tools"
res=() pkgs=()
for a in "$t"/libs/*.aar; do
    d=$t/aar/$(basename "$a" .aar)
    mkdir -p "$d"
    unzip -qo "$a" -d "$d"
    if [ -f "$d/classes.jar" ]; then unzip -qo "$d/classes.jar" -x '*module-info.class' -d "$t/classes"; fi
    if [ -d "$d/res" ]; then
        v=$d/res/values/values.xml
        # aapt v1 knows neither the <id name=…/> shorthand nor API 31's android:lStar.
        if [ -f "$v" ]; then sed -i -e 's/<id name=/<item type="id" name=/g' -e '/<attr name="android:lStar"\/>/d' "$v"; fi
        res+=(-S "$d/res")
    fi
    if [ -s "$d/R.txt" ]; then pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -n 1)"); fi
done
for j in "$t"/libs/*.jar; do unzip -qo "$j" -x '*module-info.class' -d "$t/classes"; done
extra=$(IFS=:; echo "${pkgs[*]}")
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml \
    -I /usr/share/android-framework-res/framework-res.apk -S src/main/res "${res[@]}" \
    -F "$t/app.ap_" -J "$t/r" --extra-packages "$extra"
# The app's own R.java is committed, its ids pinned in res/values/public.xml.
rm -f "$t/r/ru/tormevia/buhotchet/R.java"
javac -nowarn -encoding UTF-8 -d "$t/classes" $(find "$t/r" src/main/java -name '*.java')
printf 'android_merged_manifest=%s\nandroid_resource_apk=%s\n' \
    "$PWD/src/main/AndroidManifest.xml" "$t/app.ap_" > "$t/classes/com/android/tools/test_config.properties"
