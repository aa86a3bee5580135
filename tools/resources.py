#!/usr/bin/env python3
"""The project's resource build, run by the pom at initialize.

- Unpacks each AAR's classes.jar and libs/*.jar into target/classes (the compile classpath), the
  tests' AARs into target/test-classes.
- Merges the AARs' res/ with src/main/res (the project's resources win; declare-styleables take the
  union of their attrs) into target/res-merged, in the form Debian's aapt2 accepts.
- Supplies the framework names newer than framework-res.apk (API 29) in a small package="android"
  APK, at their real ids from android-all's android.R.
- Links everything into target/android-resources.apk, checks the ids it holds (pinned by
  src/main/res/values/public.xml) against the committed R classes, and writes one lean R class per
  library package (target/generated-sources/r) from the AAR's own R.txt.
- Writes com/android/tools/test_config.properties for Robolectric.
"""
import argparse, hashlib, os, re, shutil, subprocess, sys, zipfile
import xml.etree.ElementTree as ET

AAPT2 = '/usr/lib/android-sdk/build-tools/debian/aapt2'
FRAMEWORK = '/usr/share/android-framework-res/framework-res.apk'
ROOT = os.path.dirname(os.path.dirname(os.path.abspath(__file__)))
RES = os.path.join(ROOT, 'src/main/res')
MANIFEST = os.path.join(ROOT, 'src/main/AndroidManifest.xml')
COMMITTED_R = ['org/jallavex/dynamic/R.java', 'org/jallavex/dynamic/tailor/R.java', 'org/jallavex/peaky/R.java']
ANDROID_NS = '{http://schemas.android.com/apk/res/android}'
# Locales kept from the libraries' translations: the app's own languages.
LOCALES = {'en', 'fa'}

for prefix, uri in (('android', ANDROID_NS[1:-1]), ('app', 'http://schemas.android.com/apk/res-auto'),
                    ('tools', 'http://schemas.android.com/tools'),
                    ('xliff', 'urn:oasis:names:tc:xliff:document:1.2')):
    ET.register_namespace(prefix, uri)


def run(*cmd):
    p = subprocess.run(cmd, capture_output=True, text=True)
    if p.returncode:
        sys.exit('%s failed:\n%s%s' % (' '.join(cmd[:3]), p.stdout, p.stderr))
    return p.stdout


def kept_dir(name):
    parts = name.split('-')
    lang = parts[1] if len(parts) > 1 else ''
    if lang.startswith('b+'):
        lang = lang[2:].split('+')[0]
    return not re.fullmatch(r'[a-z]{2,3}', lang) or lang in LOCALES or lang == 'car'


def unpack_classes(aars, classes):
    os.makedirs(classes, exist_ok=True)
    for aar in aars:
        with zipfile.ZipFile(aar) as z:
            for jar in [n for n in z.namelist() if n == 'classes.jar' or re.fullmatch(r'libs/[^/]+\.jar', n)]:
                with zipfile.ZipFile(z.open(jar)) as j:
                    for e in j.infolist():
                        n = e.filename
                        if e.is_dir() or n.endswith('module-info.class') or re.match(r'META-INF/(MANIFEST\.MF|.*\.(SF|RSA|DSA))$', n):
                            continue
                        target = os.path.join(classes, n)
                        os.makedirs(os.path.dirname(target), exist_ok=True)
                        with open(target, 'wb') as f:
                            f.write(j.read(e))


