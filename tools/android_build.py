#!/usr/bin/env python3
"""The Android steps that Maven lacks, run in generate-sources.

Usage: android_build.py TARGET_DIR

1. Unzips each AAR's classes.jar and libs/*.jar (copied by maven-dependency-plugin into
   TARGET/aars/main and TARGET/aars/test) into TARGET/classes, test-only ones into
   TARGET/test-classes, since Maven puts no AAR on a class path.
2. Compiles R.java with javac into TARGET/classes.
3. Links src/main/res and every AAR's res/ with Debian's aapt into TARGET/android/resources.ap_
   (ids of R.java kept through a generated public.xml, the build fails where they drift), writes
   one R class per library package with the linked ids, and points Robolectric at the table and
   a test copy of the manifest (TARGET/test-classes/com/android/tools/test_config.properties).
   The assets it links are src/main/assets with rhwp/rhwp.js, made from the npm package hwp.js
   (fetched once with npm pack into TARGET/npm), in TARGET/assets.
"""
import hashlib, io, os, re, shutil, subprocess, sys, tarfile, zipfile

ROOT = os.path.dirname(os.path.dirname(os.path.abspath(__file__)))
SRC = os.path.join(ROOT, "src", "main", "java")
APP = os.path.join(SRC, "kr", "renravan", "ipdisk")
RES = os.path.join(ROOT, "src", "main", "res")
MANIFEST = os.path.join(ROOT, "src", "main", "AndroidManifest.xml")
ASSETS = os.path.join(ROOT, "src", "main", "assets")
PACKAGE = "kr.renravan.ipdisk"
FRAMEWORK = "/usr/share/android-framework-res/framework-res.apk"
# Platform attributes newer than the API 29 framework Debian's aapt links against: dropped from
# aapt's copies; a styleable index that names one still gets its place in the generated R.
NEWER_ATTRS = {"lStar": 0x01010647}
NEWER_MANIFEST_ATTRS = ("dataExtractionRules",)
# The HWP renderer that viewer.html loads as rhwp/rhwp.js: the npm package's build/cjs.js inside
# this wrapper.
HWP_JS = "hwp.js@0.0.3"
RHWP_HEAD = """/*
 * Stand-in for the rhwp renderer (rhwp.js with rhwp_bg.wasm), which no served package provides.
 * It is hwp.js 0.0.3 from the npm registry (package "hwp.js", https://github.com/hahnlee/hwp.js),
 * a JavaScript HWP 5.0 parser and page viewer with cfb and pako built in:
 *
 *   Copyright Han Lee <hanlee.dev@gmail.com> and other contributors
 *   Licensed under the Apache License, Version 2.0 (http://www.apache.org/licenses/LICENSE-2.0).
 *
 * Its build/cjs.js follows unchanged (bar its source-map line), wrapped to get the CommonJS exports
 * and require it expects (require('fs') serves file names under Node only), and exposed as
 * window.HWP = { Viewer, parse }. It has no WebAssembly part: no rhwp_bg.wasm ships with it.
 * Made by tools/android_build.py from the package that npm pack hwp.js@0.0.3 fetches.
 */
(function (global) {
var exports = {};
var module = { exports: exports };
function require() { return {}; }
"""
RHWP_TAIL = """global.HWP = exports;
})(typeof window !== 'undefined' ? window : this);
"""
# createComposeRule() starts this activity; ui-test-manifest's AAR declares it in a Gradle build.
TEST_ACTIVITY = ('<activity android:name="androidx.activity.ComponentActivity" android:exported="true"'
                 ' android:theme="@android:style/Theme.Material.Light.NoActionBar" />')


def unzip_jar(data, out):
    with zipfile.ZipFile(io.BytesIO(data)) as jar:
        for entry in jar.namelist():
            if not entry.endswith("/") and entry != "META-INF/MANIFEST.MF":
                jar.extract(entry, out)


def aar_jobs(target):
    """(AAR, the class folder it goes to): main AARs, then the test-only ones."""
    main = os.path.join(target, "aars", "main")
    test = os.path.join(target, "aars", "test")
    main_names = set(os.listdir(main)) if os.path.isdir(main) else set()
    jobs = [(os.path.join(main, n), os.path.join(target, "classes")) for n in sorted(main_names)]
    if os.path.isdir(test):
        jobs += [(os.path.join(test, n), os.path.join(target, "test-classes"))
                 for n in sorted(os.listdir(test)) if n not in main_names]
    return jobs


