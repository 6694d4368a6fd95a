#!/usr/bin/env bash
# Maven puts no AAR on a class path. This unpacks the AARs that the build copied to target/aar
# (and target/aar-test for the tests), puts their classes beside the compiled ones, and builds R
# for the app and each AAR's package, plus the resource apk Robolectric reads, with Debian's aapt.
set -e
cd "$(dirname "$0")"
mkdir -p target/unpacked target/classes target/test-classes target/generated-sources/r
res=()
packages=()
for aar in target/aar/*.aar target/aar-test/*.aar; do
    dir=target/unpacked/$(basename "$aar" .aar)
    unzip -qo "$aar" -d "$dir"
    case "$aar" in
        target/aar-test/*) unzip -qo "$dir/classes.jar" -d target/test-classes ;;
        *)
            unzip -qo "$dir/classes.jar" -d target/classes
            [ -d "$dir/res" ] && res+=(-S "$dir/res")
            packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml")")
            ;;
    esac
done
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res "${res[@]}" \
    --extra-packages "$(IFS=:; echo "${packages[*]}")" \
    -I /usr/share/android-framework-res/framework-res.apk \
    -J target/generated-sources/r -F target/resources.ap_
