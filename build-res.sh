#!/bin/bash
# Compiles src/main/res with the unpacked AARs' resources into target/resources.ap_ and R.java,
# and unpacks the AARs' classes.jar into target/classes.
set -e
T=target; mkdir -p $T/generated-sources/r $T/classes
args=(); pkgs=()
for a in $T/aars/*.aar; do mkdir -p "${a%.aar}"; unzip -qo "$a" -d "${a%.aar}"; done
for d in $T/aars/*/; do
  [ -f "$d/classes.jar" ] && (cd $T/classes && unzip -qo "../../$d/classes.jar" -x "META-INF/*" 2>/dev/null || true)
  # The old support libraries (graphview needs two of their classes) clash with androidx's resources.
  case "$d" in */support-*) continue;; esac
  if [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ]; then
    args+=(-S "$d/res"); pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)")
  fi
done
extra=$(IFS=:; echo "${pkgs[*]}")
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res "${args[@]}" \
  --extra-packages "$extra" -I /usr/share/android-framework-res/framework-res.apk \
  -J $T/generated-sources/r -F $T/resources.ap_
