/*
 * Rebuilds the packaged resource archive, but only when some source input is newer than the
 * existing one. It then copies each library archive's classes and resource files into target, runs
 * aapt once with every resource directory, and post-processes what aapt wrote. main fixes the
 * order of the work: unpack fills the shared command and packages lists, so both library loops
 * must finish before the command is completed and started. After aapt, the R classes are
 * renumbered as text and swapTypesInApk rewrites the archive's binary table and XML through
 * swapTable, swapXml and swapValue, all mapping ids with swapId. The test configuration is written
 * last and points at the finished archive.
 */
import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Stream;
import java.util.zip.CRC32;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipOutputStream;

/**
 * The Android part of the Maven build, run in generate-sources as a single-file program:
 * unpacks the library AARs (classes onto the class path, resources rewritten for aapt v1), links
 * the app's and the libraries' resources with Debian's aapt into target/resources.ap_ (with the
 * assets), and writes Robolectric's test_config.properties.
 * <p>
 * The given R.java keeps anim at type 0x01, where aapt v1 only accepts attr; so res/values/public.xml
 * pins anim to 0x02 and this program swaps types 0x01 and 0x02 of package 0x7f afterwards, in the
 * resource table, in every compiled XML file and in the generated library R classes.
 */
public class AndroidResources {

    /**
     * Passed to aapt as -I so that android: attributes and resources resolve against the
     * platform's own package.
     */
    static final String FRAMEWORK = "/usr/share/android-framework-res/framework-res.apk";
    /**
     * Source directory that fonts() copies from; the copy fails if either DejaVu file is absent.
     */
    static final Path DEJAVU = Path.of("/usr/share/fonts/truetype/dejavu");

    public static void main(String[] args) throws Exception {
        // The project base directory is the only argument; every other path is derived from it.
        Path base = Path.of(args[0]);
        Path target = base.resolve("target");
        Path apk = target.resolve("resources.ap_");
        Path main = base.resolve("src/main");
        // Runs only when the archive exists, and skips all work only if it is strictly newer than
        // every file under these roots (an equal time rebuilds). Each root must exist, since
        // newest walks them with Files.walk.
        if (Files.exists(apk) && newest(main.resolve("res"), main.resolve("AndroidManifest.xml"), main.resolve("assets"),
                base.resolve("pom.xml"), base.resolve("buildtools"))
                < Files.getLastModifiedTime(apk).toMillis()) {
            System.out.println("Android resources are up to date");
            return;
        }
        Path classes = target.resolve("classes");
        Path testClasses = target.resolve("test-classes");
        Path aarRes = target.resolve("aar-res");
        Path gen = target.resolve("generated-sources/r");
        // Both trees are emptied so that a library removed since the last run leaves neither a
        // stale -S directory nor a stale R class behind.
        deleteTree(aarRes);
        deleteTree(gen);
        Files.createDirectories(gen);

        // aapt scans the -S directories left to right and uses the first match, so the app's res
        // beats the fonts and every library directory added later. -m creates package directories
        // for the R classes under -J.
        List<String> command = new ArrayList<>(List.of("aapt", "package", "-f", "-m", "--auto-add-overlay",
                "-M", main.resolve("AndroidManifest.xml").toString(), "-I", FRAMEWORK,
                "-S", main.resolve("res").toString(), "-S", fonts(target).toString()));
        // Filled by unpack with each library package that has an R.txt; aapt writes one extra R
        // class per package named in --extra-packages.
        List<String> packages = new ArrayList<>();
        // list returns the .aar files sorted by path, so the -S order, and with it which library
        // wins a clash, stays the same between runs. A missing directory adds nothing.
        for (Path aar : list(target.resolve("aars"))) {
            unpack(aar, classes, aarRes, command, packages);
        }
        for (Path aar : list(target.resolve("aars-test"))) {
            // A test library also present among the main ones is skipped, so its resources get one
            // -S and its classes go only to the main class path.
            if (!Files.exists(target.resolve("aars").resolve(aar.getFileName()))) {
                unpack(aar, testClasses, aarRes, command, packages);
            }
        }
        command.addAll(List.of("-A", main.resolve("assets").toString(), "-J", gen.toString(),
                "--extra-packages", String.join(":", packages), "-F", apk.toString()));
        Process aapt = new ProcessBuilder(command).inheritIO().start();
        // The archive is deleted on failure so that a partial file can't pass the up-to-date check
        // on the next run.
        if (aapt.waitFor() != 0) {
            Files.deleteIfExists(apk);
            throw new IllegalStateException("aapt failed");
        }
        // The app's own R is the given src/main/java/.../R.java.
        Files.delete(gen.resolve("com/obravio/HezaroYekShab/R.java"));
        // Every R class that remains gets types 1 and 2 of package 0x7f swapped in one pass, so
        // nothing is swapped back. For example, 0x7f010005 becomes 0x7f020005 and 0x7f020003
        // becomes 0x7f010003, while 0x7f0a0001 does not match.
        try (Stream<Path> files = Files.walk(gen)) {
            // The cast to Iterable lets the loop body throw IOException, which a lambda passed to
            // forEach could not.
            for (Path r : (Iterable<Path>) files.filter(Files::isRegularFile)::iterator) {
                String text = Files.readString(r);
                Files.writeString(r, replace(text, Pattern.compile("0x7f0([12])"),
                        m -> "0x7f0" + (m.group(1).equals("1") ? "2" : "1")));
            }
        }
        // Runs after the text swap and only on aapt's finished archive, so the table and the
        // library R classes end up with matching ids.
        swapTypesInApk(apk);

        // Written under test-classes so that it is found on the test class path at this resource
        // name.
        Path config = testClasses.resolve("com/android/tools/test_config.properties");
        Files.createDirectories(config.getParent());
        Files.writeString(config, "android_merged_manifest=" + main.resolve("AndroidManifest.xml")
                + "\nandroid_merged_assets=" + main.resolve("assets")
                + "\nandroid_resource_apk=" + apk
                + "\nandroid_custom_package=com.obravio.HezaroYekShab\n");
    }

