#!/bin/bash
# Run by the build (generate-sources): unpacks the AARs that maven-dependency-plugin copied into
# target/aars, puts their classes into target/classes (the tests' AARs' into target/test-classes), links src/main/res with every AAR's res
# through aapt into target/resources.ap_ (with the AARs' assets), and writes R (app and libraries) and BuildConfig.
# Argument: the value of BuildConfig.DEBUG.
set -e
DEBUG="${1:-true}"
T=target
GEN=$T/generated-sources/r
rm -rf "$T/aar" "$GEN" "$T/assets"
mkdir -p "$T/aar" "$GEN" "$T/classes" "$T/assets"
RES_ARGS=()
PACKAGES=()
for aar in "$T"/aars/*.aar; do
    name=$(basename "$aar" .aar)
    dir="$T/aar/$name"
    unzip -qo "$aar" -d "$dir"
    [ -f "$dir/classes.jar" ] && unzip -qo "$dir/classes.jar" -d "$T/classes" -x 'META-INF/*'
    if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
        RES_ARGS+=(-S "$dir/res")
    fi
    [ -d "$dir/assets" ] && cp -r "$dir/assets/." "$T/assets/"
    if [ -s "$dir/R.txt" ]; then
        PACKAGES+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)")
    fi
done
# the AARs that only the tests have (androidx.test) go on the test class path only
mkdir -p "$T/test-classes"
for aar in "$T"/test-aars/*.aar; do
    [ -e "$T/aars/$(basename "$aar")" ] && continue
    unzip -p "$aar" classes.jar > "$T/aar/test.jar" && unzip -qo "$T/aar/test.jar" -d "$T/test-classes" -x 'META-INF/*'
done
EXTRA=$(IFS=:; echo "${PACKAGES[*]}")
aapt package -f -m --auto-add-overlay \
    -M src/main/AndroidManifest.xml -S src/main/res "${RES_ARGS[@]}" -A "$T/assets" \
    -I /usr/share/android-framework-res/framework-res.apk \
    -J "$GEN" -F "$T/resources.ap_" ${EXTRA:+--extra-packages "$EXTRA"}
mkdir -p "$GEN/co/lorrefen/study/trend1"
cat > "$GEN/co/lorrefen/study/trend1/BuildConfig.java" <<JAVA
package co.lorrefen.study.trend1;

public final class BuildConfig {
    public static final boolean DEBUG = $DEBUG;
}
JAVA
