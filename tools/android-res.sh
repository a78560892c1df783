#!/usr/bin/env bash
# Makes the AARs Maven resolved usable by javac/kotlinc/Robolectric (run by exec-maven-plugin at generate-sources):
#   * every AAR -> target/aars/<group>_<artifact>-<version>/ (unpacked once)
#   * classes.jar (+ libs/*.jar) of main-scope AARs -> target/classes, of test-only AARs -> target/test-classes
#   * src/main/res + each AAR's res/ -> aapt -> target/generated-sources/r/**/R.java + target/resources.ap_
#   * target/test-classes/com/android/tools/test_config.properties (Robolectric binary-resources mode)
# Args: <basedir> <build dir> <jar tool> <local maven repo>
set -euo pipefail
BASE=$1; OUT=$2; JAR=$3; REPO=${4%/}
FRAMEWORK_RES=${ANDROID_FRAMEWORK_RES:-/usr/share/android-framework-res/framework-res.apk}
AAPT=${AAPT:-aapt}
command -v "$AAPT" >/dev/null || { echo "aapt not found: apt-get install -y aapt android-framework-res" >&2; exit 1; }
[ -f "$FRAMEWORK_RES" ] || { echo "$FRAMEWORK_RES missing: apt-get install -y android-framework-res" >&2; exit 1; }

AARS=$OUT/aars
rm -rf "$OUT/filtered-src"   # refilled by the pom's exclude list copy
mkdir -p "$AARS" "$OUT/classes" "$OUT/test-classes/com/android/tools" "$OUT/generated-sources/r"

# zip extraction: unzip is ~10x faster than one `jar` JVM per archive; jar (always in the JDK) as fallback
if command -v unzip >/dev/null; then extract() { unzip -qo "$1" -d "$2"; }
else extract() { (cd "$2" && "$JAR" xf "$1"); }; fi

# classpath-ordered AAR lists written by maven-dependency-plugin:build-classpath (':'-separated)
split() { [ -s "$1" ] && tr ':' '\n' < "$1" | sed '/^$/d' || true; }
mapfile -t MAIN < <(split "$AARS/main.txt")
mapfile -t ALL  < <(split "$AARS/all.txt")

name_of() { # $REPO/android/arch/core/runtime/1.1.1/runtime-1.1.1.aar -> android.arch.core_runtime-1.1.1
  local rel=${1#"$REPO"/}
  if [ "$rel" = "$1" ]; then basename "$1" .aar; return; fi
  echo "$(dirname "$(dirname "$(dirname "$rel")")" | tr / .)_$(basename "$1" .aar)"
}
is_main() { local a; for a in "${MAIN[@]}"; do [ "$a" = "$1" ] && return 0; done; return 1; }

RES_ARGS=(-S "$BASE/src/main/res")   # first -S wins on conflicts; libraries follow in Maven classpath order
PKGS=()
for aar in "${ALL[@]}"; do
  dir=$AARS/$(name_of "$aar")
  if [ ! -f "$dir/.stamp" ] || [ "$aar" -nt "$dir/.stamp" ]; then
    rm -rf "$dir"; mkdir -p "$dir"; extract "$aar" "$dir"; touch "$dir/.stamp"
  fi
  if is_main "$aar"; then dest=$OUT/classes; else dest=$OUT/test-classes; fi
  for j in "$dir/classes.jar" "$dir"/libs/*.jar; do [ -f "$j" ] && extract "$j" "$dest"; done
  is_main "$aar" || continue
  [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ] && RES_ARGS+=(-S "$dir/res")
  # library code references <its manifest package>.R: give it one if its R.txt lists symbols
  [ -s "$dir/R.txt" ] && PKGS+=("$(grep -o 'package="[^"]*"' "$dir/AndroidManifest.xml" | head -1 | cut -d'"' -f2)")
done
rm -f "$OUT/classes/META-INF/MANIFEST.MF" "$OUT/test-classes/META-INF/MANIFEST.MF"
mapfile -t PKGS < <(printf '%s\n' "${PKGS[@]}" | awk '!seen[$0]++')   # two AARs may share a package
printf '%s\n' "${PKGS[@]}" > "$AARS/extra-packages.txt"
EXTRA=$(IFS=:; echo "${PKGS[*]}")
ASSETS=(); [ -d "$BASE/src/main/assets" ] && ASSETS=(-A "$BASE/src/main/assets")

set -x
"$AAPT" package -f -m --auto-add-overlay --no-version-vectors \
  -M "$BASE/src/main/AndroidManifest.xml" "${RES_ARGS[@]}" "${ASSETS[@]}" \
  -I "$FRAMEWORK_RES" \
  -J "$OUT/generated-sources/r" -F "$OUT/resources.ap_" \
  --extra-packages "$EXTRA"
{ set +x; } 2>/dev/null

cat > "$OUT/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$BASE/src/main/AndroidManifest.xml
android_resource_apk=$OUT/resources.ap_
android_custom_package=$(grep -o 'package="[^"]*"' "$BASE/src/main/AndroidManifest.xml" | head -1 | cut -d'"' -f2)
PROPS