def unpack_aars(target):
    for aar, out in aar_jobs(target):
        stamp = os.path.join(target, "aars", os.path.basename(aar) + ".done")
        if os.path.exists(stamp) and os.path.exists(out):
            continue
        with zipfile.ZipFile(aar) as z:
            for entry in z.namelist():
                if entry == "classes.jar" or (entry.startswith("libs/") and entry.endswith(".jar")):
                    unzip_jar(z.read(entry), out)
        open(stamp, "w").close()


def compile_r(target):
    classes = os.path.join(target, "classes")
    os.makedirs(classes, exist_ok=True)
    subprocess.run(["javac", "-nowarn", "--release", "17", "-d", classes,
                    os.path.join(APP, "R.java")], check=True)


def field(name):
    return name.replace(".", "_").replace(":", "_")


def read_r_java():
    """{(type, field): id} of the committed R.java."""
    src = open(os.path.join(APP, "R.java"), encoding="utf-8").read()
    ids = {}
    for kind, body in re.findall(r"class (\w+) \{(.*?)private \1\(\)", src, re.S):
        for name, value in re.findall(r"int (\w+) = (-?\d+);", body):
            ids[(kind, name)] = int(value) & 0xFFFFFFFF
    return ids


def app_resources():
    """{(type, field): resource name} that src/main/res defines."""
    found = {}
    for folder in sorted(os.listdir(RES)):
        kind = folder.split("-")[0]
        for name in sorted(os.listdir(os.path.join(RES, folder))):
            path = os.path.join(RES, folder, name)
            if kind == "values":
                text = open(path, encoding="utf-8").read()
                for tag, type_attr, res in re.findall(r'<(\w+)((?:\s+type="\w+")?)\s+name="([^"]+)"', text):
                    t = re.search(r'"(\w+)"', type_attr).group(1) if type_attr else tag
                    if t not in ("declare-styleable", "attr", "resources", "public"):
                        found[(t.replace("string-array", "array"), field(res))] = res
            else:
                res = name.split(".")[0]
                found[(kind, field(res))] = res
    return found


def read_symbols(text):
    """An R.txt: ({(type, field): id}, {styleable: {member field: attribute id}}). The index
    lines follow their array, and a member's attribute is the array's entry at its index."""
    ids, styleables, array, current = {}, {}, [], None
    for line in text.splitlines():
        parts = line.split(None, 3)
        if len(parts) < 4:
            continue
        if parts[0] == "int[]":
            current = parts[2]
            array = [int(v, 16) for v in re.findall(r"0x[0-9a-fA-F]+", parts[3])]
            styleables[current] = {}
        elif parts[1] == "styleable":
            pos = int(parts[3])
            styleables[current][parts[2]] = array[pos] if pos < len(array) else 0
        else:
            ids[(parts[1], parts[2])] = int(parts[3], 16)
    return ids, styleables


def fix_library_values(text):
    # aapt (API 29) knows no <id name=..> tag nor the API 31 attribute android:lStar.
    text = re.sub(r'<id name="([^"]+)"\s*/>', r'<item type="id" name="\1"/>', text)
    for attr in NEWER_ATTRS:
        text = re.sub(r'<attr name="android:%s"\s*/>' % attr, "", text)
    return text


def hwp_js_package(target):
    """The npm package of the HWP renderer, packed once into TARGET/npm."""
    npm = os.path.join(target, "npm")
    tgz = os.path.join(npm, HWP_JS.replace("@", "-") + ".tgz")
    if not os.path.exists(tgz):
        os.makedirs(npm, exist_ok=True)
        subprocess.run(["npm", "pack", "--loglevel=error", HWP_JS], cwd=npm, check=True,
                       stdout=subprocess.DEVNULL)
    return tgz


def build_assets(target, tgz):
    """TARGET/assets: src/main/assets and rhwp/rhwp.js, the package's build/cjs.js wrapped."""
    out = os.path.join(target, "assets")
    shutil.rmtree(out, ignore_errors=True)
    shutil.copytree(ASSETS, out)
    with tarfile.open(tgz) as tar:
        code = tar.extractfile("package/build/cjs.js").read().decode("utf-8")
    code = re.sub(r"^//# sourceMappingURL=.*\n?", "", code, flags=re.M)
    with open(os.path.join(out, "rhwp", "rhwp.js"), "w", encoding="utf-8") as f:
        f.write(RHWP_HEAD + code + RHWP_TAIL)
    return out