class Merger:
    """Merges res/ trees; the first tree to give a resource keeps it (the project's goes first)."""

    def __init__(self):
        self.files = {}    # (dir, name) -> (path, data)
        self.values = {}   # dir -> {(type, name): element}
        self.macros = {}

    def add_tree(self, entries):
        """entries: (relative path under res/, bytes)."""
        for rel, data in entries:
            d, f = rel.split('/')[0], rel.split('/')[-1]
            if not kept_dir(d):
                continue
            if d == 'values' or d.startswith('values-'):
                self.add_values(d, data)
            else:
                self.files.setdefault((d, f.split('.')[0]), (rel, data))

    def add_values(self, d, data):
        items = self.values.setdefault(d, {})
        for el in ET.fromstring(data):
            if not isinstance(el.tag, str) or el.tag in ('eat-comment', 'java-symbol', 'skip', 'overlayable'):
                continue
            name = el.get('name')
            if el.tag == 'public':
                name = el.get('type') + '/' + name
            if el.tag == 'macro':
                self.macros.setdefault(name, (el.text or '').strip())
                continue
            kind = el.get('type') if el.tag == 'item' else el.tag
            kind = 'array' if kind in ('string-array', 'integer-array') else kind
            key = (kind, name)
            if key not in items:
                items[key] = el
            elif el.tag == 'declare-styleable':
                have = {a.get('name') for a in items[key]}
                items[key].extend(a for a in el if a.get('name') not in have)

    def write(self, out):
        shutil.rmtree(out, ignore_errors=True)
        for rel, data in self.files.values():
            path = os.path.join(out, rel)
            os.makedirs(os.path.dirname(path), exist_ok=True)
            if rel.endswith('.xml'):
                data = self.fix_xml(data)
            with open(path, 'wb') as f:
                f.write(data)
        top_attrs = {n for (k, n) in self.values.get('values', {}) if k == 'attr'}
        for d, items in self.values.items():
            root = ET.Element('resources')
            for (kind, name), el in items.items():
                if kind == 'declare-styleable':
                    for a in el:  # aapt2 takes an attr's format once: where it is also defined on its own
                        if a.get('name') in top_attrs and a.get('format') and not list(a):
                            del a.attrib['format']
                root.append(el)
            os.makedirs(os.path.join(out, d), exist_ok=True)
            data = self.fix_xml(ET.tostring(root, encoding='utf-8'))
            with open(os.path.join(out, d, 'values.xml'), 'wb') as f:
                f.write(b'<?xml version="1.0" encoding="utf-8"?>\n' + data)

    def fix_xml(self, data):
        # <macro>s are newer than this aapt2: put each value where @macro/x is used
        return re.sub(rb'@macro/([\w.]+)', lambda m: self.macros[m.group(1).decode()].encode(), data)


def aar_entries(aar):
    with zipfile.ZipFile(aar) as z:
        return [(n[4:], z.read(n)) for n in z.namelist() if n.startswith('res/') and not n.endswith('/')]


def dir_entries(root):
    out = []
    for base, _, files in os.walk(root):
        for f in sorted(files):
            p = os.path.join(base, f)
            with open(p, 'rb') as fh:
                out.append((os.path.relpath(p, root).replace(os.sep, '/'), fh.read()))
    return out


