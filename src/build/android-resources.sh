#!/usr/bin/env bash
# Run by Maven (exec-maven-plugin, generate-sources) after maven-dependency-plugin has copied
# the AARs to target/aars/{main,test}. For every AAR: unzip it, put its classes.jar (and
# libs/*.jar) classes into target/classes (test AARs: target/test-classes), collect its res/
# folder and its package. Then one aapt run makes R.java for the app and every library package
# plus the resources .ap_ that Robolectric loads. Needs: unzip, aapt, android-framework-res.
set -euo pipefail
target=$1        # ${project.build.directory}
classes=$2       # ${project.build.outputDirectory}
testClasses=$3   # ${project.build.testOutputDirectory}
manifest=$4      # src/main/AndroidManifest.xml
appRes=$5        # src/main/res
appAssets=$6     # src/main/assets (packaged into the .ap_, where Robolectric reads assets)
frameworkRes=/usr/share/android-framework-res/framework-res.apk

command -v aapt >/dev/null || { echo "aapt missing: apt-get install -y aapt android-framework-res" >&2; exit 1; }
[ -f "$frameworkRes" ] || { echo "$frameworkRes missing: apt-get install -y android-framework-res" >&2; exit 1; }

unpack() {  # $1 = folder of .aar files, $2 = where their classes go, $3 = where they unpack
  local aar dir jar
  mkdir -p "$2"
  for aar in "$1"/*.aar; do
    [ -e "$aar" ] || continue
    dir=$3/$(basename "$aar" .aar)
    rm -rf "$dir" && mkdir -p "$dir"
    unzip -qo "$aar" -d "$dir"
    for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
      if [ -e "$jar" ]; then unzip -qo "$jar" -d "$2"; fi
    done
  done
  rm -f "$2/META-INF/MANIFEST.MF"
}
unpack "$target/aars/main" "$classes" "$target/aar-unpacked/main"
unpack "$target/aars/test" "$testClasses" "$target/aar-unpacked/test"

resArgs=()
packages=()
for dir in "$target"/aar-unpacked/main/*; do
  if [ -d "$dir/res" ]; then resArgs+=(-S "$dir/res"); fi
  # the package attribute of the library's manifest names its R class
  packages+=("$(sed -n '/package="/{s/.*package="\([^"]*\)".*/\1/p;q}' "$dir/AndroidManifest.xml")")
done
extra=$(printf '%s\n' "${packages[@]}" | sort -u | paste -sd: -)
count=$(printf '%s\n' "${packages[@]}" | sort -u | wc -l)

# The AARs' assets (e.g. MaterialDateTimePicker's font) are packaged with the app's, as Android's build does.
assets=$target/merged-assets
rm -rf "$assets" && mkdir -p "$assets" && cp -r "$appAssets"/. "$assets"/
for dir in "$target"/aar-unpacked/main/*; do
  if [ -d "$dir/assets" ]; then cp -rn "$dir/assets"/. "$assets"/; fi
done

out=$target/generated-sources/r
rm -rf "$out" && mkdir -p "$out"
# -S: first folder wins; the library folders are overlays (--auto-add-overlay lets them add).
aapt package -f -m --auto-add-overlay \
  -M "$manifest" \
  -I "$frameworkRes" \
  -S "$appRes" "${resArgs[@]}" \
  -A "$assets" \
  --extra-packages "$extra" \
  -J "$out" \
  -F "$target/resources.ap_"
# The app keeps its own Manifest.java (the C2D_MESSAGE permission) among its sources.
find "$out" -name Manifest.java -delete
echo "aapt: R.java for the app + $count library packages -> $out, resources -> $target/resources.ap_"