def stamp_of(target, jobs):
    h = hashlib.sha256()
    paths = [os.path.abspath(__file__), MANIFEST, os.path.join(APP, "R.java"), hwp_js_package(target)]
    for folder, _, files in list(os.walk(RES)) + list(os.walk(ASSETS)):
        paths += [os.path.join(folder, f) for f in files]
    for path in sorted(paths) + [aar for aar, _ in jobs]:
        st = os.stat(path)
        h.update(("%s %d %d\n" % (path, st.st_size, st.st_mtime_ns)).encode())
    return h.hexdigest()


def library_r_class(package, symbols, styleables, ids, linked):
    """Java source of PACKAGE.R: the library's R.txt symbols with the ids of the linked table."""
    kinds = {}
    for kind, name in symbols:
        kinds.setdefault(kind, []).append(name)
    if styleables:
        kinds["styleable"] = []
    out = ["package %s;" % package, "", "public final class R {", "    private R() {}"]
    for kind in sorted(kinds):
        out.append("    public static final class %s {" % kind)
        for name in sorted(kinds[kind]):
            if (kind, name) in ids:
                out.append("        public static final int %s = 0x%08x;" % (name, ids[(kind, name)]))
        for name in sorted(styleables) if kind == "styleable" else ():
            attrs = {}
            for member in styleables[name]:
                attr = member[len(name) + len("_android_"):]
                if member in linked.get(name, {}):
                    attrs[member] = linked[name][member]
                elif member.startswith(name + "_android_") and attr in NEWER_ATTRS:
                    attrs[member] = NEWER_ATTRS[attr]
            # aapt orders a styleable's attributes by id; the indices follow that order.
            order = sorted(attrs, key=lambda m: attrs[m])
            out.append("        public static final int[] %s = { %s };"
                       % (name, ", ".join("0x%08x" % attrs[m] for m in order)))
            for pos, member in enumerate(order):
                out.append("        public static final int %s = %d;" % (member, pos))
        out.append("    }")
    out.append("}")
    return "\n".join(out) + "\n"


def check_used_names():
    """Names of the app's R that the code uses and src/main/res lacks (R.java may hold them)."""
    used = set()
    for folder, _, files in os.walk(SRC):
        for f in files:
            if f.endswith(".kt"):
                code = open(os.path.join(folder, f), encoding="utf-8").read()
                used |= set(re.findall(r"(?:(?<![\w.])|\bkr\.renravan\.ipdisk\.)R\.(\w+)\.(\w+)", code))
    missing = sorted("R.%s.%s" % key for key in used - set(app_resources()))
    if missing:
        print("warning: names the code uses that src/main/res lacks: " + " ".join(missing))


