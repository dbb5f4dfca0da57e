#!/usr/bin/env bash
# Unzips each AAR that Maven copied into target/aar, puts its classes on the class path
# (androidx.test monitor's on the test class path) and makes R and the resource apk with aapt.
# Called by the build from target/ with: <project dir> <framework-res.apk>
set -e
base=$1
framework=$2
mkdir -p classes test-classes generated-sources/r
for a in aar/*.aar; do
  d=${a%.aar}
  rm -rf "$d"; mkdir -p "$d"; unzip -qo "$a" -d "$d"
  [ -f "$d/classes.jar" ] || continue
  if [ "$(basename "$d")" = monitor ]; then out=test-classes; else out=classes; fi
  unzip -qo "$d/classes.jar" -d "$out" -x 'META-INF/*'
done
aapt package -f -m -J generated-sources/r -M "$base/src/main/AndroidManifest.xml" \
  -S "$base/src/main/res" -S aar/appcompat-v7/res -I "$framework" --auto-add-overlay \
  --custom-package com.zenranex.joysdk --extra-packages com.helpshift:android.support.v7.appcompat \
  -F resources.ap_
