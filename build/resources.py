#!/usr/bin/env python3
"""Packs src/main/res with Debian's aapt under the ids that R.java holds, for Robolectric.

0. The manifest a game gets: the SDK's, with the example game's <application> entries (example/AndroidManifest.xml).
1. aapt lists what res/ defines; each of those names gets the id R.java gives it (values/public.xml).
2. aapt packs res/ and the manifest into target/resources.apk with those ids (package 0x7f).
3. The package id is rewritten 0x7f -> 0x74 in resources.arsc and in every compiled XML file.
4. target/test-classes/com/android/tools/test_config.properties hands the apk to Robolectric.
Usage: resources.py TARGET_DIR
"""
import os, re, shutil, struct, subprocess, sys, zipfile

ROOT = os.path.dirname(os.path.dirname(os.path.abspath(__file__)))
RES = os.path.join(ROOT, "src/main/res")
SDK_MANIFEST = os.path.join(ROOT, "src/main/AndroidManifest.xml")
GAME_MANIFEST = os.path.join(ROOT, "example/AndroidManifest.xml")
R_JAVA = os.path.join(ROOT, "src/main/java/com/zenvono/sdk/tencent/R.java")
FRAMEWORK = "/usr/share/android-framework-res/framework-res.apk"
PACKAGE = "com.zenvono.sdk.tencent"
OLD, NEW = 0x7f, 0x74
REF_TYPES = (0x01, 0x02, 0x07, 0x08)  # reference, attribute, dynamic reference, dynamic attribute


def merge_manifest(path):
    sdk = open(SDK_MANIFEST, encoding="utf-8").read()
    game = open(GAME_MANIFEST, encoding="utf-8").read()
    entries = re.search(r"<application[^>]*>(.*)</application>", game, re.S).group(1)
    with open(path, "w", encoding="utf-8") as f:
        f.write(sdk.replace("</application>", entries.strip() + "\n    </application>"))


def aapt(manifest, res_dir, apk, symbols=None):
    cmd = ["aapt", "package", "-f", "--no-crunch", "-M", manifest, "-S", res_dir, "-I", FRAMEWORK, "-F", apk]
    if symbols:
        cmd += ["-J", symbols, "--output-text-symbols", symbols]
    subprocess.run(cmd, check=True)


def r_java_ids():
    ids, kind = {}, None
    for line in open(R_JAVA, encoding="utf-8"):
        m = re.match(r"\s*public static final class (\w+)", line)
        if m:
            kind = m.group(1)
        m = re.match(r"\s*public static final int (\w+) = (-?\d+);", line)
        if m and kind != "styleable":
            ids[(kind, m.group(1))] = int(m.group(2)) & 0xffffffff
    return ids


def public_xml(symbols, ids):
    rows, missing = [], []
    for line in open(symbols):
        parts = line.split()
        if parts[0] != "int" or parts[1] == "styleable":
            continue
        kind, name = parts[1], parts[2]
        if (kind, name) not in ids:
            missing.append(kind + "/" + name)
            continue
        value = (OLD << 24) | (ids[(kind, name)] & 0xffffff)
        rows.append('    <public type="%s" name="%s" id="0x%08x" />' % (kind, name, value))
        if kind == "id":  # aapt wants ids that layouts declare defined in values too
            rows.append('    <item type="id" name="%s" />' % name)
    if missing:
        sys.exit("resources not in R.java: " + ", ".join(missing))
    return '<?xml version="1.0" encoding="utf-8"?>\n<resources>\n%s\n</resources>\n' % "\n".join(rows)


def fix_ref(buf, pos):
    value = struct.unpack_from("<I", buf, pos)[0]
    if value >> 24 == OLD:
        struct.pack_into("<I", buf, pos, (NEW << 24) | (value & 0xffffff))


def fix_value(buf, pos):
    if buf[pos + 3] in REF_TYPES:
        fix_ref(buf, pos + 4)


def fix_xml(buf):
    pos = struct.unpack_from("<H", buf, 2)[0]
    while pos < len(buf):
        kind, header, size = struct.unpack_from("<HHI", buf, pos)
        if kind == 0x0180:  # resource map
            for p in range(pos + header, pos + size, 4):
                fix_ref(buf, p)
        elif kind == 0x0102:  # start element
            ext = pos + header
            start, attr_size, count = struct.unpack_from("<HHH", buf, ext + 8)
            for i in range(count):
                fix_value(buf, ext + start + i * attr_size + 12)
        elif kind == 0x0104:  # CDATA
            fix_value(buf, pos + header + 4)
        pos += size


def fix_type(buf, pos, header):
    count, entries = struct.unpack_from("<II", buf, pos + 12)
    for i in range(count):
        offset = struct.unpack_from("<I", buf, pos + header + i * 4)[0]
        if offset == 0xffffffff:
            continue
        entry = pos + entries + offset
        size, flags = struct.unpack_from("<HH", buf, entry)
        if flags & 0x0001:  # complex entry: parent, then name/value pairs
            fix_ref(buf, entry + 8)
            for j in range(struct.unpack_from("<I", buf, entry + 12)[0]):
                item = entry + size + j * 12
                fix_ref(buf, item)
                fix_value(buf, item + 4)
        else:
            fix_value(buf, entry + size)


def fix_arsc(buf):
    pos = struct.unpack_from("<H", buf, 2)[0]
    while pos < len(buf):
        kind, header, size = struct.unpack_from("<HHI", buf, pos)
        if kind == 0x0200:  # package
            struct.pack_into("<I", buf, pos + 8, NEW)
            sub = pos + header
            while sub < pos + size:
                sub_kind, sub_header, sub_size = struct.unpack_from("<HHI", buf, sub)
                if sub_kind == 0x0201:
                    fix_type(buf, sub, sub_header)
                sub += sub_size
        pos += size


def main():
    target = os.path.abspath(sys.argv[1])
    work = os.path.join(target, "aapt")
    shutil.rmtree(work, ignore_errors=True)
    os.makedirs(work)
    manifest = os.path.join(target, "AndroidManifest.xml")
    merge_manifest(manifest)
    aapt(manifest, RES, os.path.join(work, "plain.apk"), work)
    merged = os.path.join(work, "res")
    shutil.copytree(RES, merged)
    os.makedirs(os.path.join(merged, "values"), exist_ok=True)
    with open(os.path.join(merged, "values/public.xml"), "w") as f:
        f.write(public_xml(os.path.join(work, "R.txt"), r_java_ids()))
    pinned = os.path.join(work, "pinned.apk")
    aapt(manifest, merged, pinned)
    apk = os.path.join(target, "resources.apk")
    with zipfile.ZipFile(pinned) as src, zipfile.ZipFile(apk, "w") as out:
        for info in src.infolist():
            data = bytearray(src.read(info))
            if info.filename == "resources.arsc":
                fix_arsc(data)
            elif info.filename.endswith(".xml") and data[:2] == b"\x03\x00":
                fix_xml(data)
            out.writestr(info, bytes(data))
    config = os.path.join(target, "test-classes/com/android/tools")
    os.makedirs(config, exist_ok=True)
    with open(os.path.join(config, "test_config.properties"), "w") as f:
        f.write("android_merged_manifest=%s\nandroid_resource_apk=%s\nandroid_custom_package=%s\n"
                % (manifest, apk, PACKAGE))


if __name__ == "__main__":
    main()
