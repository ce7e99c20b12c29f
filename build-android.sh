#!/bin/sh
# Run by Maven (pom.xml) after it copied the aars: puts their classes on the class path (target/aar
# for the app, target/aar-test for the tests) and makes R and the resource apk with Debian's aapt.
set -e
mkdir -p target/unpacked
cd target
res=
packages=
for aar in aar/*.aar aar-test/*.aar; do
  # aar-test holds the app's aars too
  [ -e "$aar" ] && [ ! -e "aar/${aar#aar-test/}" ] || continue
  dir=unpacked/$(basename "$aar" .aar)
  case $aar in aar/*) out=classes ;; *) out=test-classes ;; esac
  rm -rf "$dir"
  unzip -qo "$aar" -d "$dir"
  for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
    [ -e "$jar" ] && unzip -qo "$jar" -d "$out"
  done
  if [ -d "$dir/res" ]; then
    # aapt v1 reads only the long form of an id item
    find "$dir/res" -path '*/values*/*.xml' -exec sed -i 's|<id name="\([^"]*\)"\s*/>|<item type="id" name="\1"/>|g' {} +
    res="$res -S $dir/res"
  fi
  packages="$packages:$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml")"
done
mkdir -p generated-sources/r
aapt package -f -m --auto-add-overlay -M ../src/main/AndroidManifest.xml -S ../src/main/res $res \
  -I /usr/share/android-framework-res/framework-res.apk --extra-packages "${packages#:}" \
  -J generated-sources/r -F resources.ap_
