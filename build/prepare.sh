#!/bin/bash
# Does for Maven what the Android Gradle plugin does for an app (run by the pom in generate-sources):
#  1. resolves the Android libraries of build/android-libs.txt (AARs and jars, each without its transitive
#     dependencies: the list is the whole set) with a generated pom,
#  2. takes React Native 0.69.12 and Reanimated 2.14.4 AARs from their npm packages,
#  3. unpacks every AAR and puts its classes (classes.jar, libs/*.jar) and every listed jar into target/classes,
#  4. makes R.java of the app and of each library with resources, and the resource package that Robolectric
#     reads, with Debian's aapt,
#  5. makes the stand-in server's certificate for the host names the app calls, the trust store that holds it and
#     the hosts file that points those names at this machine (used by the tests and the start, see pom.xml).
set -euo pipefail
cd "$(dirname "$0")/.."
BASE=$PWD
T=$BASE/target/android
OUT=$BASE/target/classes
FRAMEWORK=/usr/share/android-framework-res/framework-res.apk
mkdir -p "$T/libs" "$T/npm" "$OUT"

# 1. libraries
if [ ! -f "$T/libs/done" ] || [ build/android-libs.txt -nt "$T/libs/done" ]; then
    {
        echo '<project xmlns="http://maven.apache.org/POM/4.0.0"><modelVersion>4.0.0</modelVersion>'
        echo '<groupId>local</groupId><artifactId>android-libs</artifactId><version>1</version><packaging>pom</packaging><dependencies>'
        grep -v '^#' build/android-libs.txt | grep . | while IFS=: read -r g a v t; do
            echo "<dependency><groupId>$g</groupId><artifactId>$a</artifactId><version>$v</version><type>$t</type>"
            echo "<exclusions><exclusion><groupId>*</groupId><artifactId>*</artifactId></exclusion></exclusions></dependency>"
        done
        echo '</dependencies></project>'
    } > "$T/libs/pom.xml"
    rm -rf "$T/libs/files"
    mvn -q -B ${MAVEN_OFFLINE:-} -f "$T/libs/pom.xml" dependency:copy-dependencies -DoutputDirectory="$T/libs/files"
    touch "$T/libs/done"
fi

# 2. React Native and Reanimated from npm
if [ ! -f "$T/npm/done" ]; then
    (cd "$T/npm" && npm pack --silent react-native@0.69.12 react-native-reanimated@2.14.4 > /dev/null)
    tar xzf "$T/npm/react-native-0.69.12.tgz" -C "$T/npm" \
        package/android/com/facebook/react/react-native/0.69.12/react-native-0.69.12-release.aar
    cp "$T/npm/package/android/com/facebook/react/react-native/0.69.12/react-native-0.69.12-release.aar" "$T/npm/"
    tar xzf "$T/npm/react-native-reanimated-2.14.4.tgz" -C "$T/npm" package/android/react-native-reanimated-69-hermes.aar
    cp "$T/npm/package/android/react-native-reanimated-69-hermes.aar" "$T/npm/"
    rm -rf "$T/npm/package" "$T/npm"/*.tgz
    touch "$T/npm/done"
fi

# 3. classes (Guava comes with Robolectric for the tests: the list leaves out the old one its libraries name)
if [ ! -f "$T/aars/done" ] || [ "$T/libs/done" -nt "$T/aars/done" ]; then
    rm -rf "$T/aars" "$OUT"
    mkdir -p "$T/aars" "$OUT"
    for f in "$T"/libs/files/*.aar "$T"/npm/*.aar; do
        d="$T/aars/$(basename "$f" .aar)"
        mkdir -p "$d"
        unzip -q -o "$f" -d "$d"
    done
    for j in "$T"/libs/files/*.jar "$T"/aars/*/classes.jar "$T"/aars/*/libs/*.jar; do
        # exit code 11: nothing matched an exclusion
        [ -f "$j" ] && { unzip -qq -o "$j" -d "$OUT" -x 'META-INF/*' 'module-info.class' 2>/dev/null || [ $? -eq 11 ]; }
    done
    # aapt 1 does not read some newer resource syntax of the libraries: rewrite it in these copies
    python3 build/fix_aar_res.py res "$T/aars"
    touch "$T/aars/done"
fi

# 4. R and the resource package
RES_ARGS=(-S src/main/res)
PKGS=(com.belsaro.android.materialdialogs)
for d in "$T"/aars/*; do
    if [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ]; then
        RES_ARGS+=(-S "$d/res")
        PKGS+=("$(sed -n -E 's/.*package="([^"]+)".*/\1/p' "$d/AndroidManifest.xml" | head -1)")
    fi
done
ASSETS=()
[ -d src/main/assets ] && ASSETS=(-A src/main/assets)
mkdir -p target/generated-sources/r target/generated-test-resources/com/android/tools
aapt package -f -m --auto-add-overlay --no-version-vectors \
    -M src/main/AndroidManifest.xml "${RES_ARGS[@]}" "${ASSETS[@]}" -I "$FRAMEWORK" \
    -J target/generated-sources/r --extra-packages "$(IFS=:; echo "${PKGS[*]}")" \
    -F "$T/resources.ap_"
python3 build/fix_aar_res.py r "$T/aars" target/generated-sources/r
cat > target/generated-test-resources/com/android/tools/test_config.properties <<PROPS
android_merged_manifest=$BASE/src/main/AndroidManifest.xml
android_resource_apk=$T/resources.ap_
android_custom_package=com.belsaro.mdc.android
PROPS
[ -d src/main/assets ] && echo "android_merged_assets=$BASE/src/main/assets" >> target/generated-test-resources/com/android/tools/test_config.properties

# 5. the stand-in server's certificate, trust store and hosts file
HOSTS="redirect.example sync.example collect.example updates.example metrics.example services.mdc-platform.example services.backoffice.example services.messaging.example"
S=$T/server
if [ ! -f "$S/trust.p12" ]; then
    mkdir -p "$S"
    SAN=$(for h in $HOSTS; do printf 'dns:%s,' "$h"; done)
    keytool -genkeypair -keystore "$S/server.p12" -storetype PKCS12 -storepass changeit -alias server \
        -keyalg RSA -keysize 2048 -validity 3650 -dname "CN=MDC stand-in server" -ext "SAN=${SAN%,}" 2> /dev/null
    keytool -exportcert -keystore "$S/server.p12" -storepass changeit -alias server -file "$S/server.cer" 2> /dev/null
    keytool -importcert -noprompt -keystore "$S/trust.p12" -storetype PKCS12 -storepass changeit -alias server \
        -file "$S/server.cer" 2> /dev/null
fi
for h in $HOSTS; do echo "127.0.0.1 $h"; done > "$S/hosts"
exit 0
