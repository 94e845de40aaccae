/*
 * Compiles one smali source into the given DexBuilder. The file is read as UTF-8, lexed, and
 * parsed into a tree, and the tree walker adds the class that tree describes to the builder, so
 * one builder collects every file compiled with it.
 */
package zhao.apkmodsplus.Utils.packing;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;

import org.antlr.runtime.CommonTokenStream;
import org.antlr.runtime.tree.CommonTree;
import org.antlr.runtime.tree.CommonTreeNodeStream;
import org.jf.dexlib2.writer.builder.DexBuilder;
import org.jf.smali.smaliFlexLexer;
import org.jf.smali.smaliParser;
import org.jf.smali.smaliTreeWalker;

public class SmaliFileCompiler {
    /**
     * Returns true on every normal return; errors propagate as exceptions. A missing file throws
     * FileNotFoundException before anything else runs.
     */
    public static boolean compile(File file, DexBuilder dexBuilder, boolean verboseErrors) throws Exception {
        FileInputStream is = new FileInputStream(file.getAbsolutePath());
        smaliFlexLexer lexer = new smaliFlexLexer(new InputStreamReader(is, "UTF-8"), 15);
        CommonTokenStream tokens = new CommonTokenStream(lexer);
        lexer.setSourceFile(file);
        smaliParser parser = new smaliParser(tokens);
        parser.setVerboseErrors(verboseErrors);
        CommonTree root = parser.smali_file().getTree();
        CommonTreeNodeStream treeStream = new CommonTreeNodeStream(root);
        // The tree stream is given the token stream so the walker can reach the original tokens.
        treeStream.setTokenStream(tokens);
        smaliTreeWalker walker = new smaliTreeWalker(treeStream);
        walker.setDexBuilder(dexBuilder);
        walker.smali_file();
        return true;
    }
}
