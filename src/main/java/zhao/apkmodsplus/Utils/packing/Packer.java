package zhao.apkmodsplus.Utils.packing;

import java.io.File;
import java.io.IOException;

import org.jf.baksmali.Baksmali;
import org.jf.baksmali.BaksmaliOptions;
import org.jf.dexlib2.DexFileFactory;
import org.jf.dexlib2.Opcodes;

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
        BaksmaliOptions options = new BaksmaliOptions();
        options.parameterRegisters = true;
        options.localsDirective = true;
        options.sequentialLabels = true;
        options.debugInfo = true;
        options.codeOffsets = false;
        // With align the value passed is 8 + 120 = 128; without it, 0.
        options.registerInfo = this.align ? 8 + 120 : 0;
        Baksmali.disassembleDexFile(DexFileFactory.loadDexFile(source, Opcodes.getDefault()), target, 1, options);
    }

    /**
     * Disassembles the dex file source (or the classes.dex of an apk) into the folder target; align
     * asks for register info.
     */
    public static void pack(File source, File target, boolean align) throws IOException {
        new Packer(source, target, align).run();
    }
}
