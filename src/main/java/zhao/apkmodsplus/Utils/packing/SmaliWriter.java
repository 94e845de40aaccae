package zhao.apkmodsplus.Utils.packing;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

import org.jf.dexlib2.Opcodes;
import org.jf.dexlib2.writer.builder.DexBuilder;
import org.jf.dexlib2.writer.io.MemoryDataStore;

public class SmaliWriter {
    private final DexBuilder assembler = new DexBuilder(Opcodes.getDefault());

    /**
     * Writes the assembled bytes from toBytes to the file.
     */
    public void writeTo(File file) throws IOException {
        try (OutputStream stream = new FileOutputStream(file)) {
            stream.write(toBytes());
        }
    }

    /**
     * A false result from SmaliFileCompiler.compile becomes an exception, and it leaves the method
     * undeclared just like any other failure.
     */
    public void compile(File file) {
        try {
            if (!SmaliFileCompiler.compile(file, assembler, true)) {
                throw new Exception("Could not smali the file!");
            }
        } catch (Throwable e) {
            throw sneakyThrow(e);
        }
    }

    /**
     * The writer fixes up the instructions and fills in the signature and checksum.
     */
    public byte[] toBytes() throws IOException {
        MemoryDataStore output = new MemoryDataStore();
        assembler.writeTo(output);
        return output.getData();
    }

    // Rethrows any throwable without having to declare it
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable t) throws T {
        // The cast is erased at runtime, so the original throwable propagates unchanged.
        throw (T) t;
    }
}
