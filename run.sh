#!/usr/bin/env bash
# Builds and runs the project under Robolectric (its Android host here).
#   ./run.sh test     - builds and runs all tests
#   ./run.sh app      - starts the app's launcher activity, prints its rows, saves target/today.png
#   ./run.sh example  - runs the ad library's example against the stand-in ad server, saves target/mogo-example.png
# Each first sets up the host as an installer and a device would: Debian packages, the app's data
# folder, and hosts entries that point the ad library's server names at this machine.
set -euo pipefail
cd "$(dirname "$0")"

setup() {
	local pkgs="" p
	for p in maven openjdk-17-jdk-headless aapt android-framework-res iputils-ping fonts-dejavu-core; do
		dpkg -s "$p" >/dev/null 2>&1 || pkgs="$pkgs $p"
	done
	if [ -n "$pkgs" ]; then
		apt-get update -q
		DEBIAN_FRONTEND=noninteractive apt-get install -y -q $pkgs
	fi
	mkdir -p /data/data/brinovex.app.dicteasylearning2
	local h
	for h in cfg.adnet.example imp.adnet.example cus.adnet.example wap.casee.cn s2s.adwaken.cn api.suizong.com maps.google.com; do
		grep -qE "^127\.0\.0\.1([[:space:]]+[^[:space:]]+)*[[:space:]]+${h//./\\.}([[:space:]]|\$)" /etc/hosts || echo "127.0.0.1 $h" >> /etc/hosts
	done
}

setup
case "${1:-test}" in
	test) mvn -B test ;;
	app) mvn -B test -Dtest=TodayStart -Dsurefire.failIfNoSpecifiedTests=false ;;
	example) mvn -B test -Dtest=AdsMogoExampleStart -Dsurefire.failIfNoSpecifiedTests=false ;;
	*) echo "usage: $0 [test|app|example]" >&2; exit 2 ;;
esac
