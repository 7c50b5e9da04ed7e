#!/usr/bin/env python3
"""Developer tool while the program is still incomplete: finds which sources compile.

  stage.py check            javac over every main source (no excludes); prints the errors by file
  stage.py pom              finds the largest set of main and test sources that compiles (drops
                            the files with errors until none is left) and writes the rest into
                            pom.xml's <excludes>/<testExcludes>
  stage.py test Name...     compiles that set into a private folder and runs the named test classes

Needs one `mvn compile` first (unpacked AARs in target/aar, target/cp.txt, target/test-cp.txt).
Works in a private temp folder, so several developers can run it at once.
"""
import glob, os, re, subprocess, sys, tempfile

BASE = os.path.dirname(os.path.dirname(os.path.abspath(__file__)))
os.chdir(BASE)
FRAMEWORK = "/usr/share/android-framework-res/framework-res.apk"
# decompiler leftovers named like SeDiDriverClient's own anonymous classes: building them would build
# SeDiDriverClient$10 and SeDiDriverClient$18 twice (README, "Left out of the build")
ALWAYS_OUT = ["src/main/java/sedi/driverclient/SeDiDriverClient$10.java", "src/main/java/sedi/driverclient/SeDiDriverClient$18.java"]
ERR = re.compile(r"^(\S+\.java):\d+: error:", re.M)


def classpath(name):
    if not os.path.exists(f"target/{name}.txt"):
        scope = "compile" if name == "cp" else "test"
        subprocess.run(["mvn", "-B", "-q", "dependency:build-classpath", f"-Dmdep.outputFile=target/{name}.txt",
                        f"-Dmdep.includeScope={scope}"], check=True)
    jars = [j for j in open(f"target/{name}.txt").read().strip().split(":") if j.endswith(".jar")]
    scope = "main" if name == "cp" else "*"
    return jars + sorted(glob.glob(f"target/aar/{scope}/*/classes.jar") + glob.glob(f"target/aar/{scope}/*/libs/*.jar"))


def aapt(tmp):
    os.makedirs(f"{tmp}/r")
    res = ["-S", "src/main/res"]
    pkgs = ["ru.SeDi.DriverClient_main", "butterknife"]
    for d in sorted(glob.glob("target/aar/main/*/res")):
        if os.listdir(d):
            res += ["-S", d]
        txt, manifest = d[:-3] + "R.txt", d[:-3] + "AndroidManifest.xml"
        if os.path.exists(txt) and os.path.getsize(txt) and os.path.exists(manifest):
            pkgs += re.findall(r'package="([^"]+)"', open(manifest).read())[:1]
    subprocess.run(["aapt", "package", "-f", "-m", "--auto-add-overlay", "--no-version-vectors",
                    "-M", "src/main/AndroidManifest.xml", "-I", FRAMEWORK, *res, "-J", f"{tmp}/r",
                    "--extra-packages", ":".join(pkgs), "-F", f"{tmp}/resources.ap_"],
                   check=True, stdout=subprocess.DEVNULL)


def sources(*roots):
    out = []
    for root in roots:
        for d, _, files in os.walk(root):
            out += [os.path.join(d, f) for f in files if f.endswith(".java")]
    return sorted(out)


def kotlinc(cp, out, tmp):
    """Compiles every .kt file (the Java sources are read for their declarations); returns (ok, errors)."""
    m2 = os.path.expanduser("~/.m2/repository/org/jetbrains/")
    kcp = [m2 + "kotlin/kotlin-compiler-embeddable/2.2.21/kotlin-compiler-embeddable-2.2.21.jar",
           m2 + "kotlin/kotlin-daemon-embeddable/2.2.21/kotlin-daemon-embeddable-2.2.21.jar",
           m2 + "kotlin/kotlin-script-runtime/2.2.21/kotlin-script-runtime-2.2.21.jar",
           m2 + "kotlin/kotlin-stdlib/2.2.21/kotlin-stdlib-2.2.21.jar"]
    kcp += glob.glob(m2 + "kotlin/kotlin-reflect/1.6.10/*.jar") + glob.glob(m2 + "intellij/deps/trove4j/*/*.jar")
    kcp += glob.glob(m2 + "kotlinx/kotlinx-coroutines-core-jvm/1.8.0/*.jar") + glob.glob(m2 + "annotations/13.0/*.jar")
    kts = [f for d, _, fs in os.walk("src/main/java") for f in [os.path.join(d, x) for x in fs] if f.endswith(".kt")]
    p = subprocess.run(["java", "-cp", ":".join(kcp), "org.jetbrains.kotlin.cli.jvm.K2JVMCompiler", "-d", out,
                        "-cp", ":".join(cp), "-jvm-target", "17", "-no-stdlib", "-no-reflect", "-nowarn",
                        "-Xnullability-annotations=@android.annotation:warn", "-api-version", "2.0", "-language-version", "2.0",
                        "-Xjava-source-roots=" + ",".join(["src/main/java", "stubs", f"{tmp}/r"]), *kts],
                       capture_output=True, text=True)
    return p.returncode == 0, p.stdout + p.stderr


