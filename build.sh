#!/bin/sh
# Run by Maven in generate-sources: unpacks the AARs' classes and resources, makes R and the resource
# package with Debian's aapt, builds the native network client stand-in (stubs/netclient) with gcc,
# packs the controller plug-in stand-in, makes the stand-in servers' key and trust stores, and gives
# Robolectric its config.
set -e
T=target
FW=/usr/share/android-framework-res/framework-res.apk
mkdir -p $T/classes $T/aar $T/generated-sources/r $T/native $T/standin $T/test-classes/com/android/tools
RES="-S src/main/res"; PKGS=""
for a in $T/aars/*.aar; do
  n=$(basename $a .aar); rm -rf $T/aar/$n; mkdir -p $T/aar/$n; (cd $T/aar/$n && unzip -q -o ../../../$a)
  [ -f $T/aar/$n/classes.jar ] && (cd $T/classes && unzip -q -o ../aar/$n/classes.jar)
  if [ -d $T/aar/$n/res ] && [ -n "$(ls $T/aar/$n/res)" ]; then RES="$RES -S $T/aar/$n/res"; fi
  p=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' $T/aar/$n/AndroidManifest.xml); PKGS="$PKGS:$p"
done
aapt package -f -m --auto-add-overlay --extra-packages "${PKGS#:}" -M src/main/AndroidManifest.xml $RES -I $FW -J $T/generated-sources/r -F $T/resources.ap_
JH=$(dirname $(dirname $(readlink -f $(which javac))))
gcc -shared -fPIC -O2 -I$JH/include -I$JH/include/linux -o $T/native/libNetClient.so stubs/netclient/*.c -lpthread
aapt package -f -M stubs/plugin/AndroidManifest.xml -A stubs/plugin/assets -I $FW -F $T/standin/plugin.apk
if [ ! -f $T/standin.jks ]; then
  SAN=dns:localhost,ip:127.0.0.1
  for h in $(awk '!/^#/ && NF>1 {for(i=2;i<=NF;i++) print $i}' stubs/hosts); do SAN="$SAN,dns:$h"; done
  keytool -genkeypair -alias standin -keyalg RSA -keysize 2048 -validity 3650 -dname CN=standin -ext SAN=$SAN \
    -keystore $T/standin-key.jks -storepass standin -keypass standin
  keytool -exportcert -alias standin -keystore $T/standin-key.jks -storepass standin -file $T/standin.cer
  keytool -importcert -noprompt -alias standin -file $T/standin.cer -keystore $T/standin.jks -storepass standin
fi
printf "android_resource_apk=%s\nandroid_merged_manifest=%s\nandroid_custom_package=com.lorletec.gamepad.app\n" "$(pwd)/$T/resources.ap_" "$(pwd)/src/main/AndroidManifest.xml" > $T/test-classes/com/android/tools/test_config.properties
