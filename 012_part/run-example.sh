#!/usr/bin/env bash
# Runs one of 012's examples (Szafir_MakeTaskList, Szafir_MakeTaskList_NoWindow, Szafir_dokument)
# against a SoftHSM token made here (SOFTHSM2_CONF in a temp dir: token "example", PIN 1234, an
# RSA key with a self-signed certificate) and the stand-in time-stamp server on port 8318.
# Usage: 012_part/run-example.sh [MAIN]   (after mvn compile; the windowed ones under xvfb-run -a)
set -euo pipefail
root="$(cd "$(dirname "$0")/.." && pwd)"
main="${1:-Szafir_MakeTaskList_NoWindow}"
work="$(mktemp -d)"
export SOFTHSM2_CONF="$work/softhsm2.conf"
mkdir -p "$work/tokens"
echo "directories.tokendir = $work/tokens" > "$SOFTHSM2_CONF"
softhsm2-util --init-token --free --label example --pin 1234 --so-pin 4321 >/dev/null
openssl req -x509 -newkey rsa:2048 -nodes -subj "/CN=Example Signer" -days 30 \
    -keyout "$work/key.pem" -out "$work/cert.pem" 2>/dev/null
openssl pkcs8 -topk8 -nocrypt -in "$work/key.pem" -out "$work/key8.pem"
softhsm2-util --import "$work/key8.pem" --token example --label signer --id 01 --pin 1234 >/dev/null
if command -v pkcs11-tool >/dev/null; then
  openssl x509 -in "$work/cert.pem" -outform DER -out "$work/cert.der"
  pkcs11-tool --module /usr/lib/softhsm/libsofthsm2.so --token-label example --login --pin 1234 \
      --write-object "$work/cert.der" --type cert --id 01 --label signer >/dev/null
fi
(cd "$root" && mvn -q -B -o dependency:build-classpath -Dmdep.outputFile="$work/cp.txt" >/dev/null)
cp="$root/target/classes:$(cat "$work/cp.txt")"
java -cp "$cp" stubs.tsa.TimeStampServer 8318 & tsa=$!
trap 'kill $tsa 2>/dev/null; rm -rf "$work"' EXIT
cd "$work"
java -cp "$cp" "$main" "$root/012_part/src/main/resources/settings.xml" "$root/012_part/src/main/resources/makeTaskList.xml"
ls -l "$work"/*.xml 2>/dev/null || true
