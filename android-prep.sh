#!/usr/bin/env bash
# Android step of the plain-Maven build, run by exec-maven-plugin:
#   prep       (initialize): unpack AARs (classes -> target/classes, test-only AARs -> target/test-classes),
#              Debian aapt over src/main/res + every AAR's res -> R.java (app + library packages) + resource apk,
#              javac the R classes, write com/android/tools/test_config.properties for Robolectric,
#              stage kapt's input (src/main/java minus the checked-in Room *_Impl.java files)
#   after-kapt (generate-resources): delete Room's regenerated copies of those checked-in files
set -euo pipefail
MODE=${1:?prep|after-kapt}; BASE=${2:?basedir}; T=${3:?target dir}; IMPLS=${4:-}

if [ "$MODE" = after-kapt ]; then
  for f in ${IMPLS//,/ }; do rm -f "$T/generated-sources/kapt/compile/$f"; done
  exit 0
fi

FW=/usr/share/android-framework-res/framework-res.apk   # Android 10 / API 29
MANIFEST=$BASE/src/main/AndroidManifest.xml
if ! command -v aapt >/dev/null || [ ! -f "$FW" ]; then
  [ "$(id -u)" = 0 ] || { echo "android-prep: run 'apt-get install aapt android-framework-res'" >&2; exit 1; }
  (apt-get update -qq && DEBIAN_FRONTEND=noninteractive apt-get install -y -qq aapt android-framework-res) >&2
fi

# kapt input: its mojo also compiles every Java source it sees, so Room's regenerated X_Impl.java
# would clash ("duplicate class") with a checked-in one -> give kapt a copy without them
rm -rf "$T/kapt-src"; cp -r "$BASE/src/main/java" "$T/kapt-src"
for f in ${IMPLS//,/ }; do rm -f "$T/kapt-src/$f"; done

# Debian's aapt is aapt v1: rewrite aapt2-only syntax found in newer AARs / app res
aapt1_compat() { # $1 = res dir
  find "$1" -path '*/values*' -name '*.xml' -print0 | xargs -0 -r sed -i -E \
    -e 's#<id name="([^"]*)"[[:space:]]*/>#<item type="id" name="\1"/>#g' \
    -e 's#<attr name="android:lStar"[[:space:]]*/>#<attr name="android_lStar" format="float"/>#g' \
    -e 's#<attr format="[^"]*" name="(android:[^"]*)"#<attr name="\1"#g' \
    -e 's#<attr name="(android:[^"]*)" format="[^"]*"#<attr name="\1"#g' \
    -e 's#<dimen name="([^"]*)">([-0-9.]+%p?)</dimen>#<item name="\1" type="dimen" format="fraction">\2</item>#g'
  # forward references: "@id/x" before x is declared with @+id
  find "$1" -name '*.xml' ! -path '*/values*' -print0 | xargs -0 -r sed -i -e 's#"@id/#"@+id/#g'
}

SELF=$(md5sum < "$0")   # re-unpack AARs when this script changes
split() { tr ':' '\n' < "$1" | grep -v '^$' || true; }
mkdir -p "$T/aars" "$T/classes" "$T/test-classes" "$T/robolectric"

unpack() { # $1 = .aar, $2 = classes dir; echoes the unpacked dir
  local d="$T/aars/$(basename "$1" .aar)"
  if [ "$(cat "$d/.done" 2>/dev/null)" != "$SELF" ] || [ "$1" -nt "$d/.done" ]; then
    rm -rf "$d"; mkdir -p "$d"; unzip -qo "$1" -d "$d"
    for j in "$d"/classes.jar "$d"/libs/*.jar; do
      if [ -f "$j" ]; then unzip -qo "$j" -d "$2"; fi
    done
    rm -rf "$2/META-INF/MANIFEST.MF" "$2/module-info.class" "$2/META-INF/versions"
    if [ -d "$d/res" ]; then
      # framework-res.apk is API 29: drop -v30+ qualifier dirs (they use newer @android: resources)
      find "$d/res" -maxdepth 1 -type d -regextype posix-extended -regex '.*-v(3[0-9]|[4-9][0-9])' -exec rm -rf {} +
      aapt1_compat "$d/res"
    fi
    # an R class is needed only for libraries whose classes reference their own <package>.R
    local pkg; pkg=$(grep -o 'package="[^"]*"' "$d/AndroidManifest.xml" | head -1 | cut -d'"' -f2)
    if [ -f "$d/classes.jar" ] && [ "$(unzip -p "$d/classes.jar" | grep -acF "${pkg//.//}/R\$")" != 0 ]; then
      echo "$pkg" > "$d/.rpkg"
    fi
    echo "$SELF" > "$d/.done"
  fi
  echo "$d"
}

RES=(); PKGS=()
while read -r aar; do
  d=$(unpack "$aar" "$T/classes")
  if [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ]; then RES+=(-S "$d/res"); fi
  if [ -f "$d/.rpkg" ]; then PKGS+=("$(cat "$d/.rpkg")"); fi
done < <(split "$T/aars-main.txt")
# test-only AARs (androidx.test:monitor, espresso-idling-resource via Robolectric): classes only
comm -13 <(split "$T/aars-main.txt" | sort) <(split "$T/aars-test.txt" | sort) | while read -r aar; do
  unpack "$aar" "$T/test-classes" >/dev/null
done

APP_PKG=$(grep -o 'package="[^"]*"' "$MANIFEST" | head -1 | cut -d'"' -f2)
EXTRA=$(printf '%s\n' "${PKGS[@]}" com.renbevex.client com.renbevex.app | grep -vx "$APP_PKG" | sort -u | paste -sd:)
RESDIR="$T/res-staged"
ASSETS=(); [ -d "$BASE/src/main/assets" ] && ASSETS=(-A "$BASE/src/main/assets")

# skip aapt + javac when nothing changed since the last run
STAMP=$( { cat "$T/aars-main.txt"; echo "$SELF"; find "$BASE/src/main/res" "$MANIFEST" "${ASSETS[@]:1}" -type f -printf '%P %T@ %s\n' | sort; } | md5sum)
if [ -f "$T/robolectric/resources.ap_" ] && [ -f "$T/classes/${APP_PKG//.//}/R.class" ] \
   && [ "$(cat "$T/.res-stamp" 2>/dev/null)" = "$STAMP" ]; then
  echo "android-prep: resources up to date"
else
  # aapt v1 has no 'navigation' resource type: stage res, move navigation/*.xml to xml/,
  # rewrite @navigation/ -> @xml/, then add an R.navigation alias class to the app's R
  rm -rf "$RESDIR"; cp -r "$BASE/src/main/res" "$RESDIR"
  NAVS=()
  if [ -d "$RESDIR/navigation" ]; then
    mkdir -p "$RESDIR/xml"
    for f in "$RESDIR"/navigation/*.xml; do
      n=$(basename "$f" .xml); NAVS+=("$n")
      [ -e "$RESDIR/xml/$n.xml" ] && { echo "android-prep: res/xml/$n.xml clashes with res/navigation/$n.xml" >&2; exit 1; }
      mv "$f" "$RESDIR/xml/"
    done
    rmdir "$RESDIR/navigation"
    grep -rl '@navigation/' "$RESDIR" | xargs -r sed -i 's#@navigation/#@xml/#g'
  fi
  aapt1_compat "$RESDIR"

  rm -rf "$T/generated-sources/r"; mkdir -p "$T/generated-sources/r"
  aapt package -f -m --auto-add-overlay --no-version-vectors \
    --min-sdk-version 21 --target-sdk-version 29 \
    -M "$MANIFEST" -S "$RESDIR" "${RES[@]}" "${ASSETS[@]}" \
    -I "$FW" --extra-packages "$EXTRA" \
    -J "$T/generated-sources/r" -F "$T/robolectric/resources.ap_"

  if [ ${#NAVS[@]} -gt 0 ]; then
    R="$T/generated-sources/r/${APP_PKG//.//}/R.java"
    sed -i '$ d' "$R"   # drop the closing brace of class R, append the alias class
    {
      echo "    public static final class navigation {"
      for n in "${NAVS[@]}"; do
        v=$(sed -n '/public static final class xml {/,/}/p' "$R" | grep -o " $n=0x[0-9a-f]*" | cut -d= -f2)
        echo "        public static final int $n=$v;"
      done
      echo "    }"
      echo "}"
    } >> "$R"
  fi
  find "$T/generated-sources/r" -name '*.java' > "$T/r-files.txt"
  javac -nowarn -encoding UTF-8 --release 8 -d "$T/classes" @"$T/r-files.txt"
  echo "$STAMP" > "$T/.res-stamp"
  echo "android-prep: aapt: ${#PKGS[@]} R packages, $(( ${#RES[@]} / 2 )) AAR res dirs"
fi

mkdir -p "$T/test-classes/com/android/tools"
cat > "$T/test-classes/com/android/tools/test_config.properties" <<EOF
android_merged_manifest=$MANIFEST
android_resource_apk=$T/robolectric/resources.ap_
android_custom_package=$APP_PKG
EOF
