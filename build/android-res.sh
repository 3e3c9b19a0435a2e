#!/bin/bash
# Unpacks the served AARs (classes into target/classes) and makes R with Debian's aapt.
set -e
cd "$(dirname "$0")/.."
mkdir -p target/aar target/classes target/generated-sources/r
RES=()
for aar in target/aars/*.aar; do
	name=$(basename "$aar" .aar)
	dir=target/aar/$name
	if [ ! -d "$dir" ]; then
		mkdir -p "$dir"
		unzip -q -o "$aar" -d "$dir"
		[ -f "$dir/classes.jar" ] && unzip -q -o "$dir/classes.jar" -d target/classes -x 'META-INF/*'
	fi
	if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then RES+=(-S "$dir/res"); fi
done
ASSETS=()
[ -d src/main/assets ] && ASSETS=(-A src/main/assets)
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res "${RES[@]}" "${ASSETS[@]}" \
	-I /usr/share/android-framework-res/framework-res.apk -J target/generated-sources/r -F target/resources.ap_ \
	--extra-packages android.support.v7.appcompat:android.support.design:android.support.compat:com.google.android.gms:com.nispok.snackbar:com.github.amlcurran.showcaseview
