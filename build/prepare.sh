#!/usr/bin/env bash
# Build step run by Maven in generate-sources: puts the classes of the unpacked AARs on the
# class path, makes R with Debian's aapt, and compiles the native-lib stand-in.
# Usage: prepare.sh <project dir> <target dir>
set -euo pipefail
base=$1; target=$2; aars=$target/aars
mkdir -p "$target/classes" "$target/aar-classes" "$target/generated-sources/r" "$target/native"

# Each AAR is unpacked into a folder of its own; its classes (and the jars it carries) go into
# target/classes.
for file in "$aars"/*.aar; do
  rm -rf "${file%.aar}"; unzip -qo "$file" -d "${file%.aar}"
done
for aar in "$aars"/*/; do
  for jar in "$aar"classes.jar "$aar"libs/*.jar; do
    [ -f "$jar" ] && unzip -qo "$jar" -x 'META-INF/*' -d "$target/classes" \
      && unzip -qo "$jar" -x 'META-INF/*' -d "$target/aar-classes"
  done
done

# R for the app and for each AAR package that has resources.
res=(); pkgs=()
for aar in "$aars"/*/; do
  [ -d "$aar"res ] && [ -n "$(ls -A "$aar"res)" ] || continue
  res+=(-S "$aar"res)
  pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$aar"AndroidManifest.xml | head -1)")
done
extra=$(IFS=:; echo "${pkgs[*]}")
aapt package -f -m --auto-add-overlay -M "$base/src/main/AndroidManifest.xml" \
  -S "$base/src/main/res" "${res[@]}" --extra-packages "$extra" \
  -I /usr/share/android-framework-res/framework-res.apk \
  -J "$target/generated-sources/r" -F "$target/hcmv2.ap_"

# The native-lib stand-in, loaded through java.library.path.
jh=${JAVA_HOME:-$(dirname "$(dirname "$(readlink -f "$(command -v javac)")")")}
gcc -shared -fPIC -O2 -I"$jh/include" -I"$jh/include/linux" \
  -o "$target/native/libnative-lib.so" "$base/stubs/native-lib/native-lib.c"
