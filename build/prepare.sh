#!/usr/bin/env bash
# Runs before compiling (Maven's generate-sources; no Android Gradle plugin runs here):
#  1. stages src/main/java into target/src, less the parts that the build leaves out (pom.xml, leave.out);
#  2. unpacks each AAR's classes into target/classes (the test AARs' into target/test-classes);
#  3. links the app's res, assets and manifest with every AAR's res through Debian's aapt into one
#     resource table, emitting R for the app, its other packages and each library package;
#  4. writes Robolectric's test_config.properties, so that tests load those linked resources.
set -euo pipefail
shopt -s globstar nullglob
cd "$(dirname "$0")/.."
root=$(pwd)
t=target
framework=/usr/share/android-framework-res/framework-res.apk

rm -rf "$t/src" "$t/aar-x" "$t/generated-sources/r"
mkdir -p "$t/src" "$t/aar-x" "$t/generated-sources/r" "$t/classes" "$t/test-classes/com/android/tools"

# 1. sources, less the leave-out list (one path pattern a line, relative to src/main/java)
cp -al src/main/java/. "$t/src/"
while read -r pattern; do
  [ -z "$pattern" ] && continue
  (cd "$t/src" && for f in $pattern; do rm -rf "$f"; done) || true
done <<< "${LEAVE_OUT:-}"

# 2. AAR classes; 3. resources
res=()
pkgs=(com.teltevia.android.researchdroid com.teltevia.android.web2rk.myhypot40)
for scope in main test; do
  out=$t/classes; [ "$scope" = test ] && out=$t/test-classes
  for aar in "$t/aar/$scope"/*.aar; do
    [ -e "$aar" ] || continue
    d=$t/aar-x/$(basename "$aar" .aar)
    unzip -q -o "$aar" -d "$d"
    [ -f "$d/classes.jar" ] && unzip -q -o "$d/classes.jar" -d "$out" -x 'META-INF/*' >/dev/null
    for jar in "$d"/libs/*.jar; do [ -f "$jar" ] && unzip -q -o "$jar" -d "$out" -x 'META-INF/*' >/dev/null; done
    if [ "$scope" = main ] && [ -s "$d/R.txt" ]; then
      [ -d "$d/res" ] && res+=(-S "$d/res")
      # an R class only for the libraries whose code reads their own
      pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)
      [ -f "$d/classes.jar" ] && { unzip -p "$d/classes.jar" || true; } | grep -aqF "${pkg//.//}/R\$" && pkgs+=("$pkg")
    fi
  done
done

assets=(); [ -d src/main/assets ] && assets=(-A src/main/assets)
aapt package -f -m --auto-add-overlay --no-version-vectors \
  -M src/main/AndroidManifest.xml -S src/main/res "${res[@]}" "${assets[@]}" \
  -I "$framework" -J "$t/generated-sources/r" -F "$t/web2rk.ap_" \
  --extra-packages "$(IFS=:; echo "${pkgs[*]}")"

# 4. Robolectric's binary resource mode
cat > "$t/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$root/src/main/AndroidManifest.xml
android_merged_assets=$root/src/main/assets
android_resource_apk=$root/$t/web2rk.ap_
android_custom_package=com.teltevia.android.web2rk
PROPS
