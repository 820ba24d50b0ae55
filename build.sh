#!/usr/bin/env bash
# One command from a clean checkout (Debian 12, x86_64 or arm64):
#   ./build.sh            installs missing Debian packages, then builds and runs the tests (mvn -B test)
#   ./build.sh run -Dsteps=link,DPAD_DOWN,DPAD_CENTER
#                         same build, then the start: the stand-in server and the app under
#                         Robolectric on a TV screen, playing the remote keys/steps given; after
#                         each step target/screenshots/NN.png and the screen's text (AppLauncher)
#   ./build.sh clean test other goals/phases: passed to Maven instead of "test"
# Options go to Maven too, e.g. ./build.sh -o   or   ./build.sh run -Dscreenshot.dir=out
set -euo pipefail
cd "$(dirname "$0")"

pkgs=()
command -v aapt >/dev/null 2>&1 || pkgs+=(aapt)
[ -f /usr/share/android-framework-res/framework-res.apk ] || pkgs+=(android-framework-res)
[ -f /usr/share/fonts/truetype/dejavu/DejaVuSans-Bold.ttf ] || pkgs+=(fonts-dejavu-core)
command -v unzip >/dev/null 2>&1 || pkgs+=(unzip)
command -v mvn >/dev/null 2>&1 || pkgs+=(maven)
command -v javac >/dev/null 2>&1 || pkgs+=(openjdk-17-jdk-headless)
if [ ${#pkgs[@]} -gt 0 ]; then
  sudo=""
  [ "$(id -u)" -eq 0 ] || sudo=sudo
  echo "build.sh: installing ${pkgs[*]}"
  $sudo apt-get update -qq
  DEBIAN_FRONTEND=noninteractive $sudo apt-get install -y -qq --no-install-recommends "${pkgs[@]}"
fi

if [ "${1:-}" = run ]; then
  shift
  exec mvn -B -Prun test "$@"
fi
for arg in "$@"; do
  case $arg in -*) ;; *) exec mvn -B "$@" ;; esac   # goals given: use them as they are
done
exec mvn -B test "$@"
