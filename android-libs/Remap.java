/*
 * Each class file under every folder passed as an argument goes through ASM. A ClassReader feeds a
 * ClassRemapper, which asks the anonymous Remapper for each internal name, into a ClassWriter
 * whose bytes replace the file.
 */
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.stream.Stream;

import org.objectweb.asm.ClassReader;
import org.objectweb.asm.ClassWriter;
import org.objectweb.asm.commons.ClassRemapper;
import org.objectweb.asm.commons.Remapper;

/**
 * Rewrites, in place, the class files under the given folders from the old support library's
 * names to androidx (what Jetifier does; it is not served). Run by unpack-aars.sh.
 */
public class Remap {
    /**
     * Pairs are {old prefix, new prefix} in internal slash form. The first pair whose old prefix
     * matches wins, and names under neither prefix, such as other android/support packages, stay
     * as they are.
     */
    static final List<String[]> PREFIXES = List.of(
            new String[]{"android/support/v7/widget/", "androidx/appcompat/widget/"},
            new String[]{"android/support/annotation/", "androidx/annotation/"});

    public static void main(String[] args) throws IOException {
        Remapper remapper = new Remapper() {
            @Override
            public String map(String name) {
                for (String[] p : PREFIXES) {
                    // Only the prefix is swapped: android/support/v7/widget/Toolbar becomes
                    // androidx/appcompat/widget/Toolbar. A second run changes nothing, since
                    // mapped names no longer start with an old prefix.
                    if (name.startsWith(p[0])) return p[1] + name.substring(p[0].length());
                }
                return name;
            }
        };
        for (String dir : args) {
            try (Stream<Path> files = Files.walk(Path.of(dir))) {
                // The stream is iterated through an Iterable cast so the loop body can throw
                // IOException from readAllBytes and write, which a lambda passed to forEach could
                // not.
                for (Path f : (Iterable<Path>) files.filter(x -> x.toString().endsWith(".class"))::iterator) {
                    // With flags 0, frames and max stack sizes are copied as read rather than
                    // recomputed; renaming classes leaves them valid.
                    ClassWriter out = new ClassWriter(0);
                    new ClassReader(Files.readAllBytes(f)).accept(new ClassRemapper(out, remapper), 0);
                    Files.write(f, out.toByteArray());
                }
            }
        }
    }
}
