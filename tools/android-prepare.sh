#!/usr/bin/env bash
# Called by Maven (exec-maven-plugin, phase generate-sources) after maven-dependency-plugin
# has copied the AAR dependencies to target/aar-files/{main,test}.
#  1. unpacks every AAR to target/aar/{main,test}/<groupId>.<artifactId>-<version>/
#  2. extracts classes.jar (+ libs/*.jar) of main AARs into target/classes and of
#     test AARs into target/test-classes (both are on javac's / surefire's class path)
#  3. runs aapt: R.java for the app package and for every library R package
#     (--extra-packages, same ids), and the binary resource apk target/resources.ap_
#     (manifest + resources.arsc + res + assets) that Robolectric loads.
set -euo pipefail
BASE=${1:?project basedir}
BUILD=${2:?project build directory}
AAPT=${AAPT:-aapt}
FRAMEWORK_RES=${ANDROID_FRAMEWORK_RES:-/usr/share/android-framework-res/framework-res.apk}
MANIFEST=$BASE/src/main/AndroidManifest.xml

unpack() { # <dir of *.aar> <unpack dir> <classes dir>
  local src=$1 dst=$2 classes=$3 aar d j
  rm -rf "$dst"
  mkdir -p "$dst" "$classes"
  for aar in "$src"/*.aar; do
    [ -e "$aar" ] || continue
    d=$dst/$(basename "$aar" .aar)
    mkdir -p "$d"
    unzip -q -o "$aar" -d "$d"
    for j in "$d/classes.jar" "$d"/libs/*.jar; do
      [ -f "$j" ] && unzip -q -o "$j" -x 'META-INF/MANIFEST.MF' -d "$classes" >/dev/null 2>&1
    done
  done
  rm -rf "$src"   # copy-dependencies re-copies next build: no stale versions
}

unpack "$BUILD/aar-files/main" "$BUILD/aar/main" "$BUILD/classes"
unpack "$BUILD/aar-files/test" "$BUILD/aar/test" "$BUILD/test-classes"

app_pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$MANIFEST" | head -1)
res_args=()
[ -d "$BASE/src/main/res" ] && res_args+=(-S "$BASE/src/main/res")
pkgs=()
for d in "$BUILD"/aar/main/*/; do
  if [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ]; then
    res_args+=(-S "$d/res")
  fi
  if [ -s "$d/R.txt" ]; then
    p=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)
    [ -n "$p" ] && [ "$p" != "$app_pkg" ] && pkgs+=("$p")
  fi
done
extra=()
if [ ${#pkgs[@]} -gt 0 ]; then
  extra=(--extra-packages "$(printf '%s\n' "${pkgs[@]}" | sort -u | paste -sd:)")
fi
assets=()
[ -d "$BASE/src/main/assets" ] && assets=(-A "$BASE/src/main/assets")

rm -rf "$BUILD/generated-sources/r"
mkdir -p "$BUILD/generated-sources/r"
"$AAPT" package -f -m --auto-add-overlay --no-version-vectors \
  "${extra[@]}" \
  -M "$MANIFEST" "${res_args[@]}" "${assets[@]}" \
  -I "$FRAMEWORK_RES" \
  -J "$BUILD/generated-sources/r" \
  -F "$BUILD/resources.ap_"
echo "android-prepare: $(ls -d "$BUILD"/aar/main/*/ | wc -l) main AARs, $(ls -d "$BUILD"/aar/test/*/ 2>/dev/null | wc -l) test AARs, $(( ${#res_args[@]} / 2 )) res dirs, extra R packages: ${extra[1]:-none}"
