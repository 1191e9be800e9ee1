#!/usr/bin/env bash
# Called by Maven at generate-sources: unpacks the AARs that dependency:build-classpath listed,
# puts their classes where javac and the tests see them, packages src/main/res with the AARs'
# resources using Debian's aapt, compiles the library R classes, checks the committed app R
# against aapt's ids and points Robolectric at the packaged resources.
set -euo pipefail
cd "$(dirname "$0")/.."
T=$PWD/target
PKG=com.renvovio.abschusssmeldung
rm -rf "$T/aar" "$T/r-gen" "$T/generated-sources/r"
mkdir -p "$T/aar" "$T/r-gen" "$T/generated-sources/r" "$T/classes" "$T/test-classes/com/android/tools"

main=$(tr ':' '\n' < "$T/aars-main.txt")
res=()
pkgs=()
for aar in $(tr ':' '\n' < "$T/aars-test.txt"); do
    d=$T/aar/$(basename "$aar" .aar)
    unzip -qo "$aar" -d "$d"
    if grep -qxF "$aar" <<< "$main"; then dest=$T/classes; else dest=$T/test-classes; fi
    [ -f "$d/classes.jar" ] && unzip -qo "$d/classes.jar" -d "$dest"
    # only the app's own AARs bring resources; test-only ones went to test-classes
    if [ -d "$d/res" ] && [ "$dest" = "$T/classes" ]; then
        # aapt v1 knows no <id name="x"/> shorthand
        find "$d/res" -path '*/values*' -name '*.xml' -exec sed -i 's#<id name="\([^"]*\)" */>#<item type="id" name="\1"/>#g' {} +
        res+=(-S "$d/res")
        if [ -s "$d/R.txt" ]; then
            pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -n 1)")
        fi
    fi
done

extra=$(IFS=:; echo "${pkgs[*]}")
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res "${res[@]}" \
    -I /usr/share/android-framework-res/framework-res.apk --extra-packages "$extra" \
    -J "$T/r-gen" -F "$T/resources.ap_"

# The committed R keeps its ids: every constant that aapt also made must have the same value.
ids() { awk '/class [a-z]+ /{for(i=1;i<=NF;i++) if($i=="class") c=$(i+1)} /static final int [A-Za-z0-9_]+ *=/{gsub(/[;=]/," "); print c, $5, $6}' "$1"; }
declare -A given
while read -r c n v; do given[$c.$n]=$v; done < <(ids "src/main/java/${PKG//.//}/R.java")
bad=0
while read -r c n v; do
    if [ -n "${given[$c.$n]:-}" ] && [ "$((v))" != "${given[$c.$n]}" ]; then
        echo "aapt gave R.$c.$n $((v)), the committed R.java has ${given[$c.$n]}: pin it in res/values/public.xml" >&2
        bad=1
    fi
done < <(ids "$T/r-gen/${PKG//.//}/R.java")
[ $bad = 0 ]

# The app's own R is the committed one; androidx.cardview's R is committed too.
rm -rf "$T/r-gen/${PKG//.//}" "$T/r-gen/androidx/cardview"
cp -r "$T/r-gen/." "$T/generated-sources/r/"

cat > "$T/test-classes/com/android/tools/test_config.properties" <<EOF
android_resource_apk=$T/resources.ap_
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_custom_package=$PKG
EOF
