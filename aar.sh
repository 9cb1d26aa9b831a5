#!/usr/bin/env bash
# Build step run by Maven (generate-sources): unpacks the AARs that Maven copied to target/aars,
# puts their classes in target/aar-classes and merges their res with the app's through Debian's
# aapt, which writes R for the app and each library (target/r) and the resource apk that
# Robolectric reads (target/res.apk, assets included).
set -euo pipefail
t=target
rm -rf $t/aar $t/aar-classes $t/r && mkdir -p $t/aar $t/aar-classes $t/r
res=(-S src/main/res) pkgs=()
for a in $t/aars/*.aar; do
    d=$t/aar/$(basename "$a" .aar)
    unzip -qo "$a" -d "$d"
    unzip -qo "$d/classes.jar" -d $t/aar-classes || true # sdp-android's is empty
    if [ -d "$d/res" ]; then
        # aapt 1 reads <item type="id"/>, not the <id/> shorthand
        find "$d/res" -path '*/values*/*.xml' -exec sed -i 's/<id name=/<item type="id" name=/g' {} +
        res+=(-S "$d/res")
    fi
    if [ -s "$d/R.txt" ]; then pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml")"); fi
done
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml "${res[@]}" -A src/main/assets \
    -I /usr/share/android-framework-res/framework-res.apk -J $t/r -F $t/res.apk \
    --extra-packages "$(IFS=:; echo "${pkgs[*]}")"
