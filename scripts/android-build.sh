#!/usr/bin/env bash
# Android build steps that Maven has no plugin for. Called by maven-antrun-plugin (pom.xml).
#
#   android-build.sh explode <dir with *.aar> <out dir> <classes dir>
#       unzips every AAR into <out dir>/<aar file name without .aar>/
#       (plexus-archiver, behind maven-dependency-plugin's unpack goals, has no 'aar' unarchiver).
#       The AARs' classes are later unzipped into <classes dir> by the pom; when the set of AARs
#       differs from the previous build (a version changed), <classes dir> is wiped first so no
#       stale library classes stay there (javac then recompiles the module).
#
#   android-build.sh aapt <app manifest> <app res dir> <app assets dir> <exploded AAR dir> <framework-res.apk> <R.java out dir> <resource apk out>
#       runs Debian's aapt over the app's res and assets and the res of every AAR:
#        - R.java for the app package and for every library package whose R.txt lists symbols
#          (--extra-packages), because library code reads its own <package>.R fields at run time
#          (AARs ship no R classes);
#        - a binary resource package (resources.arsc + compiled XML + binary manifest + assets/)
#          that Robolectric loads in binary resources mode (AssetManager reads assets from it).
#       <app assets dir> may be missing (no -A then). None of the AARs used so far ships assets.
#       aapt's Manifest.java for the app is dropped: the app's sources hold that class.
#
# Needs: apt-get install -y aapt android-framework-res unzip
set -euo pipefail
export LC_ALL=C   # stable glob order

need() { command -v "$1" >/dev/null 2>&1 || { echo "$1 not found: apt-get install -y $2" >&2; exit 1; }; }
manifest_package() { sed -n 's/.*[[:space:]]package="\([^"]*\)".*/\1/p' "$1" | head -n1; }

explode() {
  local src=$1 out=$2 classes=$3 f d name set
  need unzip unzip
  mkdir -p "$out"
  shopt -s nullglob
  set=$(for f in "$src"/*.aar; do basename "$f"; done)
  if [ -f "$out/.aar-set" ] && [ "$set" != "$(cat "$out/.aar-set")" ]; then
    echo "set of AARs changed: wiping $classes"
    rm -rf "$classes"
  fi
  # drop AARs that are no longer dependencies
  for d in "$out"/*/; do
    name=$(basename "$d")
    [ -f "$src/$name.aar" ] || rm -rf "$d"
  done
  for f in "$src"/*.aar; do
    d="$out/$(basename "$f" .aar)"
    if [ -f "$d/.exploded" ] && cmp -s "$f" "$d/.exploded"; then continue; fi
    rm -rf "$d"
    unzip -q -o "$f" -d "$d"
    cp "$f" "$d/.exploded"
  done
  # rewritten only when it changed: its time stamp tells the aapt step whether to run
  if [ ! -f "$out/.aar-set" ] || [ "$set" != "$(cat "$out/.aar-set")" ]; then
    printf '%s' "$set" > "$out/.aar-set"
  fi
}

run_aapt() {
  local manifest=$1 res=$2 assets=$3 aars=$4 framework=$5 gen=$6 apk=$7 dir pkg app_pkg
  local inputs=("$manifest" "$res" "$aars/.aar-set" "$framework")
  [ -d "$assets" ] && inputs+=("$assets")
  need aapt aapt
  [ -f "$framework" ] || { echo "$framework not found: apt-get install -y android-framework-res" >&2; exit 1; }
  if [ -f "$apk" ] && [ -d "$gen" ] &&
     [ -z "$(find "${inputs[@]}" -newer "$apk" -print -quit)" ]; then
    echo "aapt: $apk and R.java are up to date"
    return 0
  fi
  app_pkg=$(manifest_package "$manifest")
  local args=(package -f -m --auto-add-overlay -M "$manifest" -I "$framework" -J "$gen" -F "$apk" -S "$res")
  [ -d "$assets" ] && args+=(-A "$assets")
  local extra=()
  shopt -s nullglob
  # the app's res comes first and wins on duplicates; then the AARs in name order
  for dir in "$aars"/*/; do
    dir=${dir%/}
    local has_res=false needs_r=false
    if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
      args+=(-S "$dir/res")
      has_res=true
    fi
    # a library needs an R class when its R.txt lists symbols (its own or its dependencies'
    # resources); AARs without R.txt (old format) need one when they carry resources
    if [ -f "$dir/R.txt" ]; then
      [ -s "$dir/R.txt" ] && needs_r=true
    else
      needs_r=$has_res
    fi
    if [ "$needs_r" = true ] && [ -f "$dir/AndroidManifest.xml" ]; then
      pkg=$(manifest_package "$dir/AndroidManifest.xml")
      if [ -n "$pkg" ] && [ "$pkg" != "$app_pkg" ]; then extra+=("$pkg"); fi
    fi
  done
  if [ ${#extra[@]} -gt 0 ]; then
    args+=(--extra-packages "$(printf '%s\n' "${extra[@]}" | sort -u | paste -sd: -)")
  fi
  rm -rf "$gen"
  mkdir -p "$gen" "$(dirname "$apk")"
  echo "aapt ${args[*]}"
  aapt "${args[@]}"
  # the app's sources hold their own Manifest (permission names): drop aapt's copy of it
  rm -f "$gen/${app_pkg//.//}/Manifest.java"
}

cmd=${1:-}; shift || true
case "$cmd" in
  explode) explode "$@" ;;
  aapt) run_aapt "$@" ;;
  *) echo "usage: $0 explode|aapt ..." >&2; exit 2 ;;
esac