def framework_extra(merged, android_all, work):
    """Builds the package="android" APK holding the framework names that framework-res.apk lacks."""
    known = set(re.findall(r'spec resource 0x\w+ android:(\w+/\w+):', run('aapt', 'dump', 'resources', FRAMEWORK)))
    used = set()
    for base, _, files in os.walk(merged):
        for f in files:
            if not f.endswith('.xml'):
                continue
            text = open(os.path.join(base, f), encoding='utf-8').read()
            used |= {'attr/' + n for n in re.findall(r'\bandroid:(\w+)=', text)}
            used |= {'attr/' + n for n in re.findall(r'name="android:(\w+)"', text)}
            used |= {'attr/' + n for n in re.findall(r'\?android:(?:attr/)?(\w+)', text)}
            used |= {t + '/' + n for t, n in re.findall(r'@android:(\w+)/(\w+)', text)}
    missing = sorted(used - known)
    if not missing:
        return None
    ids = {}
    for t in sorted({m.split('/')[0] for m in missing}):
        out = run('javap', '-constants', '-cp', android_all, 'android.R$' + t)
        ids.update({t + '/' + n: int(v) for n, v in re.findall(r'static final int (\w+) = (-?\d+);', out)})
    res = os.path.join(work, 'framework-extra')
    shutil.rmtree(res, ignore_errors=True)
    os.makedirs(os.path.join(res, 'res/values'))
    lines = []
    for m in missing:
        t, n = m.split('/')
        if m not in ids:
            continue  # not a framework name at all; aapt2 reports it if it matters
        if t == 'attr':
            lines.append('<attr name="%s" format="reference|color|boolean|integer|float|dimension|fraction|string"/>' % n)
        elif t == 'color':
            lines.append('<color name="%s">#ff808080</color>' % n)
        elif t == 'dimen':
            lines.append('<dimen name="%s">0dp</dimen>' % n)
        else:
            lines.append('<item type="%s" name="%s">@null</item>' % (t, n))
        lines.append('<public type="%s" name="%s" id="0x%08x"/>' % (t, n, ids[m] & 0xffffffff))
    with open(os.path.join(res, 'res/values/values.xml'), 'w') as f:
        f.write('<resources>\n%s\n</resources>\n' % '\n'.join(lines))
    with open(os.path.join(res, 'AndroidManifest.xml'), 'w') as f:
        f.write('<manifest xmlns:android="http://schemas.android.com/apk/res/android" package="android"/>\n')
    run(AAPT2, 'compile', '--dir', os.path.join(res, 'res'), '-o', os.path.join(res, 'compiled.zip'))
    apk = os.path.join(res, 'framework-extra.apk')
    run(AAPT2, 'link', '-x', '-o', apk, '--manifest', os.path.join(res, 'AndroidManifest.xml'), os.path.join(res, 'compiled.zip'))
    return apk


def read_symbols(path):
    """R.txt -> {(type, name): value}, where a styleable's value is its text '{ ... }'."""
    sym = {}
    for line in open(path):
        parts = line.split(' ', 3)
        if len(parts) == 4:
            sym[(parts[1], parts[2])] = parts[3].strip()
    return sym


def check_pinned(sym):
    """Fails on a committed R constant whose resource the APK holds at another id; the constants
    with no resource in the APK are left out."""
    bad = []
    for rel in COMMITTED_R:
        kind = None
        for line in open(os.path.join(ROOT, 'src/main/java', rel)):
            m = re.search(r'class (\w+) \{', line)
            if m:
                kind = m.group(1)
            m = re.search(r'public static int (\w+) = (0x[0-9a-fA-F]+|\d+);', line)
            if m and kind != 'styleable':
                got = sym.get((kind, m.group(1)))
                if got is not None and int(got, 16) != int(m.group(2), 0):
                    bad.append('%s %s/%s: R.java has %s, the APK %s' % (rel, kind, m.group(1), m.group(2), got))
    if bad:
        sys.exit('Resource ids differ from the committed R classes:\n' + '\n'.join(bad))


def write_library_r(aars, sym, out):
    fields = {}  # package -> {type: {name: (java type, value)}}
    for aar in aars:
        with zipfile.ZipFile(aar) as z:
            if 'R.txt' not in z.namelist():
                continue
            package = re.search(r'package="([\w.]+)"', z.read('AndroidManifest.xml').decode()).group(1)
            for line in z.read('R.txt').decode().splitlines():
                parts = line.split(' ', 3)
                if len(parts) == 4 and (parts[1], parts[2]) in sym:
                    fields.setdefault(package, {}).setdefault(parts[1], {})[parts[2]] = (parts[0], sym[(parts[1], parts[2])])
    shutil.rmtree(out, ignore_errors=True)
    for package, types in fields.items():
        d = os.path.join(out, package.replace('.', '/'))
        os.makedirs(d, exist_ok=True)
        with open(os.path.join(d, 'R.java'), 'w') as f:
            f.write('package %s;\n\npublic final class R {\n' % package)
            for t, names in sorted(types.items()):
                f.write('  public static final class %s {\n' % t)
                for n, (jt, v) in sorted(names.items()):
                    f.write('    public static %s %s = %s;\n' % (jt, n, v))
                f.write('  }\n')
            f.write('}\n')


