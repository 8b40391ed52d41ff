#!/usr/bin/env bash
# Run by Maven in generate-sources: unpacks the AndroidX AARs and jars that pom.xml copies into
# target/aars (main into target/classes, test-only into target/test-classes), then makes R for the
# app and every library, and the resource apk that Robolectric reads, with Debian's aapt.
set -euo pipefail
cd "$(dirname "$0")"
t=target
rm -rf $t/aars/x $t/gen
mkdir -p $t/aars/x $t/gen $t/res $t/classes $t/test-classes
res=() pkgs=()
for f in $t/aars/main/* $t/aars/test/*; do
  out=$t/classes; [[ $f == $t/aars/test/* ]] && out=$t/test-classes
  n=$(basename "$f")
  if [[ $n == *.jar ]]; then unzip -qo "$f" -d $out; continue; fi
  d=$t/aars/x/${n%.aar}
  unzip -qo "$f" -d "$d"
  for j in "$d"/classes.jar "$d"/libs/*.jar; do [ -f "$j" ] && unzip -qo "$j" -d $out; done
  if [ -n "$(ls -A "$d/res" 2>/dev/null)" ]; then
    # aapt v1 reads neither <id name=".."/> nor android:lStar (framework-res.apk is API 29).
    find "$d/res" -name '*.xml' -path '*/values*' -exec sed -i \
      -e 's#<id name="\([^"]*\)"/>#<item type="id" name="\1"/>#g' -e '/<attr name="android:lStar"\/>/d' {} +
    res+=(-S "$d/res")
  fi
  [ -s "$d/R.txt" ] && pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)")
done
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res "${res[@]}" \
  -I /usr/share/android-framework-res/framework-res.apk -J $t/gen \
  --extra-packages "$(IFS=:; echo "${pkgs[*]}")" -F $t/res/resources.ap_
# androidx.core reads the framework lStar index that aapt dropped; it is the same slot as lStar.
sed -i 's/\(int ColorStateListItem_lStar\)\( *= *\)\([0-9]*\);/&\n    public static final int ColorStateListItem_android_lStar = \3;/' $t/gen/androidx/core/R.java
javac -nowarn -encoding UTF-8 -d $t/classes $(find $t/gen -name R.java)
