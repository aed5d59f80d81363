#!/usr/bin/env bash
# Puts the AARs that Maven copied into target/aar on the class path and makes R and the
# resources apk with Debian's aapt, then tells Robolectric where they are.
# Run by Maven in generate-sources from the project's root; $1 is the framework-res.apk.
set -euo pipefail
framework=$1
target=$PWD/target
manifest=$PWD/src/main/AndroidManifest.xml

# Each AAR in its own folder: unzip it there, then its jars into the class path.
for kind in main test; do
  [ "$kind" = main ] && classes=$target/classes || classes=$target/test-libs
  mkdir -p "$classes"
  for aar in "$target"/aar/$kind/*/*.aar; do
    dir=$(dirname "$aar")
    unzip -qo "$aar" -d "$dir"
    for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
      [ -f "$jar" ] && unzip -qo "$jar" -d "$classes"
    done
  done
  rm -rf "$classes/META-INF"
done

# The app's res first, then each library's; sdp's R class is committed, so it is left out.
res=(-S src/main/res)
packages=()
for dir in "$target"/aar/main/*/; do
  [ -d "$dir/res" ] || continue
  res+=(-S "$dir/res")
  package=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)
  [ "$package" = com.intuit.sdp ] || packages+=("$package")
done
extra=$(IFS=:; echo "${packages[*]}")

rm -rf "$target/generated-sources/r"
mkdir -p "$target/generated-sources/r"
aapt package -f -m --auto-add-overlay --no-version-vectors -M "$manifest" -I "$framework" \
  "${res[@]}" --extra-packages "$extra" -J "$target/generated-sources/r" -F "$target/resources.apk"

config=$target/test-classes/com/android/tools
mkdir -p "$config"
cat > "$config/test_config.properties" <<PROPS
android_merged_manifest=$manifest
android_resource_apk=$target/resources.apk
android_custom_package=com.peldalix.video.player.videoplayer
PROPS
