#!/usr/bin/env bash
# Android step of the Maven build (exec-maven-plugin, phase generate-sources). Input: the AAR files
# that maven-dependency-plugin copied to target/android/aar-files/{main,test}/ (repository layout).
#   1. unzips every AAR to target/android/aars/{main,test}/<group path>/<artifact>/<version>/ and its
#      classes.jar (+ libs/*.jar) into target/classes (main) or target/test-classes (test);
#   2. runs Debian's aapt (v1) with framework-res.apk over src/main/res + generated res (the fonts)
#      + the res/ of every main AAR, writing
#        - R.java for the app package and, with --extra-packages, for every AAR package that has
#          resources (androidx.core.R, androidx.compose.ui.R, ...: the AARs' code reads them),
#        - the resource APK that Robolectric loads in its default (binary) resources mode;
#   3. writes com/android/tools/test_config.properties (Robolectric finds it on the test class path).
# Robolectric reads the manifest and the resource APK; src/test/AndroidManifest.xml can add
# test-only components to both (see below).
set -euo pipefail

base=$(cd "${1:-$(dirname "$0")/..}" && pwd)
target=$base/target
out=$target/android
gen=$target/generated-sources/r
manifest=$base/src/main/AndroidManifest.xml
framework=${ANDROID_FRAMEWORK_RES:-/usr/share/android-framework-res/framework-res.apk}
aapt=${AAPT:-aapt}
font_dir=${APP_FONT_DIR:-/usr/share/fonts/truetype/dejavu}

need() { echo "android-res.sh: missing $1 (run ./build.sh once, or: apt-get install aapt android-framework-res fonts-dejavu-core unzip)" >&2; exit 1; }
[ -f "$framework" ] || need "$framework"
for f in DejaVuSans.ttf DejaVuSans-Bold.ttf; do [ -f "$font_dir/$f" ] || need "$font_dir/$f"; done
command -v "$aapt" >/dev/null || need aapt
command -v unzip >/dev/null || need unzip

# Attributes the framework-res.apk (Android 10, API 29) knows; newer ones used by AARs (e.g.
# android:lStar, API 31) make aapt fail and are rewritten below.
fw_attrs=$out/framework-attrs.txt
mkdir -p "$out"
if [ ! -s "$fw_attrs" ] || [ "$framework" -nt "$fw_attrs" ]; then
  "$aapt" dump resources "$framework" | grep -oE 'spec resource 0x01[0-9a-f]{6} android:attr/[A-Za-z_]+' \
    | sed 's#.*/##' | LC_ALL=C sort -u > "$fw_attrs"
fi

# Make an AAR's res/ digestible for aapt v1 (AARs are built with aapt2).
fix_res() {
  local res=$1 name
  # aapt2 accepts <id name="x"/>; aapt v1 needs <item type="id" name="x"/>.
  find "$res" -path '*/values*/*.xml' -exec sed -i -E 's#<id name="([^"]+)"[[:space:]]*/>#<item type="id" name="\1"/>#g' {} +
  # android: attributes newer than framework-res.apk:
  #  - in a <declare-styleable>: replaced by a local attr "android_X", so R.styleable.Foo_android_X
  #    still exists for the library's code (its value reads as unset, as on an older device);
  #  - as an XML attribute or a style item: dropped.
  for name in $(grep -rhoE '(name="android:[A-Za-z_]+"|android:[A-Za-z_]+=)' --include='*.xml' "$res" \
      | sed -E 's/name="android:([A-Za-z_]+)"/\1/; s/android:([A-Za-z_]+)=/\1/' | LC_ALL=C sort -u \
      | LC_ALL=C comm -23 - "$fw_attrs"); do
    echo "android-res.sh: $(basename "$(dirname "$(dirname "$res")")"): android:$name is newer than framework-res.apk, rewritten" >&2
    find "$res" -name '*.xml' -exec sed -i -E \
      -e "s#<attr name=\"android:$name\"[[:space:]]*/>#<attr name=\"android_$name\" format=\"reference|string|integer|float|boolean|color|dimension|fraction\"/>#g" \
      -e "s#<item name=\"android:$name\">[^<]*</item>##g" \
      -e "s#[[:space:]]android:$name=\"[^\"]*\"##g" {} +
  done
}

