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
      grep -rl "android:lStar" "$dir/res" 2>/dev/null | xargs -r sed -i -E '/android:lStar/d' || true
      # aapt 1 also rejects a format on a framework attribute that a styleable reuses (constraintlayout 2)
      grep -rl '<attr format="[^"]*" name="android:' "$dir/res" 2>/dev/null | xargs -r sed -i -E 's/<attr format="[^"]*" name="android:/<attr name="android:/g' || true
      # and a forward @id reference (material 1.3): every @+id of the AAR is declared as an id first.
      mkdir -p "$dir/res/values"
      ids=$(grep -rhoE '@\+id/[A-Za-z0-9_]+' "$dir/res" 2>/dev/null | sed 's|@+id/||' | sort -u || true)
      declared=$(grep -rhoE '<item type="id" name="[A-Za-z0-9_]+"' "$dir/res/values" 2>/dev/null | sed -E 's|.*name="([^"]*)"|\1|' | sort -u || true)
      { echo '<resources>'; for i in $(comm -23 <(echo "$ids") <(echo "$declared")); do echo "<item type=\"id\" name=\"$i\"/>"; done; echo '</resources>'; } > "$dir/res/values/ids_declared.xml"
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