    /** Copies of the machine's DejaVu fonts under the names the code asks for. */
    static Path fonts(Path target) throws IOException {
        // Returned as an extra -S directory that holds only font/.
        Path res = target.resolve("generated-res");
        Files.createDirectories(res.resolve("font"));
        // Names starting with bold get the bold face, the rest the regular one; for example
        // bold_fa is copied to font/bold_fa.ttf from DejaVuSans-Bold.ttf. Replacing lets a rebuild
        // overwrite earlier copies.
        for (String name : new String[]{"regular", "regular_fa", "bold", "bold_fa"}) {
            Path font = DEJAVU.resolve(name.startsWith("bold") ? "DejaVuSans-Bold.ttf" : "DejaVuSans.ttf");
            Files.copy(font, res.resolve("font/" + name + ".ttf"), StandardCopyOption.REPLACE_EXISTING);
        }
        return res;
    }

    /** Classes to the class path, res (rewritten) to aar-res with its -S, the package if it has an R. */
    static void unpack(Path aar, Path classes, Path aarRes, List<String> command, List<String> packages)
            throws IOException {
        // Each library gets its own directory under aar-res, named after the archive without its
        // .aar suffix.
        String name = aar.getFileName().toString().replaceAll("\\.aar$", "");
        Path res = aarRes.resolve(name);
        boolean hasRes = false;
        try (ZipFile zip = new ZipFile(aar.toFile())) {
            for (ZipEntry entry : list(zip)) {
                String path = entry.getName();
                if (path.equals("classes.jar") || path.matches("libs/[^/]+\\.jar")) {
                    try (ZipFile jar = nested(zip, entry)) {
                        for (ZipEntry cls : list(jar)) {
                            if (!cls.isDirectory() && !cls.getName().startsWith("META-INF/")
                                    && !cls.getName().endsWith("module-info.class")) {
                                write(classes.resolve(cls.getName()), jar.getInputStream(cls).readAllBytes());
                            }
                        }
                    }
                } else if (path.startsWith("res/") && !entry.isDirectory()
                        && !path.matches("res/[^/]*-v(3\\d|[4-9]\\d)[/-].*")) {
                    // Set only if at least one resource file is actually written, so a library
                    // without usable resources adds no -S.
                    hasRes = true;
                    byte[] data = zip.getInputStream(entry).readAllBytes();
                    if (path.endsWith(".xml")) {
                        // Only XML is decoded as UTF-8 and rewritten; every other file is copied
                        // byte for byte.
                        data = rewrite(path, new String(data, StandardCharsets.UTF_8)).getBytes(StandardCharsets.UTF_8);
                    }
                    write(res.resolve(path), data);
                } else if (path.equals("AndroidManifest.xml") && zip.getEntry("R.txt") != null
                        && zip.getEntry("R.txt").getSize() > 0) {
                    Matcher m = Pattern.compile("package=\"([^\"]+)\"")
                            .matcher(new String(zip.getInputStream(entry).readAllBytes(), StandardCharsets.UTF_8));
                    if (m.find()) packages.add(m.group(1));
                }
            }
        }
        // Points at the res folder inside the library directory, because write kept each entry's
        // res/ prefix.
        if (hasRes) command.addAll(List.of("-S", res.resolve("res").toString()));
    }

