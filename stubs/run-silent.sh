#!/usr/bin/env bash
# Runs the silent install against the stand-ins. Usage: stubs/run-silent.sh [WORKDIR]
# Copies stubs/image and stubs/ifs into WORKDIR, keeping the files already there (a new temporary
# folder when none is given; the run changes both), runs the installer from WORKDIR/image/Installer-DC/silent/run with the IBM i host
# in WORKDIR/ifs, prints where the log is and ends with the installer's exit status.
# Build first: mvn -B -q compile. Give WORKDIR a path without dots (the installer takes a path
# holding ".so" or ".savf" for a binary file).
set -u
top=$(cd "$(dirname "$0")/.." && pwd)
work=${1:-$(mktemp -d /tmp/dcinstXXXXXX)}
mkdir -p "$work"
work=$(cd "$work" && pwd)
cp -Rn "$top/stubs/image" "$top/stubs/ifs" "$work/"
mkdir -p "$work/ifs/tmp" "$work/ifs/QSYS.LIB/QGPL.LIB" "$work/image/Installer-DC/silent/run"
cd "$work/image/Installer-DC/silent/run"
java -cp "$top/target/classes" -Das400.ifs.root="$work/ifs" com.installshield.wizard.Wizard
status=$?
echo; echo "Log: $(ls -t "$work"/image/Installer-DC/iSerials_dc_v61_install_log_*.txt | head -1)"
exit $status
