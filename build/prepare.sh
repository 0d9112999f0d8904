#!/usr/bin/env bash
# Runs before the compilers (see pom.xml): puts the AAR libraries' classes on the class path,
# copies the sources that the build compiles (all of src/main/java and stubs/ less the files that
# build/left-out.txt names), and has aapt make R and the resource package that Robolectric reads.
set -euo pipefail
T="${1:-target}"
mkdir -p "$T/classes"
for aar in "$T"/aars/*.aar; do
  d="${aar%.aar}"; rm -rf "$d"; unzip -qo "$aar" 'classes.jar' 'libs/*' 'res/*' AndroidManifest.xml -d "$d" 2>/dev/null || true
  # aapt reads the older form of an id resource
  [ -d "$d/res" ] && find "$d/res" -path '*values*' -name '*.xml' -exec sed -i -E 's#<id name="([^"]*)" ?/>#<item type="id" name="\1"/>#g' {} +
  # the Kotlin module files stay: through them kotlinc finds the libraries' top-level functions (bundleOf, lifecycleScope)
  for jar in $(find "$d" -name '*.jar'); do unzip -qo "$jar" -x 'META-INF/*' -d "$T/classes" || [ $? -eq 11 ]
    unzip -qo "$jar" 'META-INF/*.kotlin_module' -d "$T/classes" || [ $? -eq 11 ]; done
done

rm -rf "$T/src" && mkdir -p "$T/src"
sed -e 's/#.*//' -e 's/[[:space:]]*$//' -e '/^$/d' build/left-out.txt | sort -u > "$T/left-out.sorted"
for root in src/main/java stubs; do
  [ -d "$root" ] || continue
  find "$root" -type f \( -name '*.java' -o -name '*.kt' \) | sort | comm -23 - "$T/left-out.sorted" \
    | sed "s|^$root/||" | tar -C "$root" -cf - -T - | tar -C "$T/src" -xf -
done

R="$T/generated-sources/r"; RES="$T/robolectric"
rm -rf "$R" "$RES" && mkdir -p "$R" "$RES/com/android/tools"
res=(); pkgs=(io.unico.liveness.sdk br.com.evladex.sdk.android.selfielib)
[ -d src/main/res ] && res+=(-S src/main/res)
for d in $(find "$T/aars" -mindepth 1 -maxdepth 1 -type d | sort); do
  if [ -d "$d/res" ]; then
    res+=(-S "$d/res")
    pkgs+=("$(grep -o 'package="[^"]*"' "$d/AndroidManifest.xml" | head -1 | cut -d'"' -f2)")
  fi
done
assets=src/main/assets; [ -d "$assets" ] || { assets="$T/no-assets"; mkdir -p "$assets"; }
# the example host's and the tests' own assets (a host app's config file) go only into the package Robolectric reads
test_assets=(); [ -d src/test/assets ] && test_assets=(-A src/test/assets)
aapt package -f -m --auto-add-overlay --no-version-vectors -M src/main/AndroidManifest.xml "${res[@]}" -A "$assets" "${test_assets[@]}" \
  -I /usr/share/android-framework-res/framework-res.apk -J "$R" -F "$RES/resources.ap_" \
  --extra-packages "$(IFS=:; echo "${pkgs[*]}")"
cat > "$RES/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$(realpath src/main/AndroidManifest.xml)
android_merged_resources=$(realpath -m src/main/res)
android_merged_assets=$(realpath "$assets")
android_resource_apk=$(realpath "$RES/resources.ap_")
android_custom_package=com.privora.acessobio_android
PROPS
