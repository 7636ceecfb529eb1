/*
 * Builds class and resource inputs for Maven from AAR files, with main driving everything and
 * three static helpers doing the I/O. Two passes walk the main and then the test class path. Each
 * AAR is extracted by unzip into its own numbered folder, and unzipClasses copies its jars'
 * entries into the matching output tree. The first pass also collects resource folders and
 * manifest package names. After both passes, those folders and packages become the arguments of a
 * single aapt run, which needs every AAR extracted first.
 */
import java.io.*;
import java.nio.file.*;
import java.util.*;
import java.util.regex.*;
import java.util.zip.*;

/**
 * Build helper run by Maven in generate-sources (single-file launcher, no dependencies).
 * Unpacks each AAR of the main and test class paths under target/aars, copies the classes of its
 * classes.jar and libs/*.jar into target/classes (test AARs into target/test-classes), and runs
 * aapt over src/main/res and the AARs' res (androidx ones aside) to generate R classes and target/resources.ap_.
 * Args: basedir mainAarClasspath testAarClasspath extraPackages(colon separated)
 */
public class AarTool {
    public static void main(String[] args) throws Exception {
        Path base = Paths.get(args[0]);
        Path target = base.resolve("target");
        List<String> resDirs = new ArrayList<>();
        // A LinkedHashSet keeps the given order and drops duplicate names. An empty argument
        // splits to [""], which is removed before aapt runs.
        Set<String> packages = new LinkedHashSet<>(Arrays.asList(args[3].split(":")));
        // The counter is shared by both passes, so every AAR gets its own folder. For example, two
        // main AARs and one test AAR go to aars/0, aars/1 and aars/2.
        int n = 0;
        // Pass 1 reads args[1] into target/classes and pass 2 reads args[2] into
        // target/test-classes.
        for (int pass = 1; pass <= 2; pass++) {
            String cp = args[pass];
            Path classes = target.resolve(pass == 1 ? "classes" : "test-classes");
            for (String aar : cp.split(File.pathSeparator)) {
                // Plain jars and folders on the class path are skipped.
                if (!aar.endsWith(".aar")) continue;
                Path dir = target.resolve("aars").resolve(String.valueOf(n++));
                unzip(Paths.get(aar), dir);
                Path jar = dir.resolve("classes.jar");
                if (Files.exists(jar)) unzipClasses(jar, classes);
                Path libs = dir.resolve("libs");
                if (Files.isDirectory(libs)) {
                    try (DirectoryStream<Path> ds = Files.newDirectoryStream(libs, "*.jar")) {
                        for (Path lib : ds) unzipClasses(lib, classes);
                    }
                }
                // Test AARs only contribute classes; their resources never reach aapt.
                if (pass != 1) continue;
                Path rtxt = dir.resolve("R.txt");
                Path res = dir.resolve("res");
                // An AAR needs both a res folder and a non-empty R.txt to take part in resource
                // generation.
                if (Files.isDirectory(res) && Files.exists(rtxt) && Files.size(rtxt) > 0) {
                    // A manifest without a package attribute yields "". That AAR's res is still
                    // added, and the "" is dropped later.
                    String pkg = manifestPackage(dir.resolve("AndroidManifest.xml"));
                    // androidx 1.0 repeats support 28's resources with other attr formats: its R
                    // classes are generated from the support resources alone.
                    if (!pkg.startsWith("androidx.")) resDirs.add(res.toString());
                    packages.add(pkg);
                }
            }
        }
        Path gen = target.resolve("generated-sources/r");
        Files.createDirectories(gen);
        // src/main/res is the first -S folder. --auto-add-overlay lets the AAR folders added after
        // it contribute resources that it lacks.
        List<String> cmd = new ArrayList<>(Arrays.asList("aapt", "package", "-f", "-m", "--auto-add-overlay",
                "-M", base.resolve("src/main/AndroidManifest.xml").toString(),
                "-I", "/usr/share/android-framework-res/framework-res.apk",
                "-S", base.resolve("src/main/res").toString()));
        for (String r : resDirs) { cmd.add("-S"); cmd.add(r); }
        packages.remove("");
        // aapt writes the same R class into each listed package, so the AARs' code finds its R
        // fields.
        cmd.add("--extra-packages"); cmd.add(String.join(":", packages));
        cmd.add("-J"); cmd.add(gen.toString());
        cmd.add("-F"); cmd.add(target.resolve("resources.ap_").toString());
        Process p = new ProcessBuilder(cmd).inheritIO().start();
        // inheritIO shows aapt's output. A non-zero exit code stops the build with an exception.
        if (p.waitFor() != 0) throw new IllegalStateException("aapt failed");
    }

    /**
     * Finds the first package="..." in the raw text with a regex rather than parsing the XML, and
     * returns "" when there is none. A missing manifest file throws.
     */
    static String manifestPackage(Path manifest) throws IOException {
        Matcher m = Pattern.compile("package=\"([^\"]+)\"").matcher(new String(Files.readAllBytes(manifest), "UTF-8"));
        return m.find() ? m.group(1) : "";
    }

    /**
     * Extracts every entry, overwriting existing files. An entry whose normalized path leaves dir,
     * such as "../x", is skipped. Parent folders are created because archives need not list folder
     * entries.
     */
    static void unzip(Path zip, Path dir) throws IOException {
        try (ZipInputStream in = new ZipInputStream(Files.newInputStream(zip))) {
            for (ZipEntry e; (e = in.getNextEntry()) != null; ) {
                Path out = dir.resolve(e.getName()).normalize();
                if (!out.startsWith(dir)) continue;
                if (e.isDirectory()) { Files.createDirectories(out); continue; }
                Files.createDirectories(out.getParent());
                Files.copy(in, out, StandardCopyOption.REPLACE_EXISTING);
            }
        }
    }

    /**
     * Copies jar entries except folders and META-INF. Since existing files are replaced, the last
     * jar processed wins when two jars contain the same class name. Entries that would resolve
     * outside dir are skipped.
     */
    static void unzipClasses(Path jar, Path dir) throws IOException {
        try (ZipInputStream in = new ZipInputStream(Files.newInputStream(jar))) {
            for (ZipEntry e; (e = in.getNextEntry()) != null; ) {
                if (e.isDirectory() || e.getName().startsWith("META-INF/")) continue;
                Path out = dir.resolve(e.getName()).normalize();
                if (!out.startsWith(dir)) continue;
                Files.createDirectories(out.getParent());
                Files.copy(in, out, StandardCopyOption.REPLACE_EXISTING);
            }
        }
    }
}
