#!/usr/bin/env bash
# Run by Maven (exec-maven-plugin, generate-sources). Arguments: the build folder, framework-res.apk,
# the exclude list from pom.xml. It
#  1. copies src/main/java, less the exclude list, to <build>/src (the tree javac and kotlinc compile);
#  2. unpacks the AARs that copy-dependencies put in <build>/aars/{main,test}: their classes go to
#     <build>/classes or <build>/test-classes, their res/ folders feed aapt;
#  3. runs Debian's aapt: R.java for the app (and the R packages the code and the AARs read) and the
#     resource APK that Robolectric loads.
set -euo pipefail
T="$1"; FRAMEWORK="$2"; EXCLUDED="${3:-}"
cd "$(dirname "$0")/.."

rm -rf "$T/src"; mkdir -p "$T/src"
prefixes=$(printf '%s\n' $EXCLUDED)
(cd src/main/java && find . -type f \( -name '*.java' -o -name '*.kt' \) | sed 's|^\./||' | sort) |
  awk -v pre="$prefixes" 'BEGIN{n=split(pre,p,"\n")} {for(i=1;i<=n;i++) if(p[i]!="" && index($0,p[i])==1) next; print}' |
  (cd src/main/java && xargs -r cp --parents -t "$T/src")

X="$T/aar-x"; mkdir -p "$X" "$T/classes" "$T/test-classes"
res_dirs=(); packages=(com.zego.zegosdk com.zego.zegodocumentplugin)
for scope in main test; do
  [ -d "$T/aars/$scope" ] || continue
  dest="$T/classes"; [ "$scope" = test ] && dest="$T/test-classes"
  for aar in "$T/aars/$scope"/*.aar; do
    [ -e "$aar" ] || continue
    d="$X/$(basename "$aar" .aar)"
    if [ ! -f "$d/.done" ]; then
      rm -rf "$d"; mkdir -p "$d"; unzip -q -o "$aar" -d "$d"
      for jar in "$d/classes.jar" "$d"/libs/*.jar; do
        [ -f "$jar" ] && unzip -qq -o "$jar" -d "$dest" -x 'META-INF/*'
      done
      if [ -d "$d/res" ]; then   # aapt v1 does not read three aapt2 forms
        find "$d/res" -name '*.xml' -path '*/values*' -exec sed -i -E \
          -e 's|<id name="([^"]+)"\s*/>|<item type="id" name="\1"/>|g' \
          -e 's|<attr format="[^"]*" name="(android:[^"]+)"|<attr name="\1"|g' \
          -e 's|<attr name="(android:[^"]+)" format="[^"]*"|<attr name="\1"|g' \
          -e '/android:lStar/d' {} +
      fi
      touch "$d/.done"
    fi
    if [ "$scope" = main ] && [ -d "$d/res" ] && [ -s "$d/R.txt" ]; then
      res_dirs+=(-S "$d/res")
      packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)")
    fi
  done
done

mkdir -p "$T/generated-sources/r" "$T/aapt"
assets=(); [ -d src/main/assets ] && assets=(-A src/main/assets)
aapt package -f -m --auto-add-overlay --no-version-vectors \
  -M src/main/AndroidManifest.xml -I "$FRAMEWORK" -S src/main/res "${res_dirs[@]}" "${assets[@]}" \
  --custom-package com.zego.videoconference --extra-packages "$(IFS=:; echo "${packages[*]}")" \
  -J "$T/generated-sources/r" -F "$T/aapt/resources.ap_"
