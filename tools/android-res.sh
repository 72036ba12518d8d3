#!/bin/bash
# Android resource step for a Maven build (run by exec-maven-plugin in generate-sources).
# Usage: android-res.sh BASEDIR BUILDDIR
#   BUILDDIR/aar/*.aar  AARs copied there by maven-dependency-plugin (copy-dependencies, includeTypes=aar)
# Fetches the two npm packages whose Android files the app compiles (npm pack, pinned versions) into
# BUILDDIR/npm, never committed: SplashScreen.java (+ its styles) and StreamVideoReactNative.kt.
# Produces:
#   BUILDDIR/classes/...                          classes.jar of every AAR, unpacked (=> on compile + test class path)
#   BUILDDIR/generated-sources/r/**/R.java        app R (all resources) + one R per AAR package (its own R.txt symbols)
#   BUILDDIR/resources.ap_                        compiled resources (resources.arsc, binary xml, res/raw, fonts ...)
#   BUILDDIR/test-classes/com/android/tools/test_config.properties   tells Robolectric where the above is
# Needs Debian packages: aapt android-framework-res (framework API 29).
set -euo pipefail
shopt -s nullglob
B=$1 T=$2
pkg_of() { sed -n 's/.*package="\([^"]*\)".*/\1/p' "$1" | head -1; }
FIN="final "
EP=(--extra-packages com.ralnevio.facesdk:com.ralnevio.common:org.devio.rn.splashscreen)

N=$T/npm SPLASH=package/android/src/main
mkdir -p "$N/res/values" "$T/npm-src/org/devio/rn/splashscreen" "$T/npm-src/com/streamvideo/reactnative"
if [ ! -f "$N/done" ]; then
  (cd "$N" && npm pack --silent react-native-splash-screen@3.3.0 @stream-io/video-react-native-sdk@1.45.2 >/dev/null \
    && tar xzf react-native-splash-screen-3.3.0.tgz "$SPLASH/java/org/devio/rn/splashscreen/SplashScreen.java" "$SPLASH/res/values/styles.xml" \
    && tar xzf stream-io-video-react-native-sdk-1.45.2.tgz --wildcards '*/StreamVideoReactNative.kt')
  touch "$N/done"
fi
cp "$N/$SPLASH/java/org/devio/rn/splashscreen/SplashScreen.java" "$T/npm-src/org/devio/rn/splashscreen/"
cp "$N/$SPLASH/res/values/styles.xml" "$N/res/values/"
find "$N/package" -name StreamVideoReactNative.kt -exec cp {} "$T/npm-src/com/streamvideo/reactnative/" \;
FW=/usr/share/android-framework-res/framework-res.apk
command -v aapt >/dev/null && [ -f "$FW" ] || { echo "android-res.sh: run: apt-get install -y aapt android-framework-res" >&2; exit 1; }
X=$T/aar-x GEN=$T/generated-sources/r
rm -rf "$X" "$GEN" && mkdir -p "$X" "$GEN" "$T/classes"

S=()   # -S res dirs of the AARs
for aar in "$T"/aar/*.aar; do
  d=$X/$(basename "$aar" .aar)
  unzip -qo "$aar" -d "$d"
  # keep META-INF/*.kotlin_module: kotlinc needs them to see top-level/extension functions
  if [ -f "$d/classes.jar" ]; then unzip -qo "$d/classes.jar" -d "$T/classes"; fi
  if [ -d "$d/res" ]; then S+=(-S "$d/res"); fi
done

# AARs are built for aapt2 and newer SDKs; make their values/*.xml digestible for aapt v1 + API 29:
#  <id name=x/> -> <item type="id" .../>; no format= on redeclared android: attrs;
#  android:lStar (API 31) -> local attr android_lStar (keeps the R.styleable.*_android_lStar field core needs)
find "$X" -path '*/res/values*' -name '*.xml' -exec sed -i -E \
  -e 's#<id name="([^"]*)"[[:space:]]*/>#<item type="id" name="\1"/>#g' \
  -e 's#<attr format="[^"]*" name="(android:[^"]*)"#<attr name="\1"#g' \
  -e 's#<attr name="android:lStar"[[:space:]]*/>#<attr name="android_lStar" format="float"/>#g' {} +

# App res first (takes precedence), then all AAR res. -0 '' = store everything uncompressed
# (needed by openRawResourceFd / fonts).
aapt package -f -m --auto-add-overlay -0 '' \
  -M "$B/src/main/AndroidManifest.xml" -I "$FW" \
  -S "$B/src/main/res" -S "$B/stubs/res" -S "$N/res" "${S[@]}" "${EP[@]}" \
  -J "$GEN" --output-text-symbols "$T" -F "$T/resources.ap_"

# R class for every AAR package that has resources: only the symbols listed in its R.txt (AARs
# sharing a package are merged), with the ids of this app's resource table ($T/R.txt).
mkdir -p "$X/.pkgs"
for d in "$X"/*/; do
  [ -s "$d/R.txt" ] || continue
  cat "$d/R.txt" >> "$X/.pkgs/$(pkg_of "$d/AndroidManifest.xml")"
done
for f in "$X"/.pkgs/*; do
  pkg=$(basename "$f"); mkdir -p "$GEN/${pkg//.//}"
  awk -v pkg="$pkg" -v fin="$FIN" '
    NR == FNR { k = $2 " " $3; v = $0; sub(/^[^ ]+ [^ ]+ [^ ]+ /, "", v); val[k] = v; ty[k] = $1; next }
    { k = $2 " " $3
      if (!(k in val)) { print "android-res.sh: " pkg ": no " k > "/dev/stderr"; next }
      if (!seen[k]++) body[$2] = body[$2] "    public static " fin ty[k] " " $3 " = " val[k] ";\n" }
    END { print "package " pkg ";\npublic final class R {"
          for (c in body) print "  public static final class " c " {\n" body[c] "  }"
          print "}" }' "$T/R.txt" "$f" > "$GEN/${pkg//.//}/R.java"
done

mkdir -p "$T/test-classes/com/android/tools"
cat > "$T/test-classes/com/android/tools/test_config.properties" <<EOF
android_merged_manifest=$B/src/main/AndroidManifest.xml
android_resource_apk=$T/resources.ap_
android_custom_package=$(pkg_of "$B/src/main/AndroidManifest.xml")
EOF
