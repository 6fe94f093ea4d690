#!/bin/bash
# Starts the app in Robolectric, its host here, on its first launch, against the stubs/ stand-in
# for the IP and click services, and prints what each window shows. Then stops the stand-in.
set -euo pipefail
cd "$(dirname "$0")"
PORT=${PORT:-8089}
java stubs/ClickStub.java "$PORT" & STUB=$!
trap 'kill $STUB' EXIT
mvn -B -q test-compile dependency:build-classpath -Dmdep.outputFile=target/classpath.txt
until (exec 3<>/dev/tcp/127.0.0.1/"$PORT") 2>/dev/null; do sleep 0.2; done
java -cp "target/test-classes:target/classes:$(cat target/classpath.txt)" -Drobolectric.usePreinstrumentedJars=false \
    -Dip.service.url="http://127.0.0.1:$PORT/" -Dclick.service.url="http://127.0.0.1:$PORT/" \
    com.mivazo.dynamictabs.AppLauncher
