#!/usr/bin/env bash
# Called by Maven (exec-maven-plugin, generate-sources). Needs: aapt, android-framework-res (apt), a JDK (jar).
#   1. unpack every AAR that maven-dependency-plugin copied; main AARs' classes -> target/classes,
#      test-only AARs' -> target/test-classes
#   2. aapt 1: R.java for the app package, the in-house library packages and every AAR package with
#      resources, and the resource APK that Robolectric loads
#   3. target/src-main: src/main/java less the files named in build-tools/left-out.txt
set -euo pipefail

BASEDIR=${1:?basedir}
BUILD=${2:?build dir}
AAPT=${AAPT:-aapt}
FRAMEWORK_RES=${ANDROID_FRAMEWORK_RES:-/usr/share/android-framework-res/framework-res.apk}
MANIFEST=$BASEDIR/src/main/AndroidManifest.xml
APP_RES=$BASEDIR/src/main/res
APP_ASSETS=$BASEDIR/src/main/assets
R_DIR=$BUILD/generated-sources/r
APK=$BUILD/generated-resources/resources.ap_
OWN_PACKAGES=com.belmero.clibrary:com.belmero.baselibrary

command -v "$AAPT" >/dev/null || { echo "aapt not found: apt-get install -y aapt android-framework-res" >&2; exit 1; }
[ -f "$FRAMEWORK_RES" ] || { echo "$FRAMEWORK_RES missing: apt-get install -y android-framework-res" >&2; exit 1; }

unpack_aars() { # $1 = dir of .aar files, $2 = where to unpack, $3 = classes destination
  local from=$1 to=$2 classes=$3 aar dir jar
  mkdir -p "$to" "$classes"
  [ -d "$from" ] || return 0
  for aar in "$from"/*.aar; do
    [ -e "$aar" ] || continue
    dir=$to/$(basename "$aar" .aar)
    rm -rf "$dir"; mkdir -p "$dir"
    (cd "$dir" && jar xf "$aar")
    for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
      [ -f "$jar" ] || continue
      (cd "$classes" && jar xf "$jar")
    done
  done
  rm -f "$classes/META-INF/MANIFEST.MF" "$classes/module-info.class"
}

unpack_aars "$BUILD/aar-files" "$BUILD/aar" "$BUILD/classes"
unpack_aars "$BUILD/aar-test-files" "$BUILD/aar-test" "$BUILD/test-classes"

# aapt 1 can't read some aapt2-era syntax in AAR values files: <id name="x"/> and
# <attr format=".." name="android:x"/> inside a declare-styleable
find "$BUILD/aar" -path '*/res/values*' -name '*.xml' -exec sed -i -E \
  -e 's#<id name="([^"]+)"[[:space:]]*/>#<item type="id" name="\1"/>#g' \
  -e 's#<attr format="[^"]*" name="(android:[^"]+)"#<attr name="\1"#g' \
  -e 's#<attr name="(android:[^"]+)" format="[^"]*"#<attr name="\1"#g' \
  {} +

res_args=()
packages=("$OWN_PACKAGES")
for dir in "$BUILD"/aar/*/; do
  dir=${dir%/}
  if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
    res_args+=(-S "$dir/res")
  fi
  if [ -s "$dir/R.txt" ]; then
    packages+=("$(grep -o 'package="[^"]*"' "$dir/AndroidManifest.xml" | head -1 | cut -d'"' -f2)")
  fi
done
extra=$(IFS=:; echo "${packages[*]}")

# aapt 1 compiles a layout top to bottom, so "@id/x" before "@+id/x" fails: declare every @+id up front
IDS_RES=$BUILD/generated-res/aapt1-ids
rm -rf "$IDS_RES"; mkdir -p "$IDS_RES/values"
{
  echo '<?xml version="1.0" encoding="utf-8"?>'
  echo '<resources>'
  grep -rhoE '@\+id/[A-Za-z0-9_.]+' "$APP_RES" "$BUILD"/aar/*/res 2>/dev/null \
    | cut -d/ -f2 | sort -u | grep -vxFf <(grep -rhoE '<item type="id" name="[^"]+"' "$APP_RES/values" 2>/dev/null | cut -d'"' -f4) \
    | sed -E 's#.*#  <item type="id" name="&"/>#' || true
  echo '</resources>'
} > "$IDS_RES/values/ids.xml"
res_args+=(-S "$IDS_RES")

asset_args=()
[ -d "$APP_ASSETS" ] && asset_args=(-A "$APP_ASSETS")

rm -rf "$R_DIR"; mkdir -p "$R_DIR" "$(dirname "$APK")"
"$AAPT" package -f -m --auto-add-overlay --no-crunch \
  -M "$MANIFEST" -I "$FRAMEWORK_RES" \
  -S "$APP_RES" "${res_args[@]}" "${asset_args[@]}" \
  --extra-packages "$extra" -J "$R_DIR" -F "$APK"

# the compiled sources: a tree of links to src/main/java without the files still left out
SRC=$BUILD/src-main
rm -rf "$SRC"; mkdir -p "$SRC"
cp -rs "$BASEDIR/src/main/java/." "$SRC/"
{ grep -vE '^\s*(#|$)' "$BASEDIR/build-tools/left-out.txt" || true; } | cut -d' ' -f1 | while read -r f; do
  rm -f "$SRC/$f"
done
