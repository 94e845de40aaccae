/*
 * Each job reads the string pool of one entry of the APK with AxmlEditor, builds an old-to-new
 * list for it and rewrites the pool in memory. copyApk then copies every zip entry into a new file
 * beside the source, swapping in the rewritten bytes and renamed entries. The smali methods only
 * forward to DexDisassembler and SmaliAssembler.
 */
package zhao.apkmodsplus.Utils.signing;

import android.content.Context;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.zip.CRC32;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipOutputStream;

import zhao.apkmodsplus.Utils.FileUtils;
import zhao.apkmodsplus.Utils.PackageHelper;
import zhao.apkmodsplus.Utils.ProgressListener;
import zhao.apkmodsplus.Utils.packing.SmaliAssembler;
import zhao.apkmodsplus.Utils.packing.DexDisassembler;
import zhao.apkmodsplus.Utils.res.editor.AxmlEditor;

/**
 * The APK jobs: clone under a new package name, confuse the resource file names, and
 * disassemble / assemble smali. Clone and confuse write a new APK beside the source.
 */
public class ApkRewriter {
    private final Context context;

    public ApkRewriter(Context context) {
        this.context = context;
    }

    /** Writes name_clone.apk whose manifest carries newPackageName instead of the APK's package. */
    public void rebuildApk(String apkPath, String newPackageName, ProgressListener listener) throws IOException {
        // Only pool strings equal to this name change, so com.a becomes the new name while a class
        // name such as com.a.Main stays.
        String oldName = new PackageHelper(context).getPackageInfo(apkPath).packageName;
        ZipFile zip = new ZipFile(apkPath);
        AxmlEditor axml = AxmlEditor.parse(zip.getInputStream(zip.getEntry("AndroidManifest.xml")));
        // The manifest is already in memory, so the zip can close before copyApk reopens it.
        zip.close();
        List<String> strings = new ArrayList<>();
        List<String> newStrings = new ArrayList<>();
        axml.readStrings(strings);
        for (String s : strings) newStrings.add(s.equals(oldName) ? newPackageName : s);
        ByteArrayOutputStream manifest = new ByteArrayOutputStream();
        axml.replaceStrings(strings, newStrings, manifest);
        Map<String, byte[]> replaced = new HashMap<>();
        replaced.put("AndroidManifest.xml", manifest.toByteArray());
        // No renames: every entry keeps its name and only the manifest bytes differ.
        copyApk(apkPath, outputPath(apkPath, "_clone"), new HashMap<String, String>(), replaced, listener);
    }

    /**
     * Writes name_confuse.apk in which every file under res/ named in resources.arsc gets a short
     * name under r/ (keeping its extension), and the table's strings are changed to match.
     */
    public void renameResources(String apkPath, ProgressListener listener) throws IOException {
        ZipFile zip = new ZipFile(apkPath);
        AxmlEditor arsc = AxmlEditor.parse(zip.getInputStream(zip.getEntry("resources.arsc")));
        List<String> strings = new ArrayList<>();
        List<String> newStrings = new ArrayList<>();
        arsc.readStrings(strings);
        Map<String, String> renames = new HashMap<>();
        for (String s : strings) {
            // Only strings naming an existing entry under res/ are renamed, each once, in pool
            // order.
            if (s.startsWith("res/") && zip.getEntry(s) != null && !renames.containsKey(s)) {
                int dot = s.lastIndexOf('.');
                // Names count up in base 36 from the map size, giving r/0 through r/z and then
                // r/10. The extension is kept only when its dot follows the last slash, so
                // res/raw/data gets none.
                renames.put(s, "r/" + Integer.toString(renames.size(), 36) + (dot > s.lastIndexOf('/') ? s.substring(dot) : ""));
            }
            // Every pool string gets a slot in newStrings, so it lines up with strings index by
            // index.
            newStrings.add(renames.containsKey(s) ? renames.get(s) : s);
        }
        zip.close();
        ByteArrayOutputStream table = new ByteArrayOutputStream();
        arsc.replaceStrings(strings, newStrings, table);
        Map<String, byte[]> replaced = new HashMap<>();
        replaced.put("resources.arsc", table.toByteArray());
        copyApk(apkPath, outputPath(apkPath, "_confuse"), renames, replaced, listener);
    }

    /** Disassembles a dex, or the classes.dex of an APK, into smaliDir. */
    public static void disassembleDex(File dexOrApk, File smaliDir) throws IOException {
        DexDisassembler.disassemble(dexOrApk, smaliDir, false);
    }

    /** Assembles the smali files under smaliDir into dexOut. */
    public static void assembleSmali(File smaliDir, File dexOut) throws IOException {
        SmaliAssembler.assemble(smaliDir, dexOut);
    }

    private static String outputPath(String apkPath, String suffix) {
        int dot = apkPath.lastIndexOf('.');
        // E.g. /a/app.apk gives /a/app_clone.apk, while /a.b/app, whose dot comes before the last
        // slash, gives /a.b/app_clone.apk.
        return (dot > apkPath.lastIndexOf('/') ? apkPath.substring(0, dot) : apkPath) + suffix + ".apk";
    }

    /** Copies every entry, under its new name if renamed and with new bytes if replaced. */
    private static void copyApk(String in, String out, Map<String, String> renames, Map<String, byte[]> replaced,
                                ProgressListener listener) throws IOException {
        ZipFile zip = new ZipFile(in);
        ZipOutputStream zos = new ZipOutputStream(new FileOutputStream(out));
        int i = 0;
        for (Enumeration<? extends ZipEntry> e = zip.entries(); e.hasMoreElements(); ) {
            ZipEntry entry = e.nextElement();
            // Both maps are keyed by the original entry name.
            String name = renames.containsKey(entry.getName()) ? renames.get(entry.getName()) : entry.getName();
            InputStream is = zip.getInputStream(entry);
            // A replaced entry's stream is still opened and closed, but not read.
            byte[] data = replaced.containsKey(entry.getName()) ? replaced.get(entry.getName()) : FileUtils.readAllBytes(is);
            is.close();
            ZipEntry copy = new ZipEntry(name);
            copy.setMethod(entry.getMethod());
            // ZipOutputStream needs the size, compressed size and CRC before a STORED entry is
            // written; deflated entries are measured as they are written.
            if (entry.getMethod() == ZipEntry.STORED) {
                CRC32 crc = new CRC32();
                crc.update(data);
                copy.setSize(data.length);
                copy.setCompressedSize(data.length);
                copy.setCrc(crc.getValue());
            }
            zos.putNextEntry(copy);
            zos.write(data);
            // Reports the total entry count, the number done so far and the name just written.
            listener.onFileProgress(zip.size(), ++i, name);
        }
        zos.close();
        zip.close();
    }
}
