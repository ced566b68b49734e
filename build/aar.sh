#!/usr/bin/env bash
# Unpacks the AAR dependencies (classes into the class paths) and makes R and the resource apk
# with Debian's aapt. Arguments: target dir, R source dir, resource apk.
set -euo pipefail
target=$1 gen=$2 apk=$3
base=$(cd "$(dirname "$0")/.." && pwd)
mkdir -p "$gen" "$target/classes" "$target/test-classes" "$target/aar"
for aar in $(find "$target/aars" -name '*.aar' | sort); do
  dir="$target/aar/$(basename "$aar" .aar)"
  rm -rf "$dir" && mkdir -p "$dir" && unzip -q -o "$aar" -d "$dir"
  # androidx.test comes with Robolectric: test class path only.
  case "$aar" in */androidx/test/*) out="$target/test-classes" ;; *) out="$target/classes" ;; esac
  [ -f "$dir/classes.jar" ] && unzip -q -o "$dir/classes.jar" -d "$out"
done
aapt package -f -m -J "$gen" -M "$base/src/main/AndroidManifest.xml" -S "$base/src/main/res" \
  -S "$target/aar/pagerslidingtabstrip-1.0.1/res" --auto-add-overlay \
  -I /usr/share/android-framework-res/framework-res.apk \
  --extra-packages mobi.ixvolio.superarrow:com.astuetz.pagerslidingtabstrip -F "$apk"
