#!/usr/bin/env bash
# Recomputes the one exclude list in pom.xml: compiles src/main/java + stubs/java against the main class
# path, leaves out every file with an error, and repeats until the rest compiles. Files that stay out
# on purpose (other-version copies, the other R) are kept in build/excludes-fixed.txt.
set -euo pipefail
cd "$(dirname "$0")/.."
mvn -q -B initialize dependency:build-classpath -Dmdep.outputFile=target/cp.txt -Dmdep.includeScope=compile >/dev/null
cp=$(cat target/cp.txt):$(ls target/aar/*/classes.jar | paste -sd:)
bash build/aapt.sh
work=$(mktemp -d); trap 'rm -rf "$work"' EXIT
find src/main/java -name '*.java' | sed 's|^src/main/java/||' | sort > "$work/all"
grep -v '^#' build/excludes-fixed.txt | sed '/^$/d' | sort > "$work/out"
while :; do
    comm -23 "$work/all" "$work/out" | sed 's|^|src/main/java/|' > "$work/srcs"
    [ ! -d stubs/java ] || find stubs/java -name "*.java" >> "$work/srcs"
    find target/generated-sources/r -name "*.java" >> "$work/srcs"
    if javac -nowarn -encoding UTF-8 -proc:none -Xmaxerrs 100000 -d "$work/cls" -cp "$cp" @"$work/srcs" > "$work/log" 2>&1; then break; fi
    grep -oE '^src/main/java/[^:]+\.java' "$work/log" | sed 's|^src/main/java/||' | sort -u > "$work/bad"
    if [ ! -s "$work/bad" ]; then cat "$work/log" >&2; exit 1; fi
    sort -u "$work/out" "$work/bad" -o "$work/out"
done
list=$(sed 's|.*|            <exclude>&</exclude>|' "$work/out")
awk -v list="$list" '/<!--EXCLUDES-->/ { print; print list; skip = 1; next }
    skip && /<\/excludes>/ { skip = 0 } !skip' pom.xml > "$work/pom" && cp "$work/pom" pom.xml
echo "$(wc -l < "$work/out") files excluded"
