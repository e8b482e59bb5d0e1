#!/usr/bin/env python3
"""The Android steps that Maven lacks, run in generate-sources.

Usage: android_build.py TARGET_DIR "EXCLUDED SOURCES"

1. Unzips each AAR's classes.jar and libs/*.jar (copied by maven-dependency-plugin into
   TARGET/aars/main and TARGET/aars/test) into TARGET/classes, test-only ones into
   TARGET/test-classes, since Maven puts no AAR on a class path.
2. Lays TARGET/sources: links to every Kotlin source under src/main/java but the excluded ones
   (paths below src/main/java/kr/renravan/ipdisk), for kotlinc.
3. Compiles R.java with javac into TARGET/classes.
"""
import io, os, shutil, subprocess, sys, zipfile

ROOT = os.path.dirname(os.path.dirname(os.path.abspath(__file__)))
SRC = os.path.join(ROOT, "src", "main", "java")
APP = os.path.join(SRC, "kr", "renravan", "ipdisk")


def unzip_jar(data, out):
    with zipfile.ZipFile(io.BytesIO(data)) as jar:
        for entry in jar.namelist():
            if not entry.endswith("/") and entry != "META-INF/MANIFEST.MF":
                jar.extract(entry, out)


def unpack_aars(target):
    main = os.path.join(target, "aars", "main")
    test = os.path.join(target, "aars", "test")
    main_names = set(os.listdir(main)) if os.path.isdir(main) else set()
    jobs = [(os.path.join(main, n), os.path.join(target, "classes")) for n in sorted(main_names)]
    if os.path.isdir(test):
        jobs += [(os.path.join(test, n), os.path.join(target, "test-classes"))
                 for n in sorted(os.listdir(test)) if n not in main_names]
    for aar, out in jobs:
        stamp = os.path.join(target, "aars", os.path.basename(aar) + ".done")
        if os.path.exists(stamp) and os.path.exists(out):
            continue
        with zipfile.ZipFile(aar) as z:
            for entry in z.namelist():
                if entry == "classes.jar" or (entry.startswith("libs/") and entry.endswith(".jar")):
                    unzip_jar(z.read(entry), out)
        open(stamp, "w").close()


def lay_sources(target, excludes):
    out = os.path.join(target, "sources")
    shutil.rmtree(out, ignore_errors=True)
    missing = set(excludes)
    for folder, _, files in os.walk(SRC):
        for name in files:
            path = os.path.join(folder, name)
            rel = os.path.relpath(path, APP)
            if not name.endswith(".kt") or rel in excludes:
                missing.discard(rel)
                continue
            link = os.path.join(out, os.path.relpath(path, SRC))
            os.makedirs(os.path.dirname(link), exist_ok=True)
            os.symlink(path, link)
    if missing:
        sys.exit("excluded sources that do not exist: " + " ".join(sorted(missing)))


def compile_r(target):
    classes = os.path.join(target, "classes")
    os.makedirs(classes, exist_ok=True)
    subprocess.run(["javac", "-nowarn", "--release", "17", "-d", classes,
                    os.path.join(APP, "R.java")], check=True)


def main():
    target = sys.argv[1]
    excludes = set(sys.argv[2].split()) if len(sys.argv) > 2 else set()
    unpack_aars(target)
    lay_sources(target, excludes)
    compile_r(target)


if __name__ == "__main__":
    main()
