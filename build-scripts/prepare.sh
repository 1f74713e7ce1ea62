#!/usr/bin/env bash
# Build step (generate-sources): unpacks the AARs onto the class path, makes R with Debian's aapt,
# and builds the stand-in native library SecretKeyLib.
set -euo pipefail
T=${1:-target}
mkdir -p "$T/classes" "$T/aar-unpacked" "$T/generated-sources/r" "$T/native"
res_args=() pkgs=()
for aar in "$T"/aar/*.aar; do
  name=$(basename "$aar" .aar)
  dir="$T/aar-unpacked/$name"
  if [ ! -d "$dir" ]; then
    mkdir -p "$dir" && unzip -q -o "$aar" -d "$dir"
  fi
  [ -f "$dir/classes.jar" ] && unzip -q -o "$dir/classes.jar" -d "$T/classes"
  if [ -d "$dir/libs" ]; then
    for j in "$dir"/libs/*.jar; do [ -f "$j" ] && unzip -q -o "$j" -d "$T/classes"; done
  fi
  if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
    res_args+=(-S "$dir/res")
    pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)")
  fi
done
extra=$(IFS=:; echo "${pkgs[*]}:com.cysaria.health.common")
# The app's assets merged with the AARs' (pdfbox-android reads its fonts and glyph lists from there).
rm -rf "$T/assets" && mkdir -p "$T/assets"
for a in "$T"/aar-unpacked/*/assets src/main/assets; do [ -d "$a" ] && cp -r "$a"/. "$T/assets"/; done
assets=(-A "$T/assets")
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res "${res_args[@]}" \
  "${assets[@]}" -I /usr/share/android-framework-res/framework-res.apk \
  -J "$T/generated-sources/r" --extra-packages "$extra" -F "$T/resources.ap_"
gcc -shared -fPIC -o "$T/native/libSecretKeyLib.so" stubs/native/SecretKeyLib.c
