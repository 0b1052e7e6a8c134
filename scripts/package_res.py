#!/usr/bin/env python3
"""Packages src/main/res with Debian's aapt so that every resource keeps the id the given R.java holds.

public.xml and the id items are generated here (into target/res-ids) from R.java, for exactly the
names that src/main/res defines; aapt then writes target/resources.ap_ for Robolectric.
"""
import os
import re
import subprocess
import sys

ROOT = os.path.dirname(os.path.dirname(os.path.abspath(__file__)))
RES = os.path.join(ROOT, 'src/main/res')
R_JAVA = os.path.join(ROOT, 'src/main/java/cn/dorreza/library/R.java')
OUT = os.path.join(ROOT, 'target/res-ids')
FRAMEWORK = '/usr/share/android-framework-res/framework-res.apk'

VALUE_TAGS = {'string': 'string', 'color': 'color', 'dimen': 'dimen', 'style': 'style',
              'string-array': 'array', 'integer-array': 'array', 'array': 'array', 'attr': 'attr',
              'integer': 'integer', 'bool': 'bool'}


def r_ids():
    ids = {}
    kind = None
    for line in open(R_JAVA, encoding='utf-8'):
        m = re.match(r'\s*public static final class (\w+)', line)
        if m:
            kind = m.group(1)
            continue
        m = re.match(r'\s*public static final int (\w+) = (0x[0-9a-fA-F]+);', line)
        if m and kind != 'styleable':
            ids.setdefault(kind, {})[m.group(1)] = m.group(2)
    return ids


def defined():
    names = {}
    used_ids = set()
    for folder in sorted(os.listdir(RES)):
        kind = folder.split('-')[0]
        for name in sorted(os.listdir(os.path.join(RES, folder))):
            path = os.path.join(RES, folder, name)
            text = open(path, encoding='utf-8', errors='ignore').read() if name.endswith('.xml') else ''
            used_ids.update(re.findall(r'@\+id/(\w+)', text))
            if kind == 'values':
                for tag, name_ in re.findall(r'<(string-array|integer-array|[a-z]+)\s+name="([\w.]+)"', text):
                    if tag in VALUE_TAGS:
                        names.setdefault(VALUE_TAGS[tag], {})[name_.replace('.', '_')] = name_
                for type_, name_ in re.findall(r'<item\s+type="(\w+)"\s+name="(\w+)"', text):
                    names.setdefault(type_, {})[name_] = name_
            else:
                names.setdefault(kind, {})[name.split('.')[0]] = name.split('.')[0]
    names.setdefault('id', {}).update((i, i) for i in used_ids)
    return names


def main():
    ids = r_ids()
    names = defined()
    values = os.path.join(OUT, 'values')
    os.makedirs(values, exist_ok=True)
    public = ['<?xml version="1.0" encoding="utf-8"?>', '<resources>']
    items = ['<?xml version="1.0" encoding="utf-8"?>', '<resources>']
    for kind, entries in sorted(names.items()):
        for r_name, name in sorted(entries.items()):
            rid = ids.get(kind, {}).get(r_name)
            if rid is None:
                continue
            public.append('    <public type="%s" name="%s" id="%s"/>' % (kind, name, rid))
            if kind == 'id':
                items.append('    <item type="id" name="%s"/>' % name)
    public.append('</resources>')
    items.append('</resources>')
    with open(os.path.join(values, 'public.xml'), 'w', encoding='utf-8') as f:
        f.write('\n'.join(public) + '\n')
    with open(os.path.join(values, 'ids.xml'), 'w', encoding='utf-8') as f:
        f.write('\n'.join(items) + '\n')
    cmd = ['aapt', 'package', '-f', '--auto-add-overlay', '-M', os.path.join(ROOT, 'src/main/AndroidManifest.xml'),
           '-S', RES, '-S', OUT, '-I', FRAMEWORK, '-F', os.path.join(ROOT, 'target/resources.ap_')]
    sys.exit(subprocess.call(cmd))


if __name__ == '__main__':
    main()
