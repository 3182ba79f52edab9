package Venus;

import java.io.IOException;
import java.nio.file.*;
import java.util.Comparator;
import java.util.stream.Stream;
import org.junit.jupiter.api.extension.BeforeAllCallback;
import org.junit.jupiter.api.extension.ExtensionContext;

/** Before each test class, puts the working directory (Maven's copy of run/) back to the shipped run/ folder,
 *  so that what one class's program wrote (users, settings, logs) is not read by the next one. */
public class FreshRunDir implements BeforeAllCallback {
    public void beforeAll(ExtensionContext context) throws IOException {
        String basedir = System.getProperty("basedir");
        Path work = Paths.get("").toAbsolutePath();
        // Acts only under Maven, with basedir set, and when the working directory is named run.
        if (basedir == null || !work.getFileName().toString().equals("run")) return;
        Path shipped = Paths.get(basedir, "run").toAbsolutePath();
        // Never empties the shipped folder itself.
        if (work.equals(shipped) || !Files.isDirectory(shipped)) return;
        try (Stream<Path> old = Files.walk(work)) {
            // Reverse order deletes children before their directories. The working directory
            // itself is kept, and failed deletes are ignored.
            old.sorted(Comparator.reverseOrder()).filter(p -> !p.equals(work)).forEach(p -> p.toFile().delete());
        }
        try (Stream<Path> files = Files.walk(shipped)) {
            for (Path p : (Iterable<Path>) files::iterator) {
                // Converted to a string so the path resolves in the working directory's file
                // system.
                Path to = work.resolve(shipped.relativize(p).toString());
                // walk visits a directory before its contents, so every target directory exists
                // before a file is copied into it.
                if (Files.isDirectory(p)) Files.createDirectories(to); else Files.copy(p, to);
            }
        }
    }
}
