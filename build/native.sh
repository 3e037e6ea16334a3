#!/usr/bin/env bash
# Builds the scanner's JNI library (stubs/native), makes the tests' temp folder, and links OpenCV's Java library under the name
# the scanner loads ("opencv_java3").
#   $1: the build directory (target), $2: java.home
set -euo pipefail
target=$1
java_home=$2
root=$(cd "$(dirname "$0")/.." && pwd)
mkdir -p "$target/native" "$target/tmp"
ln -sf "$(ls /usr/lib/jni/libopencv_java4*.so | head -1)" "$target/native/libopencv_java3.so"
for src in "$root"/stubs/native/*.cpp; do
  [ -f "$src" ] || continue
  lib=$target/native/lib$(basename "$src" .cpp).so
  [ "$lib" -nt "$src" ] && continue
  g++ -std=c++17 -shared -fPIC -O2 -I"$java_home/include" -I"$java_home/include/linux" \
    $(pkg-config --cflags opencv4) -o "$lib" "$src" -Wl,--as-needed -Wl,--no-undefined \
    $(pkg-config --libs opencv4)
done
