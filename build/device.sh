#!/usr/bin/env bash
# Runs the command it is given (the start command's JVM, see exec-maven-plugin in pom.xml) on a device of
# its own (needs root: unshare, mount, chroot):
# - a network namespace with only the loopback, which also holds the Wi-Fi router's fixed addresses
#   (192.168.255.1, 172.16.0.1), so nothing leaves this machine and the fixed ports don't clash;
# - a mount namespace whose /sdcard and /tmp are fresh tmpfs: the device's storage and its temporary
#   files, private to the run and gone with it (the project folder stays where it is, also under /tmp).
#   The host has no /sdcard to mount it on, so the command runs in a root of its own (a tmpfs holding
#   /sdcard, /tmp and bind mounts of everything else in /).
set -euo pipefail
exec unshare -n -m bash -c '
	set -euo pipefail
	mount --make-rprivate /
	ip link set lo up
	ip addr add 192.168.255.1/32 dev lo
	ip addr add 172.16.0.1/32 dev lo
	root=$(mktemp -d)
	trap "umount -l \"$root\"; rmdir \"$root\"" EXIT
	mount -t tmpfs device "$root"
	for entry in /*; do
		if [ -L "$entry" ]; then
			cp -P "$entry" "$root$entry"
		elif [ -d "$entry" ]; then
			mkdir "$root$entry"
			mount --rbind "$entry" "$root$entry"
		fi
	done
	mkdir "$root/sdcard"
	mount -t tmpfs sdcard "$root/sdcard"
	mount -t tmpfs tmp "$root/tmp"
	mkdir -p "$root$PWD"
	mount --bind "$PWD" "$root$PWD"
	chroot "$root" bash -c "cd \"\$0\" && exec \"\$@\"" "$PWD" "$@"
' device "$@"
