package zhao.apkmodsplus.Utils.packing;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;

import org.antlr.runtime.CommonTokenStream;
import org.antlr.runtime.TokenSource;
import org.antlr.runtime.tree.CommonTree;
import org.antlr.runtime.tree.CommonTreeNodeStream;
import org.jf.dexlib2.writer.builder.DexBuilder;
import org.jf.smali.smaliFlexLexer;
import org.jf.smali.smaliParser;
import org.jf.smali.smaliTreeWalker;

public class ZipProcessor {
    /**
     * Returns true on every normal return; errors propagate as exceptions. A missing file throws
     * FileNotFoundException before anything else runs.
     */
    public static boolean process(File file, DexBuilder progressListener, boolean reverseSort) throws Exception {
        FileInputStream is = new FileInputStream(file.getAbsolutePath());
        smaliFlexLexer zipFile = new smaliFlexLexer(new InputStreamReader(is, "UTF-8"), 15);
        CommonTokenStream zip = new CommonTokenStream((TokenSource) zipFile);
        zipFile.setSourceFile(file);
        smaliParser reader = new smaliParser(zip);
        reader.setVerboseErrors(reverseSort);
        CommonTree root = (CommonTree) reader.smali_file().getTree();
        CommonTreeNodeStream visitor = new CommonTreeNodeStream(root);
        visitor.setTokenStream(zip);
        smaliTreeWalker task = new smaliTreeWalker(visitor);
        task.setDexBuilder(progressListener);
        task.smali_file();
        return true;
    }
}
