#!/usr/bin/env bash
# Unpacks the AARs that maven-dependency-plugin copied, puts their classes on the class path and
# compiles the app's resources with theirs through Debian's aapt.
# Usage: build/resources.sh <target dir>
set -euo pipefail
root=$(cd "$(dirname "$0")/.." && pwd)
target=$1
aars=$target/aar
gen=$target/generated-sources/r
rm -rf "$aars/unpacked" "$gen" "$target/r-all"
mkdir -p "$aars/unpacked" "$gen" "$target/classes" "$target/test-classes"

res_args=(-S "$root/src/main/res")
packages=()
for scope in main test; do
    classes=$target/classes
    [ "$scope" = test ] && classes=$target/test-classes
    for aar in "$aars/$scope"/*.aar; do
        name=$(basename "$aar" .aar)
        # AARs that the app itself needs are copied to both folders; they belong to main.
        [ "$scope" = test ] && [ -e "$aars/main/$name.aar" ] && continue
        dir=$aars/unpacked/$name
        unzip -q -o "$aar" -d "$dir"
        for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
            [ -e "$jar" ] && unzip -q -o "$jar" -d "$classes"
        done
        if [ "$scope" = main ] && [ -d "$dir/res" ]; then
            # aapt1 rejects some newer resource syntax; mend the unpacked copies only.
            find "$dir/res" -path '*/values*' -name '*.xml' -exec sed -i -E \
                -e 's/<id name="([^"]*)"\s*\/>/<item type="id" name="\1"\/>/g' \
                -e 's/(<attr name="android:[^"]*")\s+format="[^"]*"/\1/g' \
                -e 's/<attr format="[^"]*"\s+name="android:/<attr name="android:/g' {} +
            find "$dir/res" -path '*/layout*' -name '*.xml' -exec sed -i -e 's/"@id\//"@+id\//g' {} +
            res_args+=(-S "$dir/res")
            if [ -s "$dir/R.txt" ]; then
                packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)")
            fi
        fi
    done
done

mkdir -p "$target/r-all"
aapt package -f -m --auto-add-overlay \
    -M "$root/src/main/AndroidManifest.xml" \
    -I /usr/share/android-framework-res/framework-res.apk \
    "${res_args[@]}" \
    -A "$root/src/main/assets" \
    -J "$target/r-all" \
    --extra-packages "$(IFS=:; echo "${packages[*]}")" \
    -F "$target/nbc014c2.ap_"

# The app's own R.java is kept as the first commit gives it; only the library R classes are used.
rm -rf "$target/r-all/com/solleto/nbc014c2"
cp -r "$target/r-all/." "$gen/"
