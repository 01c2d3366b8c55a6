#!/bin/sh
# Unpacks each AAR given into target/aar/N, then has aapt make R (app and libraries) and target/app.ap_.
set -e
out=target
rm -rf "$out/aar" "$out/r"
mkdir -p "$out/aar" "$out/r"
res="-S src/main/res"
pkgs=""
n=0
for aar in "$@"; do
    n=$((n + 1))
    dir="$out/aar/$n"
    mkdir -p "$dir"
    (cd "$dir" && jar xf "$aar")
    [ -d "$dir/res" ] && res="$res -S $dir/res"
    pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)
    [ -n "$pkg" ] && pkgs="$pkgs${pkgs:+:}$pkg"
done
aapt package -f -m -J "$out/r" -M src/main/AndroidManifest.xml $res --auto-add-overlay \
    --extra-packages "$pkgs" -I /usr/share/android-framework-res/framework-res.apk -F "$out/app.ap_"