def link_resources(target):
    jobs = aar_jobs(target)
    out = os.path.join(target, "android")
    config = os.path.join(target, "test-classes", "com", "android", "tools", "test_config.properties")
    stamp_file = os.path.join(out, "stamp")
    stamp = stamp_of(target, jobs)
    if (os.path.exists(config) and os.path.exists(stamp_file)
            and open(stamp_file).read() == stamp):
        return
    shutil.rmtree(out, ignore_errors=True)

    # App resources, with the ids of R.java fixed by a public.xml.
    committed = read_r_java()
    defined = app_resources()
    unknown = sorted("R.%s.%s" % key for key in defined if key not in committed)
    if unknown:
        sys.exit("resources that R.java lacks: " + " ".join(unknown))
    app_res = os.path.join(out, "res", "app")
    shutil.copytree(RES, app_res)
    with open(os.path.join(app_res, "values", "public.xml"), "w", encoding="utf-8") as f:
        f.write("<resources>\n")
        for (kind, name), res in sorted(defined.items()):
            f.write('    <public type="%s" name="%s" id="0x%08x" />\n' % (kind, res, committed[(kind, name)]))
        f.write("</resources>\n")

    # Library resources, linked after the app's, and the symbols each library's R class needs.
    libraries = []
    res_dirs = [app_res]
    for aar, classes in jobs:
        base = os.path.basename(aar)[:-len(".aar")]
        with zipfile.ZipFile(aar) as z:
            names = z.namelist()
            manifest = z.read("AndroidManifest.xml").decode("utf-8")
            package = re.search(r'package="([^"]+)"', manifest).group(1)
            symbols, styleables = read_symbols(z.read("R.txt").decode("utf-8")) if "R.txt" in names else ({}, {})
            files = [n for n in names if n.startswith("res/") and not n.endswith("/")]
            if files:
                lib_res = os.path.join(out, "res", base)
                for name in files:
                    path = os.path.join(lib_res, name[len("res/"):])
                    os.makedirs(os.path.dirname(path), exist_ok=True)
                    data = z.read(name)
                    if name.startswith("res/values") and name.endswith(".xml"):
                        data = fix_library_values(data.decode("utf-8")).encode("utf-8")
                    with open(path, "wb") as f:
                        f.write(data)
                res_dirs.append(lib_res)
        if symbols or styleables:
            libraries.append((package, symbols, styleables, classes))

    # Manifests: the app's with its placeholder filled (aapt's copy without newer attributes), and
    # the one Robolectric reads, with the activity Compose UI tests launch. Robolectric's package
    # manager takes the activities from the manifest inside the linked table, so aapt's copy has it too.
    text = open(MANIFEST, encoding="utf-8").read().replace("${packageName}", PACKAGE)
    aapt_text = text.replace("</application>", "    " + TEST_ACTIVITY + "\n    </application>")
    for attr in NEWER_MANIFEST_ATTRS:
        aapt_text = re.sub(r'\s+android:%s="[^"]*"' % attr, "", aapt_text)
    aapt_manifest = os.path.join(out, "aapt", "AndroidManifest.xml")  # aapt wants this file name
    test_manifest = os.path.join(out, "AndroidManifest-test.xml")
    os.makedirs(os.path.dirname(aapt_manifest))
    with open(aapt_manifest, "w", encoding="utf-8") as f:
        f.write(aapt_text)
    with open(test_manifest, "w", encoding="utf-8") as f:
        f.write(text.replace("</application>", "    " + TEST_ACTIVITY + "\n    </application>"))

    apk = os.path.join(out, "resources.ap_")
    cmd = ["aapt", "package", "-f", "--auto-add-overlay", "-M", aapt_manifest, "-I", FRAMEWORK,
           "-F", apk, "-A", build_assets(target, hwp_js_package(target)),
           "-J", os.path.join(out, "aapt"), "--output-text-symbols", out]
    for d in res_dirs:
        cmd += ["-S", d]
    if subprocess.run(cmd, stdout=subprocess.DEVNULL).returncode:
        sys.exit("aapt could not link the resources")
    ids, linked = read_symbols(open(os.path.join(out, "R.txt"), encoding="utf-8").read())

    # The committed R.java and the linked table must agree.
    drift = sorted("R.%s.%s: R.java 0x%08x, aapt 0x%08x" % (k[0], k[1], committed[k], ids.get(k, 0))
                   for k in defined if ids.get(k) != committed[k])
    if drift:
        sys.exit("R.java and the linked resources disagree:\n  " + "\n  ".join(drift))

    # One R class per library package, main ones into classes, test-only ones into test-classes.
    by_package = {}
    for package, symbols, styleables, classes in libraries:
        entry = by_package.setdefault(package, [set(), {}, classes])
        entry[0].update(symbols)
        entry[1].update(styleables)
        if os.path.basename(classes) == "classes":
            entry[2] = classes
    sources = {}
    for package, (symbols, styleables, classes) in sorted(by_package.items()):
        if package == PACKAGE:
            continue
        path = os.path.join(out, "r", os.path.basename(classes), *package.split("."), "R.java")
        os.makedirs(os.path.dirname(path), exist_ok=True)
        with open(path, "w", encoding="utf-8") as f:
            f.write(library_r_class(package, symbols, styleables, ids, linked))
        sources.setdefault(classes, []).append(path)
    for classes, paths in sources.items():
        os.makedirs(classes, exist_ok=True)
        subprocess.run(["javac", "-nowarn", "--release", "17", "-d", classes] + paths, check=True)

    os.makedirs(os.path.dirname(config), exist_ok=True)
    with open(config, "w", encoding="utf-8") as f:
        f.write("android_resource_apk=%s\nandroid_custom_package=%s\nandroid_merged_manifest=%s\n"
                % (apk, PACKAGE, test_manifest))
    with open(stamp_file, "w") as f:
        f.write(stamp)


def main():
    target = sys.argv[1]
    unpack_aars(target)
    compile_r(target)
    link_resources(target)
    check_used_names()


if __name__ == "__main__":
    main()
