#!/usr/bin/env bash
# Unzips each AAR into its own folder, mends the values that Debian's aapt (v1) can't read,
# and joins the AARs' classes into one jar for the class path. Usage: unpack-aars.sh AAR_FILES OUT
set -euo pipefail
src=$1 out=$2
mkdir -p "$out"
[ -f "$out/.unpacked" ] && [ -z "$(find "$src" -newer "$out/.unpacked" -name '*.aar')" ] && exit 0
rm -rf "$out"/* "$out/.classes"
for aar in "$src"/*.aar; do
  d="$out/$(basename "$aar" .aar)"
  unzip -qo "$aar" -d "$d"
  # <id name=".."/> becomes <item type="id" name=".."/>; no format on android: attrs
  [ -d "$d/res" ] || continue
  find "$d/res" -path '*/values*/*.xml' | xargs -r sed -i -E \
    -e 's#<id name="([^"]*)"\s*/>#<item type="id" name="\1"/>#g' \
    -e 's#<attr format="[^"]*" name="(android:[^"]*)"#<attr name="\1"#g' \
    -e 's#<attr name="(android:[^"]*)" format="[^"]*"#<attr name="\1"#g'
done
mkdir -p "$out/.classes"
for j in "$out"/*/classes.jar "$out"/*/libs/*.jar; do
  [ -f "$j" ] && unzip -qo "$j" -d "$out/.classes"
done
rm -rf "$out/.classes/META-INF/MANIFEST.MF" "$out"/.classes/META-INF/*.SF "$out"/.classes/META-INF/*.RSA
jar cf "$out/aar-classes.jar" -C "$out/.classes" .
rm -rf "$out/.classes"
touch "$out/.unpacked"
