#!/usr/bin/env bash
# Builds the resource package with Debian's aapt (target/resources.ap_, read by Robolectric) and the R
# the build compiles (target/aapt-r), then fails where that R gives a name another value than the
# committed src/main/java/com/misavan/xjwifi/R.java, whose values the code and public.xml keep.
set -euo pipefail
cd "$(dirname "$0")/.."
FW=/usr/share/android-framework-res/framework-res.apk
rm -rf target/aapt-r && mkdir -p target/aapt-r
assets=(); [ -d src/main/assets ] && assets=(-A src/main/assets)
# The cropper AAR's own resources (unpacked by the build's initialize phase); its classes read them
# through com.edmodo.cropper.R, which aapt writes beside ours and the build compiles.
aapt package -f -m -J target/aapt-r -M src/main/AndroidManifest.xml -S src/main/res -S target/aar/cropper/res \
    --auto-add-overlay --extra-packages com.edmodo.cropper "${assets[@]}" -I "$FW" -F target/resources.ap_
# The build compiles these two R files. The extra gen/ folder keeps the exclude of the committed R from
# matching aapt's.
rm -rf target/generated-sources/r && mkdir -p target/generated-sources/r/gen
cp -r target/aapt-r/com target/generated-sources/r/gen/
# "type name value" for every int field of an R file.
rvalues() {
    awk '/static final class/ { t = $5 } /static final int [A-Za-z0-9_]+ *= *0x/ {
        match($0, /int [A-Za-z0-9_]+/); n = substr($0, RSTART + 4, RLENGTH - 4);
        match($0, /0x[0-9a-fA-F]+/); print t, n, tolower(substr($0, RSTART, RLENGTH)) }' "$1" | sort
}
rvalues src/main/java/com/misavan/xjwifi/R.java > target/aapt-r/committed.txt
rvalues target/aapt-r/com/misavan/xjwifi/R.java > target/aapt-r/aapt.txt
bad=$(join -j1 <(awk '{print $1"."$2, $3}' target/aapt-r/committed.txt | sort) \
              <(awk '{print $1"."$2, $3}' target/aapt-r/aapt.txt | sort) | awk '$2 != $3')
if [ -n "$bad" ]; then
    echo "aapt's R gives these names other values than the committed R (name committed aapt):" >&2
    echo "$bad" >&2
    exit 1
fi
missing=$(join -v2 -j1 <(awk '{print $1"."$2}' target/aapt-r/committed.txt | sort) \
                       <(awk '{print $1"."$2}' target/aapt-r/aapt.txt | sort))
if [ -n "$missing" ]; then
    echo "resources the committed R lacks (add them to R.java with the value public.xml pins):" >&2
    echo "$missing" >&2
    exit 1
fi
