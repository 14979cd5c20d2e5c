#!/usr/bin/env bash
# Unzips each AAR that copy-dependencies left in target/aars: its res/ stays in target/aar/<name>/res
# for aapt, its classes.jar goes into target/classes. support-compat's res is left out, since aapt
# refuses it beside androidx.core's (the same font attributes defined twice).
set -euo pipefail
cd "$(dirname "$0")/target"
rm -rf aar && mkdir -p aar classes
for f in aars/*.aar; do
    name=$(basename "$f" .aar)
    unzip -qo "$f" -d "aar/$name"
    [ -f "aar/$name/classes.jar" ] && unzip -qo "aar/$name/classes.jar" -d classes
    case "$name" in com.android.support.support-compat-*) rm -rf "aar/$name/res" ;; esac
done
