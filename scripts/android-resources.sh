#!/usr/bin/env bash
# Build step run by Maven (generate-sources): Maven puts no AAR on a class path and has no aapt,
# so this unpacks the libraries' AARs, puts their classes on the class paths, and has Debian's
# aapt make R (for the app and every library package) and the resource APK that Robolectric loads.
set -euo pipefail
base=${1:-.}; framework=${2:-/usr/share/android-framework-res/framework-res.apk}
cd "$base"
t=target
rm -rf $t/aar-x $t/aar-res $t/app-res $t/assets $t/generated-sources/r
mkdir -p $t/aar-x $t/aar-res $t/assets $t/generated-sources/r $t/classes $t/test-classes/com/android/tools

unpack() { # $1 aar, $2 classes dir
  local d=$t/aar-x/$(basename "$1" .aar)
  unzip -q -o "$1" -d "$d"
  for j in "$d"/classes.jar "$d"/libs/*.jar; do
    [ -f "$j" ] && { unzip -q -o "$j" -d "$2" -x 'META-INF/*' 2>&1 | grep -v 'caution: excluded filename not matched' >&2 || true; }
  done
  return 0
}

packages=(); resdirs=()
for aar in $t/aar/main/*.aar; do
  unpack "$aar" $t/classes
  name=$(basename "$aar" .aar); d=$t/aar-x/$name
  pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)
  if [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ]; then
    cp -r "$d/res" "$t/aar-res/$name"
    # aapt1 reads neither <id name=..>, a format on android: attributes, nor "@id/" for new ids.
    find "$t/aar-res/$name" -name '*.xml' -path '*/values*' -exec perl -0pi -e \
      's/<id name=/<item type="id" name=/g; s/(<attr[^>]*name="android:[^"]*"[^>]*?)\s+format="[^"]*"/$1/g; s/<attr format="[^"]*" (name="android:)/<attr $1/g' {} +
    find "$t/aar-res/$name" -name '*.xml' -path '*/layout*' -exec sed -i 's/"@id\//"@+id\//g' {} +
    resdirs+=(-S "$t/aar-res/$name"); packages+=("$pkg")
  fi
  [ -d "$d/assets" ] && cp -r "$d/assets/." $t/assets/
done
for aar in $t/aar/test/*.aar; do
  [ -f "$t/aar/main/$(basename "$aar")" ] || unpack "$aar" $t/test-classes
done

# ViewIds.java is the app's R.id table: each id the app's resources declare keeps its value there.
cp -r src/main/res $t/app-res
declared=$(grep -rhoE '@\+id/[A-Za-z0-9_]+|type="id" name="[A-Za-z0-9_]+"' $t/app-res | sed -E 's/.*[/"]([A-Za-z0-9_]+)"?$/\1/' | sort -u)
{
  echo '<?xml version="1.0" encoding="utf-8"?>'; echo '<resources>'
  sed -nE 's/.*public static final int ([A-Za-z0-9_]+) = ([0-9]+);.*/\1 \2/p' src/main/java/com/rennotec/ViewIds.java |
  while read -r id value; do
    if grep -qx "$id" <<<"$declared"; then printf '  <item type="id" name="%s"/>\n  <public type="id" name="%s" id="0x%08x"/>\n' "$id" "$id" "$value"; fi
  done
  echo '</resources>'
} > $t/app-res/values/public.xml

extra=$(IFS=:; echo "${packages[*]}")
aapt package -f -m --auto-add-overlay --no-version-vectors \
  -M src/main/AndroidManifest.xml -S $t/app-res "${resdirs[@]}" -A $t/assets \
  -I "$framework" -J $t/generated-sources/r --extra-packages "$extra" -F $t/resources.ap_

cat > $t/test-classes/com/android/tools/test_config.properties <<PROPS
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$PWD/$t/resources.ap_
android_custom_package=com.rennotec
PROPS