# 1. AARs
for scope in main test; do
  classes=$target/classes
  [ "$scope" = test ] && classes=$target/test-classes
  mkdir -p "$classes" "$out/aar-files/$scope"
  while IFS= read -r aar; do
    rel=${aar#"$out/aar-files/$scope/"}
    dir=$out/aars/$scope/$(dirname "$rel")
    if [ ! -f "$dir/.done" ] || [ "$aar" -nt "$dir/.done" ]; then
      rm -rf "$dir"
      mkdir -p "$dir"
      unzip -qo "$aar" -d "$dir" || { echo "android-res.sh: cannot unzip $aar" >&2; exit 1; }
      if [ -d "$dir/res" ]; then fix_res "$dir/res"; fi
      touch "$dir/.done"
    fi
    for jar in "$dir/classes.jar" "$dir"/libs/*.jar; do
      if [ -f "$jar" ]; then unzip -qo "$jar" -d "$classes"; fi
    done
  done < <(find "$out/aar-files/$scope" -name '*.aar' | LC_ALL=C sort)
  # A library's module descriptor in the output directory would switch surefire to the module path.
  rm -f "$classes/module-info.class"
done

# 2. aapt
rm -rf "$out/res-gen"
mkdir -p "$out/res-gen/font"
# The app's Inter fonts (R.font.inter*): copies of Debian's DejaVu Sans under those names.
for f in inter inter_regular; do cp "$font_dir/DejaVuSans.ttf" "$out/res-gen/font/$f.ttf"; done
for f in inter_semibold inter_bold; do cp "$font_dir/DejaVuSans-Bold.ttf" "$out/res-gen/font/$f.ttf"; done

res_args=()
packages=()
while IFS= read -r m; do
  dir=$(dirname "$m")
  pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$m" | head -n1)
  if [ -d "$dir/res" ]; then
    res_args+=(-S "$dir/res")
  fi
  # A library whose R.txt lists resources has code that reads its own R class.
  if [ -s "$dir/R.txt" ] && [ -n "$pkg" ]; then
    packages+=("$pkg")
  fi
done < <(find "$out/aars/main" -name AndroidManifest.xml | LC_ALL=C sort)
extra=$(printf '%s\n' "${packages[@]}" | LC_ALL=C sort -u | paste -sd: -)

# The resource APK and the manifest are only read by Robolectric, so they may carry test-only
# entries: the <application> children of src/test/AndroidManifest.xml (if any) are added to the
# app's manifest, e.g. the ComponentActivity that createComposeRule() starts (what Gradle users
# get from debugImplementation("androidx.compose.ui:ui-test-manifest")).
robo_manifest=$manifest
if [ -f "$base/src/test/AndroidManifest.xml" ]; then
  mkdir -p "$out/robolectric-manifest"
  robo_manifest=$out/robolectric-manifest/AndroidManifest.xml   # aapt needs this file name
  awk 'NR == FNR { if ($0 ~ /^[[:space:]]*<application/) inapp = 1; else if ($0 ~ /^[[:space:]]*<\/application>/) inapp = 0; else if (inapp) add = add $0 "\n"; next }
       /^[[:space:]]*<\/application>/ { printf "%s", add }
       { print }' "$base/src/test/AndroidManifest.xml" "$manifest" > "$robo_manifest"
fi

rm -rf "$gen" "$target/src-main"   # the built set is copied afresh after this step (pom: built-sources)
mkdir -p "$gen"
"$aapt" package -f -m --auto-add-overlay --no-version-vectors \
  -M "$robo_manifest" \
  -S "$base/src/main/res" -S "$out/res-gen" "${res_args[@]}" \
  -I "$framework" \
  -J "$gen" \
  --extra-packages "$extra" \
  -F "$out/resources.ap_"

# 3. Robolectric's pointer to the resources (build-helper adds target/android/test-config to the
#    test resources, so it lands in target/test-classes/com/android/tools/).
mkdir -p "$out/test-config/com/android/tools" "$out/assets"
cat > "$out/test-config/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$robo_manifest
android_merged_assets=$out/assets
android_resource_apk=$out/resources.ap_
android_custom_package=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$manifest" | head -n1)
PROPS
echo "android-res.sh: $(find "$out/aars" -name .done | wc -l) AARs, R classes for $(find "$gen" -name R.java | wc -l) packages, resources.ap_ $(stat -c %s "$out/resources.ap_") bytes"
