#!/usr/bin/env bash
# Called by Maven (generate-sources): makes R and the resource package with Debian's aapt, the Binder Java
# with Debian's aidl, Robolectric's test_config.properties, and unpacks the classes of the .aar dependencies.
set -e
repo=$1
fw=/usr/share/android-framework-res/framework-res.apk
mkdir -p target/generated-sources/r target/generated-sources/aidl target/generated-test-resources/com/android/tools target/classes target/aar
aapt package -f -m --auto-add-overlay -J target/generated-sources/r -M src/main/AndroidManifest.xml -S src/main/res \
  --extra-packages com.qihoo360.accounts.ui:com.qihoo360.accounts.ui.base:com.qihoo360.accounts.sso \
  -I $fw -F target/resources.ap_
printf 'android_merged_manifest=%s\nandroid_resource_apk=%s\nandroid_custom_package=com.qihoo.pumpkinapp\n' \
  "$PWD/src/main/AndroidManifest.xml" "$PWD/target/resources.ap_" > target/generated-test-resources/com/android/tools/test_config.properties
if [ -d src/main/aidl ]; then
  printf 'parcelable android.os.Bundle;\n' > target/framework.aidl
  find src/main/aidl -name 'I*.aidl' | while read -r f; do aidl -ptarget/framework.aidl -Isrc/main/aidl -otarget/generated-sources/aidl "$f"; done
fi
unpack() { mkdir -p target/aar/$1 && unzip -qo "$2" classes.jar -d target/aar/$1; }
unpack monitor "$repo/androidx/test/monitor/1.8.0/monitor-1.8.0.aar"
for a in androidx/core/core/1.9.0/core-1.9.0 com/android/volley/volley/1.2.1/volley-1.2.1; do
  n=$(basename $a); unpack $n "$repo/$a.aar"; unzip -qo target/aar/$n/classes.jar -d target/classes
done
