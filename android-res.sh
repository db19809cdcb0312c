#!/usr/bin/env bash
# Run by Maven (generate-sources): unpacks the AARs that Maven copied to target/aar, puts their
# classes in target/aar-classes, and makes R.java (for this package, com.pelvemex.mba.royalbus and
# every AAR's package, all with the same ids) and target/resources.apk with Debian's aapt.
# Arguments: framework-res.apk, android-all jar.
set -euo pipefail
cd "$(dirname "$0")"
framework=$1
rm -rf target/aar-x target/aar-classes target/r
mkdir -p target/aar-x target/aar-classes target/r
packages=com.pelvemex.mba.royalbus
res=()
for aar in target/aar/*.aar; do
  dir=target/aar-x/$(basename "$aar" .aar)
  unzip -qo "$aar" -d "$dir"
  for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
    [ -f "$jar" ] && unzip -qo "$jar" -d target/aar-classes -x "META-INF/*.kotlin_module"
  done
  if [ -s "$dir/R.txt" ] && [ -d "$dir/res" ]; then
    # aapt v1 knows neither API 30+ framework symbols nor some aapt2-only forms.
    find "$dir/res" -maxdepth 1 -type d -regextype egrep -regex '.*-v(3[0-9]|[4-9][0-9])' -exec rm -rf {} +
    find "$dir/res" -path '*/values*/*.xml' | xargs -r perl -pi -e \
      's/<id name=("[^"]*")\s*\/>/<item type="id" name=$1\/>/g;
       s/(<attr) format="[^"]*"( name="android:)/$1$2/g; s/(<attr name="android:[^"]*") format="[^"]*"/$1/g;
       s/<dimen (name="[^"]*")>([^<]*%)<\/dimen>/<item type="dimen" $1>$2<\/item>/g'
    find "$dir/res" -path '*/layout*/*.xml' | xargs -r perl -pi -e 's/"\@id\//"\@+id\//g'
    packages=$packages:$(grep -o 'package="[^"]*"' "$dir/AndroidManifest.xml" | cut -d'"' -f2)
    res+=(-S "$dir/res")
  fi
done
aapt package -f -m --auto-add-overlay --no-version-vectors -M src/main/AndroidManifest.xml \
  -S src/main/res "${res[@]}" -I "$framework" --extra-packages "$packages" -J target/r \
  -F target/resources.apk
# kotlinc 1.7 cannot read the newer Kotlin metadata in android-all: it compiles against a copy without it.
if [ ! -f target/android-all.jar ]; then
  cp "$2" target/android-all.jar
  zip -qd target/android-all.jar 'META-INF/*.kotlin_module'
fi
