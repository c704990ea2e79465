#!/usr/bin/env python3
"""Fits a copied AAR res/ folder ($1) to Debian's aapt 1, which links against API 29 framework resources:
<id> tags become <item type="id">, <macro>s are inlined, attributes repeated in one declare-styleable are kept once,
framework attributes lose a format they redeclare,
layouts may name an id before it is declared, and attributes of newer framework APIs are dropped."""
import os, re, sys
NEWER = r'android:(lStar|fontVariationSettings|ttcIndex|dialogCornerRadius|windowLayoutInDisplayCutoutMode)'
root = sys.argv[1]
files = [os.path.join(d, f) for d, _, fs in os.walk(root) for f in fs if f.endswith('.xml')]
macros = {}
for p in files:
    if '/values' in p:
        for n, v in re.findall(r'<macro name="([^"]+)">([^<]*)</macro>', open(p, encoding='utf-8').read()):
            macros[n] = v.strip()
def styleable(m):
    seen, out = set(), []
    for line in m.group(0).split('\n'):
        a = re.search(r'<attr name="([^"]+)"', line)
        if a:
            if a.group(1) in seen: continue
            seen.add(a.group(1))
        out.append(line)
    return '\n'.join(out)
for p in files:
    s = open(p, encoding='utf-8').read()
    t = s
    if '/values' in p:
        t = re.sub(r'<id name="([^"]+)"\s*/>', r'<item type="id" name="\1"/>', t)
        t = re.sub(r'<id name="([^"]+)"\s*>[^<]*</id>', r'<item type="id" name="\1"/>', t)
        t = re.sub(r'\s*<macro name="[^"]+">[^<]*</macro>', '', t)
        t = re.sub(r'<declare-styleable[^>]*>.*?</declare-styleable>', styleable, t, flags=re.S)
        t = re.sub(r'<dimen name="([^"]+)">([\d.]+%)</dimen>', r'<item name="\1" type="dimen" format="fraction">\2</item>', t)
        t = re.sub(r'<attr format="[^"]*" name="(android:[^"]+)"', r'<attr name="\1"', t)
        t = re.sub(r'<attr name="(android:[^"]+)" format="[^"]*"', r'<attr name="\1"', t)
        t = re.sub(r'\s*<attr name="' + NEWER + r'"\s*/>', '', t)
        t = re.sub(r'\s*<item name="' + NEWER + r'"[^>]*>[^<]*</item>', '', t)
    else:
        t = re.sub(r'"@id/', '"@+id/', t)
    t = re.sub(r'\s' + NEWER + r'="[^"]*"', '', t)
    for _ in range(3):
        t = re.sub(r'@macro/([\w.]+)', lambda m: macros.get(m.group(1), m.group(0)), t)
    if t != s:
        open(p, 'w', encoding='utf-8').write(t)
