/*
 * Hands every regular file under source, whatever its extension, to one SmaliWriter, then writes
 * the collected result to target.
 */
package zhao.apkmodsplus.Utils.packing;

import java.io.File;
import java.io.IOException;

public class SmaliAssembler {
    private final File source;
    private final File target;
    /**
     * Set at the start of execute; addRecursively uses it, so it must only run from there.
     */
    private SmaliWriter writer;

    private SmaliAssembler(File source, File target) {
        this.source = source;
        this.target = target;
    }

    /**
     * Uses a fresh writer on each run; every file is added before anything is written to target.
     */
    private void execute() throws IOException {
        writer = new SmaliWriter();
        addRecursively(source);
        writer.writeTo(target);
    }

    /**
     * Recurses into every non-file entry, so each regular file under source reaches compile; a
     * plain file source is added alone.
     */
    private void addRecursively(File input) {
        if (input.isDirectory()) {
            // listFiles returns entries in no fixed order, so the order of compile calls follows
            // the file system.
            for (File file: input.listFiles()) {
                if (file.isFile()) {
                  writer.compile(file);
                } else {
                    addRecursively(file);
                }
            }
        } else {
            writer.compile(input);
        }
    }

    public static void assemble(File source, File target) throws IOException {
        new SmaliAssembler(source, target).execute();
    }
}
