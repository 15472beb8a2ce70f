#!/bin/sh
# Stand-in back end: makes the self-signed certificate of the local stand-in server (stubs/server)
# and a trust store that holds only that certificate. Run by the build/CI before tests; needs only
# the JDK's keytool. Output (not committed): stubs/server/certs/server.p12 (key, alias backend)
# and stubs/server/certs/truststore.p12 (trust), both PKCS12 with password "changeit".
# The certificate's names are every host name in stubs/server/hosts.
set -eu
here=$(cd "$(dirname "$0")" && pwd)
out=${1:-$here/certs}
pass=changeit
keytool=keytool
[ -n "${JAVA_HOME:-}" ] && [ -x "$JAVA_HOME/bin/keytool" ] && keytool=$JAVA_HOME/bin/keytool
mkdir -p "$out"
rm -f "$out/server.p12" "$out/truststore.p12" "$out/server.crt"
san=$(awk '!/^#/ && NF >= 2 { for (i = 2; i <= NF; i++) printf ",DNS:%s", $i }' "$here/hosts")
san="IP:127.0.0.1$san"
"$keytool" -genkeypair -noprompt -alias backend -keyalg RSA -keysize 2048 -validity 3650 \
    -dname "CN=backend.test, OU=Stand-in, O=Local test" -ext "SAN=$san" -ext "BC=ca:true" \
    -storetype PKCS12 -keystore "$out/server.p12" -storepass "$pass" -keypass "$pass"
"$keytool" -exportcert -rfc -alias backend -keystore "$out/server.p12" -storepass "$pass" -file "$out/server.crt"
"$keytool" -importcert -noprompt -alias backend -file "$out/server.crt" \
    -storetype PKCS12 -keystore "$out/truststore.p12" -storepass "$pass"
echo "made $out/server.p12 and $out/truststore.p12"
