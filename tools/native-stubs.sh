#!/bin/sh
# Builds the VPN engine stand-in (stubs/native) into the four native libraries VpnSdkImp loads, for this machine,
# into target/native, which the tests put on java.library.path. Usage: native-stubs.sh <basedir> <target> <java.home>
set -e
BASE="$1"; OUT="$2/native"; JH="$3"
mkdir -p "$OUT"
INC="-I$JH/include -I$JH/include/linux"
gcc -shared -fPIC $INC -o "$OUT/libvpnSdk.so" "$BASE/stubs/native/vpnSdk.c"
for lib in qesgsdk qcf_VPN skf_quantum_VPN; do
  gcc -shared -fPIC -o "$OUT/lib$lib.so" "$BASE/stubs/native/vpnPart.c"
done
