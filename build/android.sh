#!/usr/bin/env bash
# Unpacks the AARs that maven-dependency-plugin copied into target/aar/{main,test}, puts their
# classes on the class paths and runs aapt to make R (app, com.kernal.plateid, AAR packages) and
# the resource apk that Robolectric reads.
set -euo pipefail
base=$1
framework=$2
target=$base/target
mkdir -p "$target/classes" "$target/test-classes" "$target/generated-sources/aapt"

res_args=(-S "$base/src/main/res")
packages=com.kernal.plateid
for kind in main test; do
  dest=$target/classes
  [ "$kind" = test ] && dest=$target/test-classes
  for aar in "$target/aar/$kind"/*.aar; do
    [ -e "$aar" ] || continue
    dir=$target/aar/unpacked/$(basename "$aar" .aar)
    rm -rf "$dir" && mkdir -p "$dir"
    unzip -q -o "$aar" -d "$dir"
    for jar in "$dir/classes.jar" "$dir"/libs/*.jar; do
      [ -e "$jar" ] && { unzip -q -o "$jar" -x "META-INF/*" -d "$dest" || [ $? -eq 11 ]; }
    done
    if [ "$kind" = main ] && [ -s "$dir/R.txt" ]; then
      pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)
      packages=$packages:$pkg
      [ -d "$dir/res" ] && res_args+=(-S "$dir/res")
    fi
  done
done

assets=()
[ -d "$base/src/main/assets" ] && assets=(-A "$base/src/main/assets")
aapt package -f -m --auto-add-overlay -M "$base/src/main/AndroidManifest.xml" -I "$framework" \
  "${res_args[@]}" "${assets[@]}" -J "$target/generated-sources/aapt" -F "$target/resources.ap_" \
  --extra-packages "$packages"
