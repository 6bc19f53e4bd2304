#!/bin/bash
# Runs in generate-sources (pom.xml): unpacks the AARs that maven-dependency-plugin copied to
# target/aar, puts their classes on the class path, and runs Debian's aapt to make com.braririx.R,
# the R of each library package whose bytecode reads one, and the resources apk for Robolectric.
set -eu
T=target
FW=/usr/share/android-framework-res/framework-res.apk
X=$T/aar-x
rm -rf "$X" "$T/assets" "$T/aar-test-classes"
mkdir -p "$X" "$T/classes" "$T/assets" "$T/aar-test-classes" "$T/generated-sources/r" "$T/res"
if [ -d src/main/assets ]; then
  cp -r src/main/assets/. "$T/assets/"
fi

unpack() { # aar, folder its classes go to
  local d="$X/$(basename "$1" .aar)"
  unzip -q -o "$1" -d "$d"
  for j in "$d/classes.jar" "$d"/libs/*.jar; do
    if [ -f "$j" ]; then
      unzip -q -o "$j" -d "$2"
    fi
  done
  rm -rf "$2/META-INF"
}

RES=()
for a in "$T"/aar/main/*.aar; do
  unpack "$a" "$T/classes"
  d="$X/$(basename "$a" .aar)"
  # support-compat is there for the two ViewCompat methods iconify calls; its resources clash
  # with androidx core's.
  if [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ] && [[ "$d" != *support-compat* ]]; then
    # aapt v1 rejects three aapt2-era forms: rewrite them.
    find "$d/res" -path '*/values*' -name '*.xml' -exec sed -i -E \
      -e 's#<id name="([^"]*)"\s*/>#<item type="id" name="\1"/>#g' \
      -e 's#(<attr name="android:[^"]*")\s+format="[^"]*"#\1#g' \
      -e 's#<attr format="[^"]*" (name="android:[^"]*")#<attr \1#g' {} +
    find "$d/res" -path '*/layout*' -name '*.xml' -exec sed -i -E 's#"@id/#"@+id/#g' {} +
    RES+=(-S "$d/res")
  fi
  if [ -d "$d/assets" ]; then
    cp -r "$d/assets/." "$T/assets/"
  fi
done
for a in "$T"/aar/test/*.aar; do
  unpack "$a" "$T/aar-test-classes"
done

# Every package whose R class the library bytecode reads.
PKGS=$(grep -rhoaE '[a-z][a-z0-9_]*(/[a-z][a-z0-9_]*)+/R\$[a-z]+' "$T/classes" \
  | sed -E 's#/R\$[a-z]+$##' | grep -v '^com/braririx$' | sort -u | tr '/' '.' | paste -sd: -)

rm -rf "$T/generated-sources/r"
mkdir -p "$T/generated-sources/r"
aapt package -f -m --auto-add-overlay --no-version-vectors \
  -M src/main/AndroidManifest.xml -S src/main/res "${RES[@]}" -A "$T/assets" -I "$FW" \
  --extra-packages "$PKGS" -J "$T/generated-sources/r" -F "$T/res/resources.ap_"

# R is compiled here: the source tree holds another version's com/braririx/R.java, which the
# compiler plugin leaves out.
find "$T/generated-sources/r" -name R.java > "$T/r-files.txt"
javac -nowarn -encoding UTF-8 -d "$T/classes" @"$T/r-files.txt"

B=$(pwd)
mkdir -p "$T/test-classes/com/android/tools"
cat > "$T/test-classes/com/android/tools/test_config.properties" <<EOF
android_merged_manifest=$B/src/main/AndroidManifest.xml
android_resource_apk=$B/$T/res/resources.ap_
android_merged_assets=$B/$T/assets
android_merged_resources=$B/src/main/res
android_custom_package=com.braririx
EOF
