#!/usr/bin/env python3
"""Finds the main sources that don't compile yet and (with --write) lists them in pom.xml's compiler excludes.

Compiles src/main/java + stubs/sdk + the aapt R classes with javac, drops every file with an error, and repeats
until the rest compiles. Run from the project's root:
  python3 .ci/excludes.py [--out DIR] [--write] [--show PATH-PREFIX]
--out    private build folder (default target-ck), so checks can run beside other builds
--write  rewrite the block between EXCLUDES-BEGIN and EXCLUDES-END in pom.xml
--show   print the errors that left out the files under this prefix (e.g. com/evrerel/qidian/contact)
"""
import os, re, subprocess, sys

args = sys.argv[1:]
def opt(name, default=None):
    return args[args.index(name) + 1] if name in args else default
out = os.path.abspath(opt("--out", "target-ck"))
show = opt("--show")
roots = ["src/main/java", "stubs/sdk"]

def mvn(*goals):
    r = subprocess.run(["mvn", "-B", "-Dbuild.dir=" + out, *goals], capture_output=True, text=True)
    if r.returncode:
        sys.exit("\n".join(l for l in r.stdout.splitlines() if "error" in l.lower() or "ERROR" in l)[-6000:])

mvn("generate-sources", "dependency:build-classpath", "-Dmdep.outputFile=" + out + "/cp.txt")
cp = open(out + "/cp.txt").read().strip() + os.pathsep + out + "/classes"
rdir = out + "/generated-sources/r"

def sources(root):
    for d, _, fs in os.walk(root):
        for f in fs:
            if f.endswith(".java"):
                yield os.path.join(d, f)

files = {os.path.abspath(p): root for root in roots if os.path.isdir(root) for p in sources(root)}
# kept out on purpose, whether or not they compile: a class that stands twice is built once
KEEP_OUT = {"com/evrerel/qidian/task/activity/TeamEditMemberActivity.java":
            "a second version of main/activity/TeamEditMemberActivity (the one built and used)"}
kept = {p: files.pop(p) for p in list(files) if os.path.relpath(p, files[p]) in KEEP_OUT}
rfiles = [os.path.abspath(p) for p in sources(rdir)]
left_out, reasons = [], {}
err_re = re.compile(r"^(/.*?\.java):(\d+): error: (.*)$")
classes = out + "/ck-classes"
os.makedirs(classes, exist_ok=True)
while True:
    todo = sorted(p for p in files if p not in reasons)
    with open(out + "/ck-sources.txt", "w") as fh:
        fh.write("\n".join(todo + rfiles))
    r = subprocess.run(["javac", "--release", "8", "-proc:none", "-nowarn", "-encoding", "UTF-8", "-Xmaxerrs", "100000",
                        "-implicit:none", "-cp", cp, "-d", classes, "@" + out + "/ck-sources.txt"],
                       capture_output=True, text=True)
    bad = {}
    lines = r.stdout.splitlines() + r.stderr.splitlines()
    for i, line in enumerate(lines):
        m = err_re.match(line)
        if m and m.group(1) in files:
            bad.setdefault(m.group(1), []).append("%s:%s: %s %s" % (os.path.basename(m.group(1)), m.group(2), m.group(3),
                ("| " + lines[i + 3].strip()) if i + 3 < len(lines) and "symbol:" in lines[i + 3] else ""))
    if not bad:
        if r.returncode != 0:
            sys.stderr.write("\n".join(lines[-30:]) + "\n")
            sys.exit("javac failed without file errors")
        break
    reasons.update(bad)

for p, root in kept.items():
    files[p] = root
    reasons[p] = ["kept out: " + KEEP_OUT[os.path.relpath(p, root)]]
rel = sorted(os.path.relpath(p, files[p]) for p in reasons)
print("%d of %d files left out" % (len(rel), len(files)))
if show:
    for p in sorted(reasons):
        if os.path.relpath(p, files[p]).startswith(show):
            print("== " + os.path.relpath(p, files[p]))
            for e in reasons[p][:12]:
                print("   " + e)
if "--write" in args:
    pom = open("pom.xml").read()
    a, b = pom.index("<!-- EXCLUDES-BEGIN -->"), pom.index("<!-- EXCLUDES-END -->")
    indent = "\n            "  # (Maven would read "$$" in a pattern as an escaped "$": "?" stands for it)
    block = "<!-- EXCLUDES-BEGIN -->" + "".join(indent + "<exclude>%s</exclude>" % p.replace("$", "?") for p in rel) + indent
    tmp = "pom.xml.tmp%d" % os.getpid()
    open(tmp, "w").write(pom[:a] + block + pom[b:])
    os.replace(tmp, "pom.xml")
    print("pom.xml excludes written")
    if os.path.exists("README.md"):
        readme = open("README.md").read()
        if "<!-- LEFT-OUT-BEGIN -->" in readme:
            a, b = readme.index("<!-- LEFT-OUT-BEGIN -->"), readme.index("<!-- LEFT-OUT-END -->")
            lines = []
            for p in sorted(reasons, key=lambda q: os.path.relpath(q, files[q])):
                why = re.sub(r"^\S+:\d+: ", "", reasons[p][0]).replace("|", "-")
                lines.append("- `%s`: %s" % (os.path.relpath(p, files[p]), why))
            tmp = "README.md.tmp%d" % os.getpid()
            open(tmp, "w").write(readme[:a] + "<!-- LEFT-OUT-BEGIN -->\n" + "\n".join(lines) + "\n" + readme[b:])
            os.replace(tmp, "README.md")