    /** What aapt v1 (API 29) can't read in newer AAR resources, in the form it can. */
    static String rewrite(String path, String xml) {
        // Outside values, each quoted @id/ reference becomes @+id/, so aapt creates the id where
        // it is used; for example "@id/title" becomes "@+id/title".
        if (!path.startsWith("res/values")) {
            return xml.replace("\"@id/", "\"@+id/");
        }
        // An <id name="x"/> element becomes the equivalent <item type="id" name="x"/>.
        xml = xml.replaceAll("<id name=\"([^\"]+)\"\\s*/>", "<item type=\"id\" name=\"$1\"/>");
        // The format is removed only from attr tags that name an android: attribute; for example
        // <attr name="android:textColor" format="color"/> loses format="color".
        xml = replace(xml, Pattern.compile("<attr [^>]*name=\"android:[^>]*>"),
                m -> m.group().replaceAll("\\s+format=\"[^\"]*\"", ""));
        // A dimen whose text ends in % becomes a fraction item; for example <dimen
        // name="w">50%</dimen> becomes <item type="dimen" format="fraction" name="w">50%</item>.
        return xml.replaceAll("<dimen name=\"([^\"]+)\">([^<]*%)</dimen>",
                "<item type=\"dimen\" format=\"fraction\" name=\"$1\">$2</item>");
    }

    /**
     * Each entry is read whole into memory, changed in place in its byte array, and written to a
     * sibling file that replaces the archive only after the streams are closed.
     */
    static void swapTypesInApk(Path apk) throws IOException {
        Path swapped = apk.resolveSibling("resources.ap_.tmp");
        try (ZipFile in = new ZipFile(apk.toFile());
             ZipOutputStream out = new ZipOutputStream(Files.newOutputStream(swapped))) {
            for (ZipEntry entry : list(in)) {
                byte[] data = in.getInputStream(entry).readAllBytes();
                ByteBuffer b = ByteBuffer.wrap(data).order(ByteOrder.LITTLE_ENDIAN);
                if (entry.getName().equals("resources.arsc")) {
                    swapTable(b);
                } else if (data.length > 8 && b.getShort(0) == 0x0003) {
                    swapXml(b);
                }
                // A fresh entry is used because the sizes of a compressed entry change when it is
                // written again.
                ZipEntry copy = new ZipEntry(entry.getName());
                copy.setMethod(entry.getMethod());
                // ZipOutputStream needs size, compressed size and CRC before a STORED entry is
                // written; it computes them itself for deflated entries.
                if (entry.getMethod() == ZipEntry.STORED) {
                    CRC32 crc = new CRC32();
                    crc.update(data);
                    copy.setSize(data.length);
                    copy.setCompressedSize(data.length);
                    copy.setCrc(crc.getValue());
                }
                out.putNextEntry(copy);
                out.write(data);
                out.closeEntry();
            }
        }
        Files.move(swapped, apk, StandardCopyOption.REPLACE_EXISTING);
    }