def pom_aars(repository):
    """The pom's AAR dependencies in the local repository (Maven leaves type aar off the classpath):
    those of the app, and those of the tests."""
    ns = {'m': 'http://maven.apache.org/POM/4.0.0'}
    aars, test_aars = [], []
    for dep in ET.parse(os.path.join(ROOT, 'pom.xml')).getroot().findall('m:dependencies/m:dependency', ns):
        if dep.findtext('m:type', '', ns) == 'aar':
            g, a, v = (dep.findtext('m:' + k, '', ns) for k in ('groupId', 'artifactId', 'version'))
            path = os.path.join(repository, g.replace('.', '/'), a, v, '%s-%s.aar' % (a, v))
            (test_aars if dep.findtext('m:scope', '', ns) == 'test' else aars).append(path)
    return aars, test_aars


def main():
    ap = argparse.ArgumentParser()
    ap.add_argument('--classpath', required=True)
    ap.add_argument('--repository', required=True)
    ap.add_argument('--host-url', required=True)
    ap.add_argument('--google-api-url', required=True)
    ap.add_argument('--out', required=True)
    a = ap.parse_args()
    classpath = a.classpath.split(os.pathsep)
    aars, test_aars = pom_aars(a.repository)
    android_all = next(p for p in classpath if os.path.basename(p).startswith('android-all-'))
    out = a.out
    apk = os.path.join(out, 'android-resources.apk')

    digest = hashlib.sha256()
    for p in aars + test_aars + [__file__, MANIFEST]:
        digest.update(p.encode() + str(os.path.getmtime(p)).encode())
    for rel, data in dir_entries(RES) + [(r, open(os.path.join(ROOT, 'src/main/java', r), 'rb').read()) for r in COMMITTED_R]:
        digest.update(rel.encode() + data)
    digest.update(a.host_url.encode() + a.google_api_url.encode())
    stamp = os.path.join(out, 'resources.stamp')
    if os.path.exists(stamp) and open(stamp).read() == digest.hexdigest() and os.path.exists(os.path.join(out, 'classes')):
        return

    unpack_classes(aars, os.path.join(out, 'classes'))
    unpack_classes(test_aars, os.path.join(out, 'test-classes'))
    merger = Merger()
    merger.add_tree([('values/build.xml', ('<resources><string name="default_app_host_url" translatable="false">%s</string>'
                                          '<string name="peaky_google_api_url" translatable="false">%s</string></resources>'
                                          % (a.host_url, a.google_api_url)).encode())])
    merger.add_tree(dir_entries(RES))
    for aar in aars:
        merger.add_tree(aar_entries(aar))
    merged = os.path.join(out, 'res-merged')
    merger.write(merged)

    work = os.path.join(out, 'aapt')
    os.makedirs(work, exist_ok=True)
    extra = framework_extra(merged, android_all, work)
    compiled = os.path.join(work, 'compiled.zip')
    run(AAPT2, 'compile', '--dir', merged, '-o', compiled)
    symbols = os.path.join(work, 'R.txt')
    link = [AAPT2, 'link', '-o', apk, '--manifest', MANIFEST, '--auto-add-overlay', '--no-version-vectors',
            '--output-text-symbols', symbols]
    for i in ([extra] if extra else []) + [FRAMEWORK]:
        link += ['-I', i]
    run(*link + [compiled])
    sym = read_symbols(symbols)
    check_pinned(sym)
    write_library_r(aars, sym, os.path.join(out, 'generated-sources/r'))

    config = os.path.join(out, 'test-classes/com/android/tools/test_config.properties')
    os.makedirs(os.path.dirname(config), exist_ok=True)
    with open(config, 'w') as f:
        f.write('android_merged_manifest=%s\nandroid_resource_apk=%s\n' % (MANIFEST, apk))
    with open(stamp, 'w') as f:
        f.write(digest.hexdigest())


if __name__ == '__main__':
    main()
