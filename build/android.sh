#!/bin/bash
# build/android.sh TARGET FRAMEWORK_RES, run by Maven from the project's root before the compilers.
# Unpacks the .aar packages that Maven copied to TARGET/aars (their classes into TARGET/classes, their res beside),
# compiles src/main/AndroidManifest.xml and src/main/res with aapt into the R classes (TARGET/gen) and the resource
# package that Robolectric loads, and writes Robolectric's test_config.properties.
set -e
t=$1; fw=$2; root=$(pwd)
jar=${JAVA_HOME:+$JAVA_HOME/bin/}jar
mkdir -p "$t/aar" "$t/classes" "$t/gen" "$t/test-classes/com/android/tools"
res=(); pkgs=()
for a in "$t"/aars/*.aar; do
  [ -f "$a" ] || continue
  d=$t/aar/$(basename "$a" .aar)
  if [ ! -d "$d" ]; then
    mkdir -p "$d"; (cd "$d" && "$jar" xf "$a")
    # this aapt knows only the <item type="id"> form of an id
    [ -d "$d/res" ] && find "$d/res" -name '*.xml' -path '*values*' -exec sed -i -E 's#<id name="([^"]*)"[ ]*/>#<item type="id" name="\1"/>#g' {} +
    if [ -f "$d/classes.jar" ]; then (cd "$t/classes" && "$jar" xf "$d/classes.jar" && rm -f META-INF/MANIFEST.MF); fi
  fi
  [ -n "$(ls "$d/res" 2>/dev/null)" ] && res+=(-S "$d/res")
  p=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)
  # a package whose R the sources hold already keeps it
  [ -n "$p" ] && [ ! -f "src/main/java/${p//.//}/R.java" ] && pkgs+=("$p")
done
extra=$( (printf '%s\n' "${pkgs[@]}"; grep -rhoE '^import [a-z][a-zA-Z0-9_.]*\.R;?$' src/main/java | sed -E 's/^import (.*)\.R;?$/\1/') \
  | sort -u | while read -r p; do [ -n "$p" ] && [ ! -f "src/main/java/${p//.//}/R.java" ] && echo "$p"; done | paste -sd: -)
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res "${res[@]}" -I "$fw" \
  -J "$t/gen" -F "$t/resources.ap_" $([ -d src/main/assets ] && echo -A src/main/assets) ${extra:+--extra-packages "$extra"}
cat > "$t/test-classes/com/android/tools/test_config.properties" <<CFG
android_merged_manifest=$root/src/main/AndroidManifest.xml
android_resource_apk=$t/resources.ap_
android_merged_assets=$root/src/main/assets
android_custom_package=com.galrarel.mxcsgja1.android
CFG
