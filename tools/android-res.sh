#!/bin/bash
# Android resource step of the Maven/Robolectric build (exec-maven-plugin, generate-sources), after
# maven-dependency-plugin:build-classpath wrote the AAR lists target/aar/{main,test}.path. It explodes the AARs
# (classes.jar -> target/classes, or target/test-classes for test-only AARs such as androidx.test:monitor),
# patches AAR res that aapt2 accepts but aapt v1 rejects (<id name=../>; format= on <attr name="android:..">;
# @id/x before its @+id/x -> all layout ids pre-declared), runs Debian's aapt v1 against the API-29
# framework-res.apk (app res first = highest priority; R.java for the app + --extra-packages for each library
# whose classes use its own R; binary resources.ap_), and writes com/android/tools/test_config.properties.
set -euo pipefail
BASE=${1:?project basedir}; TARGET=${2:?build directory}
FRAMEWORK=${ANDROID_FRAMEWORK_RES:-/usr/share/android-framework-res/framework-res.apk}
MANIFEST=$BASE/src/main/AndroidManifest.xml
command -v aapt >/dev/null && [ -f "$FRAMEWORK" ] || {
  echo "android-res.sh: needs Debian packages aapt and android-framework-res (apt-get install -y aapt android-framework-res)" >&2; exit 1; }

EXPL=$TARGET/aar/exploded; GEN=$TARGET/generated-sources/r; TRES=$TARGET/generated-test-resources/robolectric
APK=$TARGET/robolectric/resources.ap_; STAMP=$TARGET/aar/inputs.sha1
# skip when nothing changed, so the R sources keep their timestamps and javac stays incremental
SRCS=("$MANIFEST" "$BASE/src/main/res"); [ -d "$BASE/src/main/assets" ] && SRCS+=("$BASE/src/main/assets")
INPUTS=$({ cat "$TARGET"/aar/*.path; sha1sum "$0" "$FRAMEWORK"; find "${SRCS[@]}" -type f -exec sha1sum {} + | sort; } | sha1sum)
if [ -f "$STAMP" ] && [ "$(cat "$STAMP")" = "$INPUTS" ] && [ -f "$APK" ] && [ -d "$GEN" ] \
   && [ -f "$TRES/com/android/tools/test_config.properties" ] && [ -d "$TARGET/classes/androidx" ]; then
  echo "android-res.sh: up to date"; exit 0
fi
rm -rf "$EXPL" "$GEN" "$TRES"; mkdir -p "$EXPL" "$GEN" "$TRES/com/android/tools" "$TARGET/classes" "$TARGET/test-classes"

RES_ARGS=(); PKGS=()
explode() {            # $1 = file listing AAR paths (':'-separated), $2 = class output dir, $3 = 1 to use res
  [ -s "$1" ] || return 0
  local aar name dir pkg j
  for aar in $(tr ':' ' ' < "$1"); do
    name=$(basename "$aar" .aar); dir=$EXPL/$name
    mkdir -p "$dir"; unzip -q -o "$aar" -d "$dir"
    for j in "$dir/classes.jar" "$dir"/libs/*.jar; do
      [ -f "$j" ] && unzip -q -o "$j" -d "$2"
    done
    [ "$3" = 1 ] || continue
    pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)
    if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
      find "$dir/res" -path '*/values*' -name '*.xml' -exec sed -E -i \
        -e 's#<id name="([^"]+)"[[:space:]]*/>#<item type="id" name="\1"/>#g' \
        -e 's#<attr format="[^"]*" name="(android:[^"]+)"#<attr name="\1"#g' {} +
      RES_ARGS+=(-S "$dir/res")
    fi
    # R class needed only if the library's own classes reference <pkg>.R$...
    if [ -f "$dir/classes.jar" ] && unzip -p "$dir/classes.jar" | grep -ac "${pkg//.//}/R\\$" >/dev/null; then PKGS+=("$pkg"); fi
  done
}
explode "$TARGET/aar/main.path" "$TARGET/classes" 1
explode "$TARGET/aar/test.path" "$TARGET/test-classes" 0

IDS=$EXPL/_ids/res/values; mkdir -p "$IDS"
{ echo '<resources>'
  find "$BASE/src/main/res" "$EXPL" -path '*/res/layout*' -name '*.xml' -exec grep -hoE '@\+id/[A-Za-z0-9_.]+' {} + \
    | sort -u | sed -E 's#@\+id/(.*)#  <item type="id" name="\1"/>#' || true
  echo '</resources>'; } > "$IDS/ids.xml"
RES_ARGS+=(-S "$EXPL/_ids/res")

APP_PKG=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$MANIFEST" | head -1)
EXTRA=$(IFS=:; echo "${PKGS[*]}")
ASSETS=(); [ -d "$BASE/src/main/assets" ] && ASSETS=(-A "$BASE/src/main/assets")
mkdir -p "$(dirname "$APK")"
aapt package -f -m --auto-add-overlay \
  -M "$MANIFEST" -S "$BASE/src/main/res" "${RES_ARGS[@]}" "${ASSETS[@]}" \
  -I "$FRAMEWORK" -J "$GEN" ${EXTRA:+--extra-packages "$EXTRA"} -F "$APK"

# The R classes are compiled here: the first commit holds fragments at two of their paths (androidx/appcompat/R.java,
# com/google/android/material/R$drawable.java) that the compiler's excludes keep out, and an exclude would hit
# a generated source of the same path too.
javac --release 17 -nowarn -d "$TARGET/classes" $(find "$GEN" -name R.java)

cat > "$TRES/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$MANIFEST
android_resource_apk=$APK
android_custom_package=$APP_PKG
PROPS
echo "$INPUTS" > "$STAMP"
echo "android-res.sh: R for $APP_PKG + ${#PKGS[@]} library packages, $((${#RES_ARGS[@]} / 2 - 1)) AAR res dirs, apk $APK"