    /**
     * Only package 0x7f ids of type 1 or 2 change, and the entry index is kept: 0x7f010005 becomes
     * 0x7f020005, while 0x01010000 and 0x7f030001 stay as they are.
     */
    static int swapId(int id) {
        int type = id >>> 16;
        return type == 0x7f01 ? (id & 0xffff) | 0x7f020000 : type == 0x7f02 ? (id & 0xffff) | 0x7f010000 : id;
    }

    static int swapType(int type) {
        return type == 1 ? 2 : type == 2 ? 1 : type;
    }

    /** A Res_value at pos: its data is a resource id for references and attributes. */
    static void swapValue(ByteBuffer b, int pos) {
        // A Res_value holds size (2 bytes), a zero byte, the dataType byte and a 4-byte data word.
        // Types 0x01 and 0x07 are references and 0x02 and 0x08 attributes, so only their data is
        // an id; literal values are left alone.
        int dataType = b.get(pos + 3);
        if (dataType == 0x01 || dataType == 0x02 || dataType == 0x07 || dataType == 0x08) {
            b.putInt(pos + 4, swapId(b.getInt(pos + 4)));
        }
    }

    static void swapTable(ByteBuffer b) {
        // The first chunk starts after the table header, whose size is at offset 2, and each
        // chunk's total size is at offset 4. The global string pool and any other chunk fail the
        // test for package chunk 0x0200 with id 0x7f, and are skipped.
        for (int pkg = b.getShort(2); pkg < b.limit(); pkg += b.getInt(pkg + 4)) {
            if (b.getShort(pkg) != 0x0200 || b.getInt(pkg + 8) != 0x7f) continue;
            // The type-strings offset sits at 268 bytes into the package header: 8 bytes of chunk
            // header, a 4-byte id, and a 128-character UTF-16 name of 256 bytes.
            int typeStrings = pkg + b.getInt(pkg + 268);
            int end = pkg + b.getInt(pkg + 4);
            // Walks the package's child chunks, starting after the package header and stopping at
            // the package's end.
            for (int c = pkg + b.getShort(pkg + 2); c < end; c += b.getInt(c + 4)) {
                int chunkType = b.getShort(c);
                if (c == typeStrings) {
                    // Type names are indexed by type id - 1: swap the offsets of the first two.
                    int offsets = c + b.getShort(c + 2);
                    int first = b.getInt(offsets);
                    b.putInt(offsets, b.getInt(offsets + 4));
                    b.putInt(offsets + 4, first);
                } else if (chunkType == 0x0202) {
                    b.put(c + 8, (byte) swapType(b.get(c + 8)));
                } else if (chunkType == 0x0201) {
                    b.put(c + 8, (byte) swapType(b.get(c + 8)));
                    int count = b.getInt(c + 12);
                    int entries = c + b.getInt(c + 16);
                    for (int i = 0; i < count; i++) {
                        int offset = b.getInt(c + b.getShort(c + 2) + 4 * i);
                        // An offset of -1 (0xFFFFFFFF) means this configuration has no entry for
                        // that index.
                        if (offset == -1) continue;
                        int e = entries + offset;
                        int size = b.getShort(e);
                        // Flag 0x0001 marks a map entry: its parent id is at offset 8 and its
                        // count at offset 12, and each 12-byte map item pairs an attribute id with
                        // a Res_value. A plain entry has one Res_value right after its header.
                        if ((b.getShort(e + 2) & 0x0001) != 0) {
                            b.putInt(e + 8, swapId(b.getInt(e + 8)));
                            for (int m = 0, map = e + size; m < b.getInt(e + 12); m++, map += 12) {
                                b.putInt(map, swapId(b.getInt(map)));
                                swapValue(b, map + 4);
                            }
                        } else {
                            swapValue(b, e + size);
                        }
                    }
                }
            }
        }
    }

