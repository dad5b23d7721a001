#!/usr/bin/env bash
# Builds the app and runs Maven with the given arguments, e.g. `bash build.sh test`.
# Maven can't put the app's AAR libraries on a class path, so first this copies the libraries of
# the pom's `libraries` profile to target/libs, unpacks their classes into target/classes,
# packages the app's resources with theirs into target/resources.apk (read by Robolectric) and
# compiles each library's R class.
set -euo pipefail
cd "$(dirname "$0")"
dependency=org.apache.maven.plugins:maven-dependency-plugin:3.8.1
mvn -q -B -Plibraries $dependency:collect -DoutputFile=target/collected

# A flat POM that names each library once; many POMs say jar where the artifact is an AAR.
{
  echo '<project><modelVersion>4.0.0</modelVersion><groupId>l</groupId><artifactId>l</artifactId><version>1</version><dependencies>'
  grep -Eo '[^ ]+:(compile|runtime)$|[^ ]+:aar:[^ ]+:test$' target/collected | sort -t: -k1,2 -k4V |
    awk -F: '{ last[$1 ":" $2] = $0 } END { for (name in last) print last[name] }' |
    while IFS=: read -r group artifact type version scope; do
      grep -qs '<packaging>aar' "$HOME/.m2/repository/${group//.//}/$artifact/$version/$artifact-$version.pom" && type=aar
      echo "<dependency><groupId>$group</groupId><artifactId>$artifact</artifactId><version>$version</version><type>$type</type><exclusions><exclusion><groupId>*</groupId><artifactId>*</artifactId></exclusion></exclusions></dependency>"
    done
  echo '</dependencies></project>'
} > target/libraries.xml
mvn -q -B -f target/libraries.xml $dependency:copy-dependencies -DoutputDirectory=libs

cd target
for aar in libs/*.aar; do unzip -qo "$aar" -d "${aar%.aar}"; done
for jar in libs/*.jar libs/*/classes.jar; do unzip -qo "$jar" -d classes; done
# aapt v1 reads no <id name=.../> and knows no android:lStar (its framework-res is API 29).
sed -i -e 's/<id /<item type="id" /' -e '/android:lStar/d' libs/*/res/values*/*.xml
# The app's own R.java is committed, so aapt writes the app's R into a package that is not used.
rm -rf r && mkdir r
aapt package -f -m -M ../src/main/AndroidManifest.xml -S ../src/main/res $(printf ' -S %s' libs/*/res) \
  --auto-add-overlay -I /usr/share/android-framework-res/framework-res.apk -F resources.apk -J r \
  --custom-package unused --extra-packages "$(grep -ho 'package="[^"]*' libs/*/AndroidManifest.xml | cut -c10- | paste -sd:)"
javac -nowarn -d classes $(find r -name R.java ! -path r/unused/R.java)
cd ..
mvn -B -ntp "$@"