def javac(files, cp, out):
    os.makedirs(out, exist_ok=True)
    with open(out + ".files", "w") as f:
        f.write("\n".join(files))
    p = subprocess.run(["javac", "-d", out, "-cp", ":".join(cp), "-encoding", "UTF-8", "-nowarn", "-proc:none",
                        "-Xmaxerrs", "100000", "-implicit:none", "@" + out + ".files"], capture_output=True, text=True)
    return p.returncode, p.stdout + p.stderr


def fixpoint(files, cp, out, keep=()):
    """Drops files with errors until the rest compiles; returns (compiled files, dropped files)."""
    files, dropped = list(files), []
    while True:
        rc, text = javac(files, cp, out)
        if rc == 0:
            return files, dropped
        bad = {os.path.normpath(f) for f in ERR.findall(text)} - set(keep)
        if not bad:
            sys.exit(text)
        dropped += sorted(bad)
        files = [f for f in files if os.path.normpath(f) not in bad]


def main():
    mode = sys.argv[1] if len(sys.argv) > 1 else "check"
    tmp = tempfile.mkdtemp(prefix="stage-")
    aapt(tmp)
    cp = classpath("cp")
    main_files = [f for f in sources("src/main/java", "stubs") if f not in ALWAYS_OUT] + sources(f"{tmp}/r")
    kt_ok, kt_text = kotlinc(cp, f"{tmp}/kt", tmp)
    if kt_ok:
        cp = [f"{tmp}/kt"] + cp
    if mode == "check":
        _, text = javac(main_files, cp, f"{tmp}/out")
        print(kt_text)
        counts = {}
        for f in ERR.findall(text):
            counts[f] = counts.get(f, 0) + 1
        print(text)
        print(f"== {sum(counts.values())} errors in {len(counts)} files")
        return
    rfiles = sources(f"{tmp}/r")
    compiled, dropped = fixpoint(main_files, cp, f"{tmp}/main", keep=rfiles)
    dropped += ALWAYS_OUT
    tcp = [f"{tmp}/main"] + ([f"{tmp}/kt"] if kt_ok else []) + classpath("test-cp") + ["src/test/resources"]
    tests, tdropped = fixpoint(sources("src/test/java"), tcp, f"{tmp}/test")
    if mode == "pom":
        rel = lambda f, root: os.path.relpath(f, root)
        ex = sorted(rel(f, "src/main/java" if f.startswith("src/main/java") else "stubs") for f in dropped)
        tex = sorted(rel(f, "src/test/java") for f in tdropped)
        pom = open("pom.xml").read()
        ind = "                "
        pom = re.sub(r"<excludes>.*?</excludes>", "<excludes>\n" + "".join(f"{ind}<exclude>{e}</exclude>\n" for e in ex)
                     + "              </excludes>", pom, flags=re.S)
        pom = re.sub(r"<testExcludes>.*?</testExcludes>", "<testExcludes>\n" + "".join(f"{ind}<testExclude>{e}</testExclude>\n"
                     for e in tex) + "              </testExcludes>", pom, flags=re.S)
        pom = re.sub(r"<kotlin.compile.phase>\w+</kotlin.compile.phase>",
                     f"<kotlin.compile.phase>{'compile' if kt_ok else 'none'}</kotlin.compile.phase>", pom)
        open("pom.xml", "w").write(pom)
        print(f"kotlin: {'compiled' if kt_ok else 'not compiled'}; main: {len(compiled) - len(rfiles)} compiled, {len(ex)} excluded; tests: {len(tests)} compiled, {len(tex)} excluded")
        for f in tdropped:
            print("  test excluded:", f)
    elif mode == "test":
        cfg = f"{tmp}/cfg/com/android/tools"
        os.makedirs(cfg)
        with open(f"{cfg}/test_config.properties", "w") as f:
            f.write(f"android_merged_manifest={BASE}/src/main/AndroidManifest.xml\nandroid_resource_apk={tmp}/resources.ap_\n"
                    "android_custom_package=ru.dobrimir.driver\n")
        names = []
        for n in sys.argv[2:]:
            hits = [f for f in tests if os.path.basename(f) == n + ".java"]
            if not hits:
                print("not compiled (or not found):", n, [f for f in tdropped if n in f])
            names += [os.path.relpath(h, "src/test/java")[:-5].replace("/", ".") for h in hits]
        run_cp = [f"{tmp}/cfg", f"{tmp}/test"] + tcp
        subprocess.run(["java", "-Drobolectric.usePreinstrumentedJars=false", "-cp", ":".join(run_cp),
                        "org.junit.runner.JUnitCore", *names])


if __name__ == "__main__":
    main()
