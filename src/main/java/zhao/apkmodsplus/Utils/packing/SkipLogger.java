package zhao.apkmodsplus.Utils.packing;

import org._0.O.o.o._0O;

class SkipLogger implements _0O {
    @Override
    public void o(String sourceDir, Exception ex) {
        System.err.println(String.format("Skipping %s", sourceDir));
        ex.printStackTrace(System.err);
    }
}