    static void swapXml(ByteBuffer b) {
        // Walks the chunks that follow the document header.
        for (int c = b.getShort(2); c < b.limit(); c += b.getInt(c + 4)) {
            int chunkType = b.getShort(c);
            // The resource map is an array of attribute ids, one for each of the first string pool
            // indexes, so every word in it is mapped.
            if (chunkType == 0x0180) {
                for (int i = c + b.getShort(c + 2); i < c + b.getInt(c + 4); i += 4) {
                    b.putInt(i, swapId(b.getInt(i)));
                }
            } else if (chunkType == 0x0102) {
                // The element extension starts after the 16-byte node header (8-byte chunk header,
                // line number, comment). Attribute start, size and count are at offsets 8, 10 and
                // 12 of the extension.
                int ext = c + 16;
                int attrs = ext + b.getShort(ext + 8);
                int attrSize = b.getShort(ext + 10);
                for (int i = 0; i < b.getShort(ext + 12); i++) {
                    // Each attribute holds namespace, name and raw-value indexes (4 bytes each),
                    // so its typed value starts at byte 12.
                    swapValue(b, attrs + i * attrSize + 12);
                }
            } else if (chunkType == 0x0104) {
                // A CDATA node has its 16-byte node header and a 4-byte data index before its
                // typed value.
                swapValue(b, c + 20);
            }
        }
    }

    /**
     * The computed text is quoted, so a $ or \ in it is inserted literally and not read as a group
     * reference.
     */
    static String replace(String text, Pattern pattern, java.util.function.Function<Matcher, String> with) {
        Matcher m = pattern.matcher(text);
        StringBuilder sb = new StringBuilder();
        while (m.find()) m.appendReplacement(sb, Matcher.quoteReplacement(with.apply(m)));
        return m.appendTail(sb).toString();
    }

    /**
     * ZipFile only opens files, so the inner jar is first copied to a temporary file, which is
     * deleted when the JVM exits. The caller closes the returned ZipFile.
     */
    static ZipFile nested(ZipFile zip, ZipEntry entry) throws IOException {
        Path tmp = Files.createTempFile("aar", ".jar");
        tmp.toFile().deleteOnExit();
        try (InputStream in = zip.getInputStream(entry)) {
            Files.copy(in, tmp, StandardCopyOption.REPLACE_EXISTING);
        }
        return new ZipFile(tmp.toFile());
    }

    /**
     * Copies the entries into a list so that callers can loop over them with a for-each.
     */
    static List<ZipEntry> list(ZipFile zip) {
        List<ZipEntry> entries = new ArrayList<>();
        for (Enumeration<? extends ZipEntry> e = zip.entries(); e.hasMoreElements(); ) entries.add(e.nextElement());
        return entries;
    }

    /**
     * Only names ending in .aar are kept, sorted by path; a missing directory gives an empty list.
     */
    static List<Path> list(Path dir) throws IOException {
        if (!Files.isDirectory(dir)) return List.of();
        try (Stream<Path> files = Files.list(dir)) {
            return files.filter(p -> p.toString().endsWith(".aar")).sorted().collect(java.util.stream.Collectors.toList());
        }
    }

    /**
     * Creates any missing parent directories, then writes the file, replacing one that already
     * exists.
     */
    static void write(Path path, byte[] data) throws IOException {
        Files.createDirectories(path.getParent());
        Files.write(path, data);
    }

    /**
     * Returns 0 when there are no roots. Each walk also counts the root itself, and an IOException
     * from the lambda is wrapped because the lambda can't throw a checked exception.
     */
    static long newest(Path... roots) throws IOException {
        long newest = 0;
        for (Path root : roots) {
            try (Stream<Path> files = Files.walk(root)) {
                newest = Math.max(newest, files.mapToLong(p -> {
                    try {
                        return Files.getLastModifiedTime(p).toMillis();
                    } catch (IOException e) {
                        throw new UncheckedIOException(e);
                    }
                }).max().orElse(0));
            }
        }
        return newest;
    }

    /**
     * Reverse path order puts a/b before a, so each directory is already empty when it is deleted.
     * A missing directory is a no-op.
     */
    static void deleteTree(Path dir) throws IOException {
        if (!Files.exists(dir)) return;
        try (Stream<Path> files = Files.walk(dir)) {
            for (Path p : (Iterable<Path>) files.sorted(java.util.Comparator.reverseOrder())::iterator) Files.delete(p);
        }
    }
}
