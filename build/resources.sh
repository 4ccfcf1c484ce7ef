#!/usr/bin/env bash
# Run by Maven in generate-sources. Unpacks the Android libraries (AARs) that Maven copied to
# target/aar, puts their classes on the class paths (test-only ones in target/test-libs), and
# makes R and the resource package that Robolectric reads with Debian's aapt.
set -euo pipefail
t=target
u=$t/aar/unpacked
rm -rf "$u" "$t/generated-sources/r"
mkdir -p "$u" "$t/classes" "$t/test-libs" "$t/tmp" "$t/generated-sources/r" src/main/assets
res=()
pkgs=()
for aar in "$t"/aar/all/*.aar; do
    name=$(basename "$aar" .aar)
    dir=$u/$name
    unzip -qo "$aar" -d "$dir"
    dest=$t/test-libs
    if [ -f "$t/aar/main/$name.aar" ]; then
        dest=$t/classes
        if [ -d "$dir/res" ]; then res+=(-S "$dir/res"); fi
        if [ -s "$dir/R.txt" ]; then
            pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)")
        fi
    fi
    if [ -f "$dir/classes.jar" ]; then unzip -qo "$dir/classes.jar" -d "$dest"; fi
done
# aapt v1 reads neither <id name=...>, a format on an android: attribute in a declare-styleable,
# nor a reference to an id that no file has declared yet.
find "$u" -path '*/res/values*' -name '*.xml' -exec sed -i \
    -e 's/<id name=/<item type="id" name=/g' \
    -e 's/\(<attr name="android:[^"]*"\) format="[^"]*"/\1/g' \
    -e 's/<attr format="[^"]*" \(name="android:\)/<attr \1/g' {} +
find "$u" -path '*/res/*' ! -path '*/res/values*' -name '*.xml' -exec sed -i 's/="@id\//="@+id\//g' {} +
extra=$(IFS=:; echo "${pkgs[*]}")
aapt package -f -m --auto-add-overlay \
    -M src/main/AndroidManifest.xml \
    -I /usr/share/android-framework-res/framework-res.apk \
    -S src/main/res "${res[@]}" \
    -A src/main/assets \
    --extra-packages "$extra" \
    -J "$t/generated-sources/r" \
    -F "$t/resources.ap_"
