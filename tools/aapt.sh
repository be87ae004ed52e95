#!/bin/bash
# Runs in generate-sources (exec-maven-plugin) after dependency:copy-dependencies put every AAR
# in $T/aars/. Unpacks them, puts their classes on every class path by unzipping them into
# target/classes, then makes R.java for the app and each AAR package, plus the resource apk.
set -euo pipefail
B=$1; T=$2                                  # project basedir, build directory
mkdir -p "$T/classes" "$T/generated-sources/r"
res=(); pkgs=()
for aar in "$T"/aars/*.aar; do
  d="$T/aar/$(basename "$aar" .aar)"
  rm -rf "$d"; mkdir -p "$d"; unzip -qo "$aar" -d "$d"
  for j in "$d"/classes.jar "$d"/libs/*.jar; do
    if [ -f "$j" ]; then unzip -qo "$j" -d "$T/classes"; fi
  done
  pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)
  # the old support library (classes for Glide 3.7.0 only): its resources clash with androidx's
  if [ -d "$d/res" ] && [[ $pkg != android.support* && $pkg != android.arch* ]]; then
    # aapt v1 rejects <id name="x"/> (lifecycle-runtime 2.3.1, savedstate 1.1.0)
    find "$d/res" -path '*/values*/*.xml' -exec \
      sed -i -E 's#<id name="([^"]+)"[[:space:]]*/>#<item type="id" name="\1"/>#g' {} +
    res+=(-S "$d/res")
    pkgs+=("$pkg")
  fi
done
aapt package -f -m --auto-add-overlay -M "$B/src/main/AndroidManifest.xml" -S "$B/src/main/res" "${res[@]}" \
  -I /usr/share/android-framework-res/framework-res.apk \
  --extra-packages "$(IFS=:; echo "${pkgs[*]}")" -J "$T/generated-sources/r" -F "$T/res.ap_"
