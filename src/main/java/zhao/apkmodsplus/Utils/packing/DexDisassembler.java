/*
 * Wraps one baksmali run. The static disassemble builds an instance holding the paths and the
 * flag, and run loads the dex with default opcodes and writes smali under target.
 */
package zhao.apkmodsplus.Utils.packing;

import java.io.File;
import java.io.IOException;

import org.jf.baksmali.Baksmali;
import org.jf.baksmali.BaksmaliOptions;
import org.jf.dexlib2.DexFileFactory;
import org.jf.dexlib2.Opcodes;

/**
 * Disassembles a dex file into smali files
 */
public class DexDisassembler {
    private final File source;
    private final File target;
    private final boolean registerInfo;

    private DexDisassembler(File source, File target, boolean registerInfo) {
        this.source = source;
        this.target = target;
        this.registerInfo = registerInfo;
    }

    private void run() throws IOException {
        // Output uses parameter registers, .locals and sequential labels, keeps debug info and
        // leaves code offsets out.
        BaksmaliOptions options = new BaksmaliOptions();
        options.parameterRegisters = true;
        options.localsDirective = true;
        options.sequentialLabels = true;
        options.debugInfo = true;
        options.codeOffsets = false;
        // With registerInfo the value passed is 8 + 120 = 128; without it, 0.
        options.registerInfo = this.registerInfo ? 8 + 120 : 0;
        // The 1 is the job count, so disassembly runs on one thread.
        Baksmali.disassembleDexFile(DexFileFactory.loadDexFile(source, Opcodes.getDefault()), target, 1, options);
    }

    /**
     * Disassembles the dex file source (or the classes.dex of an apk) into the folder target;
     * registerInfo asks for register info.
     */
    public static void disassemble(File source, File target, boolean registerInfo) throws IOException {
        new DexDisassembler(source, target, registerInfo).run();
    }
}
