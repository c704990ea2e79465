#!/usr/bin/env python3
"""Writes src/main/res/values/public.xml: every resource that the first commit's R.java files name and that
src/main/res or stubs/res defines gets the id its R.java gives; every R.id name becomes an id item (values/ids.xml)."""
import os, re, sys, glob
root = sys.argv[1]
java = os.path.join(root, 'src/main/java')
ids = {}   # (type, name) -> id
for f in glob.glob(java + '/**/R.java', recursive=True):
    typ = None
    for line in open(f, encoding='utf-8'):
        m = re.search(r'static final class (\w+)', line)
        if m:
            typ = m.group(1); continue
        m = re.search(r'static (?:final )?int (\w+)\s*=\s*(0x[0-9A-Fa-f]+|\d+)\s*;', line)
        if m and typ and typ != 'styleable':
            ids[(typ, m.group(1))] = int(m.group(2), 0)
defined = set()
for resdir in ('src/main/res', 'stubs/res'):
    base = os.path.join(root, resdir)
    for d in glob.glob(base + '/*/'):
        folder = os.path.basename(d.rstrip('/'))
        typ = folder.split('-')[0]
        for f in os.listdir(d):
            path = os.path.join(d, f)
            if typ == 'values':
                text = open(path, encoding='utf-8').read()
                for t, n in re.findall(r'<(string|color|dimen|style|attr|bool|integer|array|string-array|integer-array|plurals|drawable|fraction)\s+name="([^"]+)"', text):
                    t = {'string-array': 'array', 'integer-array': 'array'}.get(t, t)
                    defined.add((t, n.replace('.', '_')))
                for t, n in re.findall(r'<item\s+type="(\w+)"\s+name="([^"]+)"', text) + [(t, n) for n, t in re.findall(r'<item\s+name="([^"]+)"\s+type="(\w+)"', text)]:
                    defined.add((t, n))
            else:
                defined.add((typ, f.split('.')[0]))
                if f.endswith('.xml'):
                    for n in re.findall(r'@\+id/(\w+)', open(path, encoding='utf-8').read()):
                        defined.add(('id', n))
names = {}
for (t, n) in ids:
    names.setdefault(n, n)
out = ['<?xml version="1.0" encoding="utf-8"?>',
       '<!-- Written by build/public_xml.py from the R.java files: each resource keeps the id its R.java gives. -->',
       '<resources>']
for (t, n), v in sorted(ids.items(), key=lambda kv: kv[1]):
    if t == 'id' or (t, n) in defined:
        out.append('    <public type="%s" name="%s" id="0x%08x" />' % (t, n, v))
out.append('</resources>')
vals = os.path.join(root, 'src/main/res/values')
os.makedirs(vals, exist_ok=True)
new = '\n'.join(out) + '\n'
p = os.path.join(vals, 'public.xml')
if not os.path.exists(p) or open(p).read() != new:
    open(p, 'w').write(new)
idx = ['<?xml version="1.0" encoding="utf-8"?>', '<resources>']
idx += ['    <item type="id" name="%s" />' % n for (t, n) in sorted(ids) if t == 'id']
idx.append('</resources>')
new = '\n'.join(idx) + '\n'
p = os.path.join(vals, 'ids.xml')
if not os.path.exists(p) or open(p).read() != new:
    open(p, 'w').write(new)
