#!/usr/bin/env bash
# Resource pipeline, run by the pom in generate-sources: $1 = the build folder.
# - puts each AAR's classes.jar on the class path (unpacked into classes/)
# - links the app's, the stand-ins' and the AARs' resources with Debian's aapt into resources.ap_ for Robolectric
# - generates R only for packages that have no R.java in src/main/java
set -euo pipefail
python3 "$(dirname "$0")/public_xml.py" "$(cd "$(dirname "$0")/.." && pwd)"
B=$1
ROOT=$(cd "$(dirname "$0")/.." && pwd)
FRAMEWORK=/usr/share/android-framework-res/framework-res.apk
mkdir -p "$B/classes" "$B/aar-res" "$B/generated-sources/r"

for a in "$B"/aars/*.aar; do
  d="$B/aar/$(basename "$a" .aar)"
  [ -d "$d" ] && [ "$d" -nt "$a" ] && continue
  rm -rf "$d"; mkdir -p "$d"; unzip -q -o "$a" 'classes.jar' 'res/*' 'AndroidManifest.xml' -d "$d" 2>/dev/null || true
done
pkgs=()
resdirs=()
for d in "$B"/aar/*/; do
  name=$(basename "$d")
  if [ -f "$d/classes.jar" ] && [ "$d/classes.jar" -nt "$B/aar-res/$name.stamp" ]; then
    unzip -q -o "$d/classes.jar" -d "$B/classes" || [ $? -eq 11 ]
  fi
  if [ -d "$d/res" ]; then
    out="$B/aar-res/$name"
    if [ "$d/res" -nt "$B/aar-res/$name.stamp" ] || [ ! -d "$out" ]; then
      rm -rf "$out"; mkdir -p "$out"
      # framework resources here stop at API 29: leave out the folders for newer APIs and the attributes they brought
      for r in "$d"/res/*/; do
        [ -d "$r" ] || continue
        case "$(basename "$r")" in *-v3[0-9]*|*-v[4-9][0-9]*) continue ;; esac
        cp -r "$r" "$out/"
      done
      python3 "$ROOT/build/aar_res.py" "$out"
    fi
    [ -n "$(ls -A "$out")" ] && resdirs+=(-S "$out")
  fi
  touch "$B/aar-res/$name.stamp"
  if [ -f "$d/AndroidManifest.xml" ]; then
    p=$(grep -oE 'package="[^"]+"' "$d/AndroidManifest.xml" | head -1 | cut -d'"' -f2)
    [ -n "$p" ] && pkgs+=("$p")
  fi
done
# the runtime stand-in's resources carry its own R package
pkgs+=(com.tencent.luggage.wxa.standalone_open_runtime_sdk)

[ -f "$ROOT/src/main/AndroidManifest.xml" ] || { echo "no src/main/AndroidManifest.xml yet"; exit 0; }
app_res=()
for r in "$ROOT/src/main/res" "$ROOT/stubs/res"; do [ -d "$r" ] && app_res+=(-S "$r"); done
assets=()
[ -d "$ROOT/src/main/assets" ] && assets=(-A "$ROOT/src/main/assets")
extra=$(IFS=:; echo "${pkgs[*]}")
rm -rf "$B/r-all"; mkdir -p "$B/r-all"
aapt package -f -m --auto-add-overlay --non-constant-id --no-version-vectors \
  -M "$ROOT/src/main/AndroidManifest.xml" "${app_res[@]}" "${resdirs[@]}" "${assets[@]}" \
  -I "$FRAMEWORK" -J "$B/r-all" -F "$B/resources.ap_" --extra-packages "$extra"

# keep the first commit's R classes: copy only the R of packages that have none in the tree
rm -rf "$B/generated-sources/r"; mkdir -p "$B/generated-sources/r"
(cd "$B/r-all" && find . -name R.java) | while read -r f; do
  [ -f "$ROOT/src/main/java/$f" ] && continue
  mkdir -p "$B/generated-sources/r/$(dirname "$f")"
  cp "$B/r-all/$f" "$B/generated-sources/r/$f"
  # android:lStar (API 31) is left out for aapt's API 29 framework (aar_res.py), but androidx.core reads its
  # ColorStateListItem index: the libraries' own lStar attribute stands in for it
  sed -i 's|^\(\s*\)public static int ColorStateListItem_lStar = \([0-9]*\);|&\n\1public static int ColorStateListItem_android_lStar = \2;|' "$B/generated-sources/r/$f"
done

mkdir -p "$B/classes/com/android/tools"
cat > "$B/classes/com/android/tools/test_config.properties" <<PROPS
android_resource_apk=$B/resources.ap_
android_merged_manifest=$ROOT/src/main/AndroidManifest.xml
android_merged_assets=$ROOT/src/main/assets
PROPS
