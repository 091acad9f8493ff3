#!/usr/bin/env bash
# Writes src/main/res/values/public.xml (and the ids.xml entries it needs) so that every resource
# under src/main/res keeps the value the committed R.java gives it. Run it after adding resources.
set -euo pipefail
cd "$(dirname "$0")/.."
FW=/usr/share/android-framework-res/framework-res.apk
tmp=$(mktemp -d); trap 'rm -rf "$tmp"' EXIT
res=src/main/res; mkdir -p $res/values
rm -f $res/values/public.xml $res/values/ids.xml
[ -d target/aar/cropper/res ] || mvn -q -B initialize
aapt package -f -m -J "$tmp" -M src/main/AndroidManifest.xml -S $res -S target/aar/cropper/res --auto-add-overlay -I "$FW"
fields() { awk '/static final class/ { t = $5 } /static final int [A-Za-z0-9_]+ *= *0x/ {
    match($0, /int [A-Za-z0-9_]+/); n = substr($0, RSTART + 4, RLENGTH - 4);
    match($0, /0x[0-9a-fA-F]+/); print t, n, substr($0, RSTART, RLENGTH) }' "$1"; }
fields src/main/java/com/misavan/xjwifi/R.java | grep -v '^styleable ' | sort > "$tmp/committed"
fields "$tmp/com/misavan/xjwifi/R.java" | grep -v '^styleable ' | awk '{print $1, $2}' | sort > "$tmp/defined"
join -v1 <(awk '{print $1"."$2}' "$tmp/defined") <(awk '{print $1"."$2}' "$tmp/committed") > "$tmp/new" || true
if [ -s "$tmp/new" ]; then echo "not in the committed R (add them there first):" >&2; cat "$tmp/new" >&2; exit 1; fi
{ echo '<?xml version="1.0" encoding="utf-8"?>'; echo '<resources>'
  # R spells a style "A.B" as A_B; public.xml needs the name as the style XML gives it.
  { grep -rhoE '<style name="[^"]+"' $res/values* 2>/dev/null || true; } | sed 's/.*name="//; s/"$//' > "$tmp/styles"
  awk 'FILENAME == ARGV[1] { k = $1; gsub(/\./, "_", k); s[k] = $1; next }
       FILENAME == ARGV[2] { d[$1" "$2] = 1; next }
       ($1" "$2) in d { n = ($1 == "style" && ($2 in s)) ? s[$2] : $2
                        printf "    <public type=\"%s\" name=\"%s\" id=\"%s\" />\n", $1, n, $3 }' \
      "$tmp/styles" "$tmp/defined" "$tmp/committed"
  echo '</resources>'; } > $res/values/public.xml
{ echo '<?xml version="1.0" encoding="utf-8"?>'; echo '<resources>'
  awk '$1 == "id" { printf "    <item type=\"id\" name=\"%s\" />\n", $2 }' "$tmp/defined"
  echo '</resources>'; } > $res/values/ids.xml
