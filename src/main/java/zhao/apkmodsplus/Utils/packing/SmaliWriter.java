package zhao.apkmodsplus.Utils.packing;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.List;

import org._0.O._00O;
import org._0.O.oOoO;

public class SmaliWriter {
    private final oOoO assembler = new oOoO();

    /**
     * Writes the assembled bytes from toBytes to the file.
     */
    public void writeTo(File file) throws IOException {
        OutputStream stream = new FileOutputStream(file);
        stream.write(toBytes());
        stream.close();
    }

    /**
     * A false result from ZipProcessor.process becomes an exception, and it leaves the method
     * undeclared just like any other failure.
     */
    public void compileTo(File file) {
        try {
            if (!ZipProcessor.process(file, assembler, true)) {
                throw new Exception("Could not smali the file!");
            }
        } catch (Throwable e) {
            throw sneakyThrow(e);
        }
    }

    /**
     * The array given to both static calls is the one returned, so any change they make is
     * included.
     */
    public byte[] toBytes() {
        assembler.oOO();
        for (_00O item : (List<_00O>) assembler._00_2.o()) {
            item.o(true, true);
        }
        assembler.oOO();
        org._0.O.oo.oo output = new org._0.O.oo.oo();
        assembler.o(output);
        byte[] bytes = output.OO();
        oOoO._0_3(bytes);
        oOoO.o(bytes);
        return bytes;
    }

    // Rethrows any throwable without having to declare it
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable t) throws T {
        // The cast is erased at runtime, so the original throwable propagates unchanged.
        throw (T) t;
    }
}
