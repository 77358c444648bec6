#!/usr/bin/env python3
"""Usage: fix_aar_res.py res AARS_DIR | fix_aar_res.py r AARS_DIR GENDIR

Rewrites the resources of the unpacked AARs (target/android/aars/*/res) into the syntax that Debian's aapt 1 reads:
<id name="x"/> becomes <item type="id" name="x"/>; <macro> values are put in place of their @macro/ references;
an attr listed twice in one declare-styleable is kept once; a platform attr gets no format of its own; a layout may name an id before the view that declares it.
Platform attrs newer than Debian's framework-res (API 29) are taken out of the styleables before aapt runs and, with
`r GENDIR` after it, put back into the generated R classes with their ids from android.R.attr."""
import glob, os, re, sys

NEWER_PLATFORM_ATTRS = {'lStar': 0x01010647}

ID = re.compile(r'<id name="([^"]+)"\s*/>')
MACRO = re.compile(r'\s*<macro name="([^"]+)">(.*?)</macro>', re.S)
STYLEABLE = re.compile(r'(<declare-styleable[^>]*>)(.*?)(</declare-styleable>)', re.S)
ATTR = re.compile(r'\s*<attr name="([^"]+)"[^>]*?(/>|>.*?</attr>)', re.S)


def dedupe_styleable(match):
    seen, body = set(), match.group(2)

    def keep_first(attr):
        if attr.group(1) in seen:
            return ''
        seen.add(attr.group(1))
        return attr.group(0)
    return match.group(1) + ATTR.sub(keep_first, body) + match.group(3)


def put_back_platform_attrs(gen_dir, taken):
    for f in glob.glob(os.path.join(gen_dir, '**', 'R.java'), recursive=True):
        text = open(f, encoding='utf-8').read()
        for styleable, attr in taken:
            array = re.search(r'(public static final int\[\] %s = \{)(.*?)(\};)' % styleable, text, re.S)
            if not array:
                continue
            ids = [int(x, 16) for x in re.findall(r'0x[0-9a-fA-F]+', array.group(2))]
            new_id = NEWER_PLATFORM_ATTRS[attr]
            index = sum(1 for i in ids if i < new_id)
            ids.insert(index, new_id)
            text = text[:array.start(2)] + '\n            ' + ', '.join('0x%08x' % i for i in ids) + '\n        ' + text[array.end(2):]
            text = re.sub(r'(public static final int %s_\w+ = )(\d+);' % styleable,
                          lambda m: m.group(1) + str(int(m.group(2)) + (int(m.group(2)) >= index)) + ';', text)
            text = text.replace('public static final int %s_' % styleable,
                                'public static final int %s_android_%s = %d;\n        public static final int %s_'
                                % (styleable, attr, index, styleable), 1)
        open(f, 'w', encoding='utf-8').write(text)


TAKEN = os.path.join(sys.argv[2], 'platform-attrs.txt')
if sys.argv[1] == 'r':
    put_back_platform_attrs(sys.argv[3], [l.split() for l in open(TAKEN) if l.strip()])
    sys.exit(0)

taken = []
for res in glob.glob(os.path.join(sys.argv[2], '*', 'res')):
    files = glob.glob(os.path.join(res, '**', '*.xml'), recursive=True)
    texts = {f: open(f, encoding='utf-8').read() for f in files}
    macros = {}
    for text in texts.values():
        macros.update((m.group(1), m.group(2).strip()) for m in MACRO.finditer(text))
    for f, text in texts.items():
        new = ID.sub(r'<item type="id" name="\1"/>', text)
        new = re.sub(r'<attr format="[^"]*" name="(android:[^"]+)"', r'<attr name="\1"', new)
        if macros:
            new = MACRO.sub('', new)
            new = re.sub(r'@macro/([A-Za-z0-9_.]+)', lambda m: macros[m.group(1)], new)
        if os.sep + 'layout' in f:
            new = new.replace('="@id/', '="@+id/')
        if '<declare-styleable' in new:
            new = STYLEABLE.sub(dedupe_styleable, new)
            for attr in NEWER_PLATFORM_ATTRS:
                for styleable in re.finditer(r'<declare-styleable name="(\w+)">(?:(?!</declare-styleable>).)*<attr name="android:%s"/>' % attr, new, re.S):
                    taken.append((styleable.group(1), attr))
                new = new.replace('<attr name="android:%s"/>' % attr, '')
        if new != text:
            with open(f, 'w', encoding='utf-8') as out:
                out.write(new)
with open(TAKEN, 'w') as out:
    out.writelines('%s %s\n' % t for t in sorted(set(taken)))
