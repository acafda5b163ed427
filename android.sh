#!/usr/bin/env bash
# Does the Android build's part for Maven: unpacks the AARs in target/aar (their classes into
# target/classes), has aapt make R and target/resources.ap_ from the app's res/ and theirs, and
# compiles R. Needs Debian's aapt and android-framework-res.
set -euo pipefail
cd "$(dirname "$0")"
rm -rf target/aars target/gen
mkdir -p target/classes target/gen target/aars
res=() packages=()
for aar in target/aar/*.aar; do
  dir=target/aars/$(basename "$aar" .aar)
  unzip -qo "$aar" -d "$dir"
  [ ! -f "$dir/classes.jar" ] || unzip -qo "$dir/classes.jar" -d target/classes
  [ ! -d "$dir/res" ] || res+=(-S "$dir/res")
  packages+=("$(grep -o 'package="[^"]*"' "$dir/AndroidManifest.xml" | head -1 | cut -d'"' -f2)")
done
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml \
  -I /usr/share/android-framework-res/framework-res.apk -S src/main/res "${res[@]}" \
  --extra-packages "$(IFS=:; echo "${packages[*]}")" -J target/gen -F target/resources.ap_
javac -nowarn -d target/classes $(find target/gen -name R.java)
