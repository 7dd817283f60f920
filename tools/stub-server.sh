#!/bin/bash
# Builds, runs or waits for the stand-in server of stubs/server (the app's backend, AudD, Google
# Suggest, the YouTube Data API and Google's token endpoint), which runs in a process of its own.
#   build <password>: compiles it, makes the key store for the Google hosts and the hosts file
#   run <password>:   starts it (Maven keeps it running for the length of the build)
#   wait:             returns once it answers
set -e
s=target/stub-server
case "$1" in
build)
  mkdir -p $s/classes
  javac -nowarn -cp $s/json.jar -d $s/classes $(find stubs/server/src -name '*.java')
  [ -f $s/keystore.p12 ] || keytool -genkeypair -alias stub -keyalg RSA -keysize 2048 -validity 3650 \
    -storetype PKCS12 -keystore $s/keystore.p12 -storepass "$2" -dname CN=www.googleapis.com \
    -ext SAN=dns:www.googleapis.com,dns:suggestqueries.google.com,dns:localhost 2>/dev/null
  echo "127.0.0.1 localhost www.googleapis.com suggestqueries.google.com" > $s/hosts ;;
run)
  exec java -cp $s/classes:$s/json.jar -Dstub.keystore=$s/keystore.p12 -Dstub.keystore.password="$2" server.StubServer ;;
wait)
  for i in $(seq 100); do
    (echo > /dev/tcp/127.0.0.1/8000) 2>/dev/null && exit 0
    sleep 0.2
  done
  echo "stub server did not start"; exit 1 ;;
esac
