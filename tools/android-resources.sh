#!/usr/bin/env bash
# Unpacks the support-library AARs that Maven copied to target/aar/{main,test}: their classes.jar
# (and libs/*.jar) go into target/classes or target/test-classes, their res/ folders beside the
# app's to aapt, which writes the R classes and target/android/resources.ap_ for Robolectric.
# Reads no standard input.
set -euo pipefail
exec </dev/null
target=${1:-target}
base=$(cd "$(dirname "$0")/.." && pwd)
work="$target/aar/unpacked"
mkdir -p "$work" "$target/classes" "$target/test-classes" "$target/generated-sources/r" "$target/android"
res_args=()
packages=()
for scope in main test; do
  out="$target/classes"; [ "$scope" = test ] && out="$target/test-classes"
  for aar in "$target/aar/$scope"/*.aar; do
    [ -e "$aar" ] || continue
    name=$(basename "$aar" .aar)
    dir="$work/$name"
    if [ ! -d "$dir" ] || [ "$aar" -nt "$dir" ]; then
      rm -rf "$dir"; mkdir -p "$dir"
      unzip -q -o "$aar" -d "$dir"
    fi
    for jar in "$dir/classes.jar" "$dir"/libs/*.jar; do
      [ -f "$jar" ] && unzip -q -o "$jar" -d "$out"
    done
    if [ "$scope" = main ]; then
      [ -d "$dir/res" ] && res_args+=(-S "$dir/res")
      if [ -s "$dir/R.txt" ]; then
        pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)
        [ -n "$pkg" ] && packages+=("$pkg")
      fi
    fi
  done
done
extra=android.common.lib
for p in "${packages[@]}"; do extra="$extra:$p"; done
aapt package -f -m --auto-add-overlay \
  -M "$base/src/main/AndroidManifest.xml" \
  -S "$base/src/main/res" "${res_args[@]}" \
  -I /usr/share/android-framework-res/framework-res.apk \
  -J "$target/generated-sources/r" \
  -F "$target/android/resources.ap_" \
  --extra-packages "$extra"
# the tree keeps its own Manifest class; aapt's copy of it would be a duplicate
( cd "$target/generated-sources/r" && for f in $(find . -name Manifest.java); do [ -f "$base/src/main/java/$f" ] && rm -f "$f"; done ) || true
