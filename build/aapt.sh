#!/usr/bin/env bash
# Called by Maven (generate-sources): unpacks the AARs that maven-dependency-plugin copied,
# puts their classes on the class path, makes R.java and the resources apk with Debian's aapt,
# and writes Robolectric's test_config.properties.
# Usage: build/aapt.sh <framework-res.apk>
set -euo pipefail
FRAMEWORK=$1
T=target
mkdir -p $T/aar $T/classes $T/test-classes/com/android/tools $T/generated-sources/r $T/tmp

unpack() {  # unpack <aar> <classes dir>; prints the unpacked folder
  local d=$T/aar/$(basename "$1" .aar)
  if [ ! -d "$d" ]; then
    mkdir -p "$d" && (cd "$d" && jar xf "$OLDPWD/$1")
    for j in "$d"/classes.jar "$d"/libs/*.jar; do
      [ -f "$j" ] && (cd $2 && jar xf "$OLDPWD/$j")
    done
    # aapt v1 rejects three things in these libraries' XML
    if [ -d "$d/res" ]; then
      find "$d/res" -name '*.xml' -path '*values*' -exec sed -i -E \
        -e 's#<id name="([^"]*)"[[:space:]]*/>#<item type="id" name="\1"/>#g' \
        -e '/<declare-styleable/,/<\/declare-styleable>/ s#(<attr name="android:[^"]*") format="[^"]*"#\1#g' \
        -e '/<declare-styleable/,/<\/declare-styleable>/ s#<attr format="[^"]*" (name="android:)#<attr \1#g' {} +
      find "$d/res" -name '*.xml' -path '*layout*' -exec sed -i -E 's#"@id/#"@+id/#g' {} +
    fi
  fi
  echo "$d"
}

RES=(-S src/main/res)
PKGS=()
for aar in $T/aars/*.aar; do
  d=$(unpack "$aar" $T/classes)
  if [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ]; then
    RES+=(-S "$d/res")
    PKGS+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)")
  fi
done
for aar in $T/test-aars/*.aar; do
  unpack "$aar" $T/test-classes > /dev/null
done

EXTRA=$(IFS=:; echo "${PKGS[*]}")
aapt package -f -m --auto-add-overlay --no-version-vectors \
  -M src/main/AndroidManifest.xml -I "$FRAMEWORK" "${RES[@]}" \
  --extra-packages "$EXTRA" -J $T/generated-sources/r -F $T/resources.ap_

cat > $T/test-classes/com/android/tools/test_config.properties <<EOF
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$PWD/$T/resources.ap_
android_custom_package=com.ralnelor.fakecall.bts
EOF
