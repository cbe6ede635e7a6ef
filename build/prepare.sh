#!/usr/bin/env bash
# Build steps Maven has no plugin for: unpack the AARs onto the class path, compile the
# resources with Debian's aapt into target/resources.ap_ and R, and (test) make the
# stand-in servers' key and hosts file.
set -euo pipefail
cd "$(dirname "$0")/.."
T=target
HOSTS="service.example account.example core.example service.exampledev.example vast.example
 dl.catalog.example media.example catalog.example app.example dl.app.example streamapp.example
 shop.example player.example"

unpack() { # $1: folder of .aar files, $2: classes folder
  local a d
  mkdir -p "$2"
  for a in "$1"/*.aar; do
    [ -e "$a" ] || continue
    d="${a%.aar}"
    if [ ! -d "$d" ]; then
      mkdir -p "$d" && unzip -qo "$a" -d "$d"
      [ -f "$d/classes.jar" ] && unzip -qo "$d/classes.jar" -d "$2" -x 'META-INF/*'
      for j in "$d"/libs/*.jar; do [ -e "$j" ] && unzip -qo "$j" -d "$2" -x 'META-INF/*'; done
    fi
  done
  return 0
}

if [ "$1" = main ]; then
  unpack $T/aar/main $T/classes
  # app res first; a library before its own dependencies
  order="com.google.android.material.material androidx.appcompat.appcompat androidx.appcompat.appcompat-resources
   com.google.android.exoplayer.exoplayer-ui androidx.media.media com.github.clans.fab com.pnikosis.materialish-progress
   io.github.inflationx.calligraphy3 io.github.inflationx.viewpump com.github.bumptech.glide.glide
   com.google.android.gms.play-services-base com.google.android.gms.play-services-basement com.google.firebase.firebase-messaging
   androidx.fragment.fragment androidx.recyclerview.recyclerview androidx.viewpager2.viewpager2
   androidx.coordinatorlayout.coordinatorlayout androidx.drawerlayout.drawerlayout androidx.swiperefreshlayout.swiperefreshlayout
   androidx.transition.transition androidx.cardview.cardview androidx.core.core"
  args=(-S src/main/res) ; pkgs="com.welmenex:com.wang.avi:com.veinhorn.scrollgalleryview:ir.yrajabi:com.roughike.bottombar"
  for n in $order $(ls $T/aar/main | grep -v '\.aar$'); do
    d=$T/aar/main/$n
    case " ${seen:-} " in *" $n "*) continue;; esac; seen="${seen:-} $n"
    [ -d "$d/res" ] && args+=(-S "$d/res")
    if [ -s "$d/R.txt" ]; then
      p=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)
      pkgs="$pkgs:$p"
    fi
  done
  mkdir -p $T/generated-sources/r
  aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml "${args[@]}" \
    $( [ -d src/main/assets ] && echo "-A src/main/assets") -I "$2" --extra-packages "$pkgs" -J $T/generated-sources/r -F $T/resources.ap_
else
  unpack $T/aar/test $T/test-classes
  pw="$2"
  if [ ! -f $T/stand-in.p12 ]; then
    san="dns:localhost,ip:127.0.0.1"; for h in $HOSTS; do san="$san,dns:$h"; done
    keytool -genkeypair -alias stand-in -keyalg RSA -keysize 2048 -validity 3650 -dname CN=stand-in \
      -ext "SAN=$san" -keystore $T/stand-in.p12 -storetype PKCS12 -storepass "$pw" -keypass "$pw" >/dev/null 2>&1
  fi
  printf '127.0.0.1 localhost %s\n%s %s\n' "$(hostname)" "${3:-127.0.0.1}" "$(echo $HOSTS)" > $T/hosts
fi
