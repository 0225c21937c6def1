#!/usr/bin/env bash
# Unzips the AAR libraries that Maven copied into target/aar (their classes into target/classes,
# test-only ones into target/test-classes) and compiles the app's and their resources with aapt
# into target/generated-sources/r (R classes) and target/resources.ap_ (read by Robolectric).
set -e
shopt -s nullglob
cd "$(dirname "$0")/.."
T=target
mkdir -p $T/classes $T/test-classes $T/aar/unzipped $T/generated-sources/r
res_dirs=()
packages=()

unpack() {  # unpack AAR INTO
    local name d
    name=$(basename "$1" .aar)
    d=$T/aar/unzipped/$name
    rm -rf "$d"
    unzip -q -o "$1" -d "$d"
    for jar in "$d"/classes.jar "$d"/libs/*.jar; do
        unzip -q -o "$jar" -d "$2"
    done
    if [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ]; then
        # aapt v1 knows no AAPT2 <id name="x"/> in values files
        for f in "$d"/res/values*/*.xml; do
            sed -i 's#<id name="\([^"]*\)"\s*/>#<item type="id" name="\1"/>#g' "$f"
        done
        res_dirs+=(-S "$d/res")
    fi
    if [ -s "$d/R.txt" ]; then
        packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -n 1)")
    fi
}

for aar in $T/aar/main/*.aar; do
    unpack "$aar" $T/classes
done
for aar in $T/aar/test/*.aar; do
    if [ ! -f "$T/aar/main/$(basename "$aar")" ]; then
        unpack "$aar" $T/test-classes
    fi
done

extra=$(IFS=:; echo "${packages[*]}")
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml \
    -I /usr/share/android-framework-res/framework-res.apk \
    -S src/main/res "${res_dirs[@]}" -A src/main/assets \
    --extra-packages "$extra" -J $T/generated-sources/r -F $T/resources.ap_
