package zhao.apkmodsplus.Utils.packing;

import java.io.File;
import java.io.IOException;

import org._0.O.o.o._0;
import org._0.O.oOoO;

/**
 * Used to create an apk from a source path
 */
public class Packer {
    private final File source;
    private final File target;
    private final boolean align;

    private Packer(File source, File target, boolean align) {
        this.source = source;
        this.target = target;
        this.align = align;
    }

    private void run() throws IOException {
        if (this.align) {
            _0.o = true;
        }

        // With align the value passed is 8 + 120 = 128; without it, 0.
        ApkBuilder.build(this.align, source.getAbsolutePath(), new oOoO(source), false, target.getAbsolutePath(), null, null, null, false
                    , true, true, true, false, this.align ? 8 + 120 : 0, false, false);
    }

    /**
     * Builds target from the files under source; align also switches on the static flag set in
     * run.
     */
    public static void pack(File source, File target, boolean align) throws IOException {
        new Packer(source, target, align).run();
    }
}
