package zhao.apkmodsplus.Utils.packing;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;

import org._0.O.oOoO;
import org._0.o0.Oo0o;
import org.o.o.O._00;
import org.o.o._0oo;

public class ZipProcessor {
    /**
     * Returns true on every normal return; errors propagate as exceptions. A missing file throws
     * FileNotFoundException before anything else runs.
     */
    public static boolean process(File file, oOoO progressListener, boolean reverseSort) throws FileNotFoundException {
        FileInputStream is = new FileInputStream(file.getAbsolutePath());
        org._0.o0.o0 zipFile = new org._0.o0.o0(is);
        org.o.o.o0 zip = new org.o.o.o0((_0oo) zipFile);
        zipFile.o(file);
        org._0.o0.OO reader = new org._0.o0.OO(zip);
        reader._0_7(reverseSort);
        org.o.o.O.oo root = (org.o.o.O.oo) reader.oOO0().o();
        _00 visitor = new _00(root);
        visitor.o(zip);
        Oo0o task = new Oo0o(visitor);
        task.o00OOo = progressListener;
        task._0O0o_2();
        return true;
    }
}
