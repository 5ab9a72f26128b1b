#!/usr/bin/env bash
# Runs Maven 3.9 (Tycho 4 needs it), fetching it from Maven Central on first use.
set -e
dir=$HOME/.m2/wrapper
if [ ! -x "$dir/apache-maven-3.9.16/bin/mvn" ]; then
  mkdir -p "$dir"
  (cd "$dir" && mvn -q dependency:copy -Dartifact=org.apache.maven:apache-maven:3.9.16:tar.gz:bin -DoutputDirectory="$dir")
  tar xzf "$dir/apache-maven-3.9.16-bin.tar.gz" -C "$dir"
fi
exec "$dir/apache-maven-3.9.16/bin/mvn" "$@"
