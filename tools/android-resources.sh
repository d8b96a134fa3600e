#!/usr/bin/env bash
# Unpacks the AARs that Maven copied into target/aar, makes their resources readable by Debian's aapt (aapt1),
# and runs aapt to write R for the app and each library, and the resource apk that Robolectric reads.
set -euo pipefail
cd "$(dirname "$0")/.."
T=${1:-target}
rm -rf "$T/aar-x" "$T/generated-sources/r" "$T/ids"
mkdir -p "$T/aar-x" "$T/classes" "$T/generated-sources/r" "$T/ids/values"
res_args=()
packages=()
for aar in "$T"/aar/*.aar; do
  name=$(basename "$aar" .aar)
  dir="$T/aar-x/$name"
  mkdir -p "$dir"
  unzip -q -o "$aar" 'classes.jar' 'res/*' 'AndroidManifest.xml' 'R.txt' -d "$dir" 2>/dev/null || true
  [ ! -f "$dir/classes.jar" ] || unzip -q -o "$dir/classes.jar" -d "$T/classes"
  if [ -d "$dir/res" ]; then
    # aapt1 wants <item type="id"> and no format on android: attrs.
    find "$dir/res" -path '*/values*' -name '*.xml' -exec perl -pi -e \
      's#<id name="([^"]*)"\s*/>#<item type="id" name="$1"/>#g; s#<attr\b[^>]*name="android:[^>]*>#$&=~s/\s*format="[^"]*"//r#ge' {} +
    res_args+=(-S "$dir/res")
  fi
  if [ -s "$dir/R.txt" ]; then
    packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)")
  fi
done
rm -rf "$T/classes/META-INF"
# aapt1 rejects forward @id references: declare every @+id of the library layouts.
{
  echo '<?xml version="1.0" encoding="utf-8"?><resources>'
  find "$T/aar-x" -path '*/res/layout*' -name '*.xml' -exec grep -ho '@+id/[A-Za-z0-9_]*' {} + 2>/dev/null \
    | sed 's#@+id/##' | sort -u | sed 's#.*#<item type="id" name="&"/>#'
  echo '</resources>'
} > "$T/ids/values/ids.xml"
extra=$(IFS=:; echo "${packages[*]}")
aapt package -f -m --auto-add-overlay --no-version-vectors \
  -M src/main/AndroidManifest.xml -S src/main/res "${res_args[@]}" -S "$T/ids" \
  -I /usr/share/android-framework-res/framework-res.apk \
  -J "$T/generated-sources/r" -F "$T/forchildren.ap_" --extra-packages "$extra"
