#!/bin/bash
# Run by pom.xml: unpacks the AARs onto the class path and links the resources with Debian's aapt into
# com.prisarix.R, the libraries' R classes and target/resources.ap_, which Robolectric reads.
set -e
cd target
rm -rf lib r && mkdir -p lib r classes test-classes/com/android/tools
S= P=
for f in aar/*.aar; do
	d=lib/$(basename $f .aar)
	unzip -qo $f -d $d
	for j in $d/classes.jar $d/libs/*.jar; do [ -f $j ] && unzip -qo $j -d classes; done
	P=$P:$(grep -o 'package="[^"]*"' $d/AndroidManifest.xml | cut -d'"' -f2)
	[ -d $d/res ] && S="$S -S $d/res"
done
# What aapt 1 rejects in the AARs' resources
rm -rf lib/*/res/*-v3[0-9]*
find lib/*/res/values* -name '*.xml' | xargs sed -i -E 's#<id name="([^"]*)"\s*/>#<item type="id" name="\1"/>#g;
	s#(<attr name="android:[^"]*") format="[^"]*"#\1#g; s#<attr format="[^"]*" (name="android:)#<attr \1#g; s#<dimen name="([^"]*)">([0-9.]+%)</dimen>#<item type="dimen" format="fraction" name="\1">\2</item>#g'
find lib/*/res/layout* lib/*/res/xml* lib/*/res/menu* -name '*.xml' 2>/dev/null | xargs -r sed -i 's#"@id/#"@+id/#g'
aapt package -f -m --auto-add-overlay --non-constant-id -M ../src/main/AndroidManifest.xml -S ../src/main/res $S \
	-I /usr/share/android-framework-res/framework-res.apk -J r --extra-packages ${P#:} -F resources.ap_
javac -nowarn -d classes $(find r -name '*.java')
printf 'android_resource_apk=%s/resources.ap_\nandroid_merged_manifest=%s/../src/main/AndroidManifest.xml\n' $PWD $PWD \
	> test-classes/com/android/tools/test_config.properties
rm -r aar # copy-dependencies leaves old versions here
