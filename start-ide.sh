#!/usr/bin/env bash
# Starts the IDE workbench with this plug-in on the workspace target/ide/workspace, with the
# stand-in samples server (stubs/SamplesServer.java) serving FOLDER on port 80 and samples.example
# pointed at this machine. The server stops when the IDE exits.
# Usage: ./start-ide.sh FOLDER   (on a machine with no display: xvfb-run -a ./start-ide.sh FOLDER)
set -e
[ -d "$1" ] || { echo "usage: $0 FOLDER" >&2; exit 2; }
folder=$(cd "$1" && pwd)
cd "$(dirname "$0")"
ide=$PWD/target/ide
ls target/com.adobe.cside.html.importer.samples-*.jar >/dev/null 2>&1 || ./mvnw -B -q verify -DskipTests
if [ ! -d "$ide/plugins" ]; then
  ./mvnw -B -q dependency:copy-dependencies dependency:copy -DincludeScope=runtime \
    -Dartifact=org.osgi:org.osgi.util.function:1.2.0 -DoutputDirectory="$ide/plugins"
  find .m2 -name '*-wrapped.jar' -exec cp {} "$ide/plugins" \;
  # The launcher looks for the framework as plugins/org.eclipse.osgi_VERSION.jar.
  for jar in "$ide"/plugins/org.eclipse.osgi-[0-9]*.jar; do mv "$jar" "${jar/osgi-/osgi_}"; done
  for jar in "$HOME"/.m2/repository/org/apache/xmlgraphics/batik-css/1.19/bnd-*/batik-css-1.19.jar; do
    unzip -p "$jar" META-INF/MANIFEST.MF | grep -q '^Bundle-Version: 1.19.0' && cp "$jar" "$ide/plugins/org.apache.batik.css-1.19.0.jar"
  done
fi
cp target/com.adobe.cside.html.importer.samples-*.jar "$ide/plugins/"

bundles=
for jar in "$ide"/plugins/*.jar; do
  name=$(unzip -p "$jar" META-INF/MANIFEST.MF | tr -d '\r' | sed ':a;N;$!ba;s/\n //g' | sed -n 's/^Bundle-SymbolicName: *\([^;]*\).*/\1/p')
  case "$name" in
    ""|org.eclipse.osgi) continue ;;
    org.eclipse.equinox.common|org.apache.felix.scr|org.eclipse.equinox.event) start=@2:start ;;
    org.eclipse.core.runtime) start=@start ;;
    *) start= ;;
  esac
  bundles="$bundles${bundles:+,}reference:file:$(basename "$jar")$start"
done
mkdir -p "$ide/configuration"
printf 'osgi.bundles=%s\nosgi.bundles.defaultStartLevel=4\neclipse.application=org.eclipse.ui.ide.workbench\n' "$bundles" > "$ide/configuration/config.ini"
echo "127.0.0.1 samples.example localhost $(hostname)" > "$ide/hosts"

java stubs/SamplesServer.java "$folder" 80 &
server=$!
trap 'kill $server' EXIT
java -Djdk.net.hosts.file="$ide/hosts" -jar "$ide"/plugins/org.eclipse.equinox.launcher-*.jar -clean \
  -configuration "$ide/configuration" -data "$ide/workspace" -consoleLog
