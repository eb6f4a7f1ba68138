#!/usr/bin/env bash
# Unpacks the AARs that maven-dependency-plugin copied to target/aar: their classes go into
# target/classes (so that every class path has them), their resources are linked by Debian's aapt
# together with src/main/res into the R classes (the app's and each AAR's package) and into the
# resource APK that Robolectric loads.
set -euo pipefail
target=$1 jar=$2 framework=$3
base=$(cd "$target/.." && pwd)
x=$target/aar-x classes=$target/classes gen=$target/generated-sources/r
mkdir -p "$x" "$classes" "$gen"
res_args=() packages=()
for aar in "$target"/aar/*.aar; do
  name=$(basename "$aar" .aar)
  dir=$x/$name
  if [ ! -d "$dir" ]; then
    mkdir -p "$dir"
    (cd "$dir" && "$jar" xf "$aar")
    for j in "$dir"/classes.jar "$dir"/libs/*.jar; do
      [ -f "$j" ] && (cd "$classes" && "$jar" xf "$j")
    done
    rm -rf "$classes/META-INF"/*.SF "$classes/META-INF"/*.RSA "$classes/META-INF"/*.DSA
    # Debian's aapt knows the framework of API 29: attributes and folders of later APIs are left out.
    if [ -d "$dir/res" ]; then
      find "$dir/res" -maxdepth 1 -type d -regex '.*-v\(3[0-9]\)\(-.*\)?$' -exec rm -rf {} +
      find "$dir/res" -maxdepth 1 -type d -regex '.*-v\(3[0-9]\)' -exec rm -rf {} +
      grep -rl "<id name=" "$dir/res" 2>/dev/null | xargs -r sed -i -E 's|<id name="([^"]*)"\s*/>|<item type="id" name="\1"/>|g' || true
      # app:barrierMargin is ConstraintLayout 2's; the 1.1.3 here, whose attributes link with this aapt, lacks it.
      grep -rlE "android:lStar|app:barrierMargin" "$dir/res" 2>/dev/null | xargs -r sed -i -E '/android:lStar|app:barrierMargin/d' || true
      # aapt 1 knows an id only where it is defined (@+id/); aapt 2, which the AARs were made for, also where it is named.
      grep -rl "\"@id/" "$dir/res" --include=*.xml 2>/dev/null | grep "/layout" | xargs -r sed -i "s|\"@id/|\"@+id/|g" || true
    fi
  fi
  pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)
  [ -n "$pkg" ] && packages+=("$pkg")
  [ -d "$dir/res" ] && res_args+=(-S "$dir/res")
done
extra=$(printf '%s\n' "${packages[@]}" $(cat "$base/build/r-packages.txt") | sort -u | paste -sd: -)
mkdir -p "$base/src/main/res" "$base/src/main/assets"
aapt package -f -m --auto-add-overlay --no-version-vectors \
  -M "$base/src/main/AndroidManifest.xml" -S "$base/src/main/res" "${res_args[@]}" \
  -A "$base/src/main/assets" -I "$framework" -J "$gen" --extra-packages "$extra" \
  -F "$target/resources.ap_"
# androidx.core reads ColorStateListItem_android_lStar, an API 31 attribute left out above: it is
# pointed at the same styleable's lStar, which holds the same value.
sed -i -E 's/^(\s*)public static final int ColorStateListItem_lStar = ([0-9]+);/&\n\1public static final int ColorStateListItem_android_lStar = \2;/' "$gen/androidx/core/R.java"
