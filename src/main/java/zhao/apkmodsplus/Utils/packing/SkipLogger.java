/*
 * Prints a "Skipping" line for a source directory on standard error, followed by the exception's
 * stack trace.
 */
package zhao.apkmodsplus.Utils.packing;

class SkipLogger {
    public void logSkip(String sourceDir, Exception ex) {
        System.err.println(String.format("Skipping %s", sourceDir));
        ex.printStackTrace(System.err);
    }
}
