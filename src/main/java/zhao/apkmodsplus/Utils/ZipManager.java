/*
 * Wraps one zip archive for browsing, editing and extraction, with static helpers that build new
 * archives from local files. The constructor reads every entry into a name-keyed map. Removals and
 * renames change only that map and a separate map of replacement headers, so the archive on disk
 * stays as it is until writeEntries copies the remaining entries into a new ZipWriter. Extraction
 * of encrypted entries stops on a wait until setPassword is called from another thread. File
 * progress and per-entry byte progress go to a ProgressListener throughout.
 */
package zhao.apkmodsplus.Utils;

import lib.zip.io.ZipItem;
import lib.zip.io.ZipReader;
import lib.zip.io.ZipWriter;

import android.content.Context;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.zip.ZipEntry;

public class ZipManager {
    /**
     * Current view of the archive, keyed by entry path. Each value is the ZipItem as read from
     * disk, so its data can still be read after its key changes.
     */
    private Map entries;
    private ZipReader zipFile;
    private String zipPath;
    /**
     * Replacement headers keyed by the original item name. writeEntries uses them in place of the
     * stored header when a key matches.
     */
    private Map renames;
    private PasswordCallback passwordRequester;
    /**
     * An empty string means no password is known yet. extractEntry asks for one only in that case.
     */
    private String password = "";

    /**
     * Recurses depth first and adds only regular files. Each directory level adds its name and a
     * "/" to the prefix, so prefix "" and a folder "res" holding "a.png" give the entry
     * "res/a.png". No entries are written for the directories themselves.
     */
    private static void addDirectory(ZipWriter zos, File dirObj, String prefix, ProgressListener displayer)
            throws IOException {
        if (dirObj.isDirectory()) {
            String dirname = prefix + dirObj.getName() + "/";
            for (File file : dirObj.listFiles())
                addDirectory(zos, file, dirname, displayer);
            return;
        }

        addFile(zos, dirObj, prefix, displayer);
    }

    /**
     * Extracts every file entry whose name starts with dir. Each name keeps only the part after
     * dir's last "/". For dir "res/drawable/", the entry "res/drawable/x/b.png" becomes "x/b.png"
     * under target. Names ending in "/" are skipped because extractEntry creates parent folders.
     */
    private void extractDirectory(String dir, String target, ProgressListener displayer, Thread runningThread) throws IOException {
        Set set = entries.keySet();
        int fileCount = entries.size();
        int count = 1;
        Iterator iterator = set.iterator();
        while (iterator.hasNext()) {
            String entry = (String) iterator.next();
            if (entry.endsWith("/"))
                continue;
            count += 1;
            displayer.onFileProgress(fileCount, count, entry);
            // Entries outside dir still count toward file progress but are not extracted.
            if (entry.startsWith(dir)) {
                ZipItem ze = (ZipItem) entries.get(entry);
                extractEntry(ze, resolveInside(target, entry.substring(dir.lastIndexOf("/") + 1)), displayer, runningThread);
            }
        }
    }

    /**
     * Guards against entry names that lead out of base. Both paths are made canonical, and the
     * target must start with base plus a separator. With base "/out", the name "../x" resolves to
     * "/x" and throws IOException. Adding the separator also rejects a sibling such as "/outer".
     */
    private static File resolveInside(String base, String name) throws IOException {
        File target = new File(base + File.separator + name);
        String dirPath = new File(base + File.separator).getCanonicalPath();
        if (!dirPath.endsWith(File.separator))
            dirPath = dirPath + File.separator;
        if (!target.getCanonicalPath().startsWith(dirPath))
            throw new IOException("Entry is outside of the target dir: " + name);
        return target;
    }

    /**
     * Loads the whole central directory at once. With a null context the names are decoded as
     * UTF-8, otherwise with the encoding from AppPrefs. If two entries share a name, the later one
     * replaces the earlier in the map.
     */
    public ZipManager(String path, Context context, PasswordCallback passwordRequester) throws IOException {
        this.zipPath = path;
        this.passwordRequester = passwordRequester;
        zipFile = new ZipReader(path, context == null ? "UTF-8" : AppPrefs.getDefaultEncoding(context));
        zipFile.setStrict(false);
        entries = new HashMap();
        renames = new HashMap();
        Enumeration e = zipFile.getEntries();
        for (; e.hasMoreElements(); ) {
            ZipItem ze = (ZipItem) e.nextElement();
            entries.put(ze.getName(), ze);
        }
    }

    /**
     * Any method other than DEFLATED or STORED is reported as "NONE".
     */
    public static String compressionMethodName(int method) {
        if (method == ZipEntry.DEFLATED)
            return "DEFLATED";
        else if (method == ZipEntry.STORED)
            return "STORED";
        else
            return "NONE";
    }

    /**
     * Gives compressed size over original size as a percentage with one decimal. The pattern
     * multiplies by 100, so 250 over 1000 bytes gives "25.0%".
     */
    public static String getCompressionRatio(ZipItem ze) {
        long originalSize = ze.getSize();
        long compressedSize = ze.getCompressedSize();
        DecimalFormat df = new DecimalFormat("#.0%");
        return df.format((double) (compressedSize) / originalSize);
    }

    /**
     * Synchronized so that it owns the monitor that wait() needs. setPassword holds the same
     * monitor. After one password is set, later encrypted entries reuse it without asking again.
     * If the wait is interrupted, the method returns and the entry is not written.
     */
    private synchronized void extractEntry(ZipItem ze, File target, ProgressListener displayer, Thread runningThread) throws IOException {
        if (ze.isEncrypted()) {
            if (password.equals("")) {
                passwordRequester.requestPassword(runningThread, this);
                try {
                    // blocks until setPassword() supplies the password
                    this.wait();
                    zipFile.setPassword(password.getBytes());
                } catch (InterruptedException e) {
                    System.out.println("AskPassword Interrupted");
                    return;
                }
            }
        }

        // Any existing target is deleted and recreated, so extraction always overwrites.
        if (!target.getParentFile().exists())
            target.getParentFile().mkdirs();
        if (target.exists())
            target.delete();
        target.createNewFile();

        byte[] b = new byte[1048576];
        InputStream is = zipFile.getInputStream(ze);
        is = new BufferedInputStream(is);
        OutputStream fos = new FileOutputStream(target);
        OutputStream os = new BufferedOutputStream(fos);
        long fileSize = ze.getSize();
        int len;
        int count = 1;
        try {
            while ((len = is.read(b)) != -1) {
                os.write(b, 0, len);
                // Progress is estimated from full buffers read before this one plus the current
                // length. With a 1 MiB buffer and a 3 MiB entry, the first full read reports 33.
                displayer.onProgress(100, (int) (((double) (count - 1) * b.length + len) / fileSize * 100));
                count += 1;
            }
        } finally {
            os.close();
            is.close();
        }
    }

    /**
     * Stamps the entry with the current time, not the file's modification time. The percentage
     * total comes from available() taken before any read.
     */
    private static void addFile(ZipWriter zos, File fileObj, String prefix, ProgressListener displayer)
            throws IOException {
        ZipItem fileEntry = new ZipItem(prefix + fileObj.getName());

        fileEntry.setTime(System.currentTimeMillis());

        InputStream origin = new FileInputStream(fileObj);
        origin = new BufferedInputStream(origin);
        zos.putNextEntry(fileEntry);
        int len;
        int count = 1;
        int bfSize = 10240;
        byte data[] = new byte[bfSize];

        int totalSize = origin.available();
        while ((len = origin.read(data)) != -1) {
            zos.write(data, 0, len);
            displayer.onProgress(100, (int) ((len + (double) (count - 1) * data.length) / totalSize * 100));
            count++;
        }

        zos.closeEntry();
        origin.close();
    }

    /**
     * Deletes any existing output and creates missing parent folders first. A directory is stored
     * under its own name, because compressFolder strips the parent path. A single file is stored
     * under its bare name. A path that is neither a file nor a directory throws.
     */
    public static void compressFile(Context context, File fileObj, String outZipPath, String comment, String password, int level, int method, ProgressListener displayer)
            throws IOException {
        if (!new File(outZipPath).getParentFile().exists())
            new File(outZipPath).getParentFile().mkdirs();
        if (new File(outZipPath).exists())
            new File(outZipPath).delete();
        String codePage = AppPrefs.getDefaultEncoding(context) ;
        if (fileObj.isDirectory()) {
            compressDirectoryTo(fileObj, outZipPath,comment,codePage, password,level,method,displayer);
        } else if (fileObj.isFile()) {
            writeFileEntryTo(fileObj.toString(), fileObj.getName(),comment, codePage, password, level, method, outZipPath,  displayer);
        } else
            throw new IOException("can not access file!");
    }

    /**
     * Writes every listed item into one archive. Each FileEntry must be a LocalFileEntry, because
     * its file field is read through a cast. If an item cannot be accessed, the writer is closed
     * before the IOException so the output stream is released.
     */
    public static void compressFiles(Context context, List<FileEntry> files, String outZipPath,String comment, String password, int level, int method, ProgressListener displayer) throws IOException {
        if (!new File(outZipPath).getParentFile().exists())
            new File(outZipPath).getParentFile().mkdirs();
        if (new File(outZipPath).exists())
            new File(outZipPath).delete();
        FileOutputStream os = new FileOutputStream(outZipPath);
        ZipWriter zos = new ZipWriter(os);
        String codePage = AppPrefs.getDefaultEncoding(context);

        int fileCount = files.size();
        int mCount = 0;
        for (FileEntry file : files) {
            File fileObj = ((LocalFileEntry) file).file;
            if (fileObj.isDirectory()) {
                // Using the parent as root keeps the folder's own name at the start of each entry
                // path.
                compressFolder(fileObj.getParent(), fileObj,comment, codePage, password, level, method, zos, displayer);
                mCount++;
            } else if (fileObj.isFile()) {
                mCount++;
                writeFileEntry(fileObj.toString(), fileObj.getName(),comment ,codePage, password, level, method,  zos, displayer);
            } else {
                zos.close();
                throw new IOException("can not access file!");
            }
            displayer.onFileProgress(fileCount, mCount, fileObj.toString());
        }
        zos.close();
    }

    /**
     * Opens the output and closes it around one call to compressFolder, so the whole tree goes
     * into a single archive.
     */
    private static void compressDirectoryTo(File dirObj, String outZipPath, String comment,String codePage, String password, int level, int method, ProgressListener displayer)
            throws IOException {
        FileOutputStream os = new FileOutputStream(outZipPath);
        ZipWriter zos = new ZipWriter(os);
        compressFolder(dirObj.getParent(), dirObj,comment ,codePage, password, level, method, zos, displayer);
        zos.close();
    }

    /**
     * Entry names are file paths with rootPath cut off the front. Root "/sdcard/out" and file
     * "/sdcard/out/res/a.png" give "/res/a.png", and the leading "/" is then dropped to get
     * "res/a.png". The progress count covers only this folder's direct children, and each
     * subfolder counts as one.
     */
    private static void compressFolder(String rootPath, File dirObj,String comment, String codePage, String password, int level, int method, ZipWriter zos, ProgressListener displayer)
            throws IOException {
        File[] files = dirObj.listFiles();

        int fileCount = files.length;
        int mCount = 0;

        for (File fileObj : files) {
            if (fileObj.isFile()) {
                String entryName = fileObj.toString().substring(rootPath.length());
                if (entryName.startsWith("/"))
                    entryName = entryName.substring(1);
                writeFileEntry(fileObj.toString(), entryName,comment, codePage, password, level, method,zos, displayer);
            } else {
                compressFolder(rootPath, fileObj,comment, codePage, password, level, method, zos, displayer);
            }
            mCount++;
            displayer.onFileProgress(fileCount, mCount, fileObj.toString());
        }
    }

    private void extractEntryByName(String name, File target, ProgressListener displayer, Thread runningThread) throws IOException {
        extractEntry((ZipItem) entries.get(name), target, displayer, runningThread);
    }

    /**
     * Applies encoding, level and method to the writer before each entry. A null or empty comment
     * or password leaves the writer's earlier setting as it was.
     */
    private static void writeFileEntry(String filename, String entryName, String comment, String encoding, String password, int level, int method, ZipWriter os, ProgressListener displayer)
            throws IOException {
        ZipItem entry = new ZipItem(entryName);
        os.setEncoding(encoding);
        if (comment != null && !comment.equals(""))
            os.setComment(comment);
        if (password != null && !password.equals(""))
            os.setPassword(password.getBytes());
        os.setLevel(level);
        os.setMethod(method);
        entry.setTime(System.currentTimeMillis());
        os.putNextEntry(entry);
        InputStream is = new FileInputStream(filename);
        is = new BufferedInputStream(is);
        int size = 1024 * 300;
        byte[] buffer = new byte[size];
        int len;
        int count = 1;
        int totalSize = is.available();
        while ((len = is.read(buffer)) != -1) {
            os.write(buffer, 0, len);
            displayer.onProgress(100, (int) (((double) (count - 1) * buffer.length + len) / totalSize * 100));
            count += 1;
        }
        os.closeEntry();
        is.close();
    }

    /**
     * Creates a new archive holding just this one entry and closes it.
     */
    private static void writeFileEntryTo(String filename, String entryName, String comment, String encoding, String password, int level, int method, String zipPath, ProgressListener displayer)
            throws IOException {
        ZipWriter os = new ZipWriter(new FileOutputStream(zipPath));
        writeFileEntry(filename, entryName, comment, encoding, password, level, method, os, displayer);
        os.close();
    }

    /**
     * The mark limit is the entry's uncompressed size, so a caller can read the whole entry and
     * then reset() to the start.
     */
    public InputStream openEntryStream(ZipItem entry) throws IOException {
        InputStream fis = new BufferedInputStream(zipFile.getInputStream(entry));
        fis.mark((int) entry.getSize());
        return fis;
    }

    /**
     * Returns the live map, so changes made by the caller affect every later write and extraction.
     */
    public Map getEntries() {
        return entries;
    }

    /**
     * Makes a new archive at level 7. It first writes every STORED entry again as deflated, then
     * passes to writeEntries the entries that were already compressed. Iteration runs over a copy,
     * because stored items are removed from the live map while the loop runs. After this call the
     * manager's map no longer holds those stored items.
     */
    public void recompress(File file, ProgressListener displayer) throws IOException {

        OutputStream out = new BufferedOutputStream(new FileOutputStream(file));
        ZipWriter zos = new ZipWriter(
            out);

        zos.setLevel(7);

        List templist=new ArrayList();
        templist.addAll(entries.values());
        Iterator iterator = templist.iterator();
        while (iterator.hasNext()) {

            ZipItem ze = (ZipItem) iterator.next();
            // stored entries are rewritten deflated, with 4 zero bytes appended to the extra field
            if (!isCompressed(ze)) {
                BufferedInputStream is;
                entries.values().remove(ze);
                // A pending rename is applied here, since writeEntries never sees this item.
                ZipItem newEntry = new ZipItem(renames.containsKey(ze.getName()) ? ((ZipItem) renames.get(ze.getName())).getName() : ze.getName());
                newEntry.setMethod(ZipEntry.DEFLATED);
                byte[] localExtra = ze.getExtra();
                int extraLength = localExtra.length;
                byte[] extra;
                if (extraLength > 0) {
                    extra = new byte[extraLength + 4];
                    Arrays.fill(extra, (byte) 0);
                    System.arraycopy(localExtra, 0, extra, 0, extraLength);
                } else {
                    extra = new byte[4];
                    Arrays.fill(extra, (byte) 0);
                }
                newEntry.setExtra(extra);
                zos.putNextEntry(newEntry);
                is = new BufferedInputStream(zipFile.getInputStream(ze));

                byte b[] = new byte[10 * 1024];
                int len;
                int count = 1;
                long totalSize = ze.getSize();
                while ((len = is.read(b)) != -1) {
                    zos.write(b, 0, len);
                    displayer.onProgress(100, (int) (((double) (count - 1) * b.length + len) / totalSize * 100));
                    count += 1;
                }
                zos.closeEntry();
                is.close();
            }
        }
        writeEntries(zos, displayer);
        zos.close();
    }

    /**
     * Wakes the thread waiting in extractEntry. The field is set before notify so the waiter reads
     * the new value.
     */
    public synchronized void setPassword(String p) {
        password = p;
        this.notify();
    }

    /**
     * A name ending in "/" is treated as a folder. Every key with that prefix, the folder key
     * included, gets the new prefix. "res/" to "assets/" turns "res/a.png" into "assets/a.png".
     * Keys are collected first because renameEntry changes the map that the key set belongs to.
     */
    public void renameTree(String name, String rename) {
        if (name.endsWith("/")) {
            List<String> fileArray = new ArrayList<>();
            Set nameSet = entries.keySet();
            Iterator nameIterator = nameSet.iterator();
            while (nameIterator.hasNext()) {
                String currentName = (String) nameIterator.next();
                if (currentName.startsWith(name)) {
                    fileArray.add(currentName);
                }
            }

            for (String file : fileArray) {
                if (!file.equals(name))
                    renameEntry(file, rename + file.substring(name.length()));
                else
                    renameEntry(file, rename);
            }
        } else
            renameEntry(name, rename);
    }

    public void close() {
        zipFile.close();
    }

    /**
     * Copies each remaining entry's stored data from the open archive into zos, using the renamed
     * header when one exists for the item's original name. The caller owns zos and must close it.
     * Null values are skipped. Per-entry progress divides by the entry's uncompressed size.
     */
    public void writeEntries(ZipWriter zos, ProgressListener displayer) throws IOException {
        Collection tempList = entries.values();
        int len;
        int fileCount = tempList.size();
        int count = 0;
        byte[] buffer = new byte[20480];
        Iterator iterator = tempList.iterator();
        while (iterator.hasNext()) {
            ZipItem zipEntry = (ZipItem) iterator.next();
            if (zipEntry == null)
                continue;
            String entryName = zipEntry.getName();
            InputStream is = zipFile.getInputStream(zipEntry);
            is = new BufferedInputStream(is);
            if (renames.containsKey(entryName))
                zos.putNextEntry((ZipItem) renames.get(entryName));
            else
                zos.putNextEntry(zipEntry);
            int mCount = 1;
            long entrySize = zipEntry.getSize();
            while ((len = is.read(buffer)) != -1) {
                zos.write(buffer, 0, len);
                displayer.onProgress(100, ((int) ((len + (double) (mCount - 1) * buffer.length) / entrySize * 100)));
                mCount++;
            }
            // The file count given here starts at 0, so it is the number of entries done before
            // this one.
            displayer.onFileProgress(fileCount, count, zipEntry.getName());
            zos.closeEntry();
            is.close();
            count++;
        }
    }

    /**
     * Local files are written first under the given prefix, then every entry already in the map.
     */
    public void writeZipFromFiles(File outFile, File file, String prefix, ProgressListener displayer)
            throws IOException {
        OutputStream out = new BufferedOutputStream(new FileOutputStream(outFile));

        ZipWriter zos = new ZipWriter(out);

        if (file.isDirectory()) {
            addDirectory(zos, file, prefix, displayer);
        } else if (file.isFile()) {
            displayer.onFileProgress(100, 100, file.toString());
            addFile(zos, file, prefix, displayer);
        }

        writeEntries(zos, displayer);

        zos.close();
    }

    /**
     * The old entry with this name is dropped from the map first, so only the new content is
     * written. The removal also stays in effect for any later write. The new file becomes the
     * first entry, and the rest are copied after it.
     */
    public void writeZipWithFile(File outFile, String name, String filePath, ProgressListener displayer) throws IOException {
        entries.remove(name);
        ZipItem zipEntry = new ZipItem(name);
        zipEntry.setTime(System.currentTimeMillis());
        InputStream r = new FileInputStream(filePath);

        BufferedInputStream br = new BufferedInputStream(r);
        byte b[] = new byte[10240];
        int len;
        int count = 1;
        // available() on the raw stream, read before copying starts, is used as the file size for
        // progress.
        long totalSize = r.available();
        ZipWriter zos = new ZipWriter(
            new BufferedOutputStream(new FileOutputStream(outFile)));
        zos.putNextEntry(zipEntry);
        while ((len = br.read(b)) != -1) {
            zos.write(b, 0, len);
            displayer.onProgress(100, (int) (((double) (count - 1) * b.length + len) / totalSize * 100));
            count += 1;
        }
        zos.closeEntry();

        writeEntries(zos, displayer);
        br.close();
        zos.close();
    }

    /**
     * Works like writeZipWithFile but takes the content from memory. The new entry gets no
     * timestamp and reports no byte progress.
     */
    public void writeZipWithBytes(File outFile, String name, byte[] buf, ProgressListener displayer) throws IOException {
        entries.remove(name);

        ZipItem zipEntry = new ZipItem(name);

        ZipWriter zos = new ZipWriter(
            new BufferedOutputStream(new FileOutputStream(outFile)));
        zos.putNextEntry(zipEntry);
        zos.write(buf);

        writeEntries(zos, displayer);

        zos.close();
    }

    /**
     * Rewrites the archive with only the current entries and renames.
     */
    public void writeTo(File file, ProgressListener displayer) throws IOException {
        FileOutputStream out = new FileOutputStream(file);
        ZipWriter zos = new ZipWriter(out);
        writeEntries(zos, displayer);
        zos.close();
    }

    /**
     * A trailing "/" removes the folder key and every key under it. Only the map changes; the
     * archive on disk stays as it is until it is written out.
     */
    public void removeEntry(String s) {
        if (s.endsWith("/")) {
            List<String> fileArray = new ArrayList<>();
            Set nameSet = entries.keySet();
            Iterator nameIterator = nameSet.iterator();
            while (nameIterator.hasNext()) {
                String name = (String) nameIterator.next();
                if (name.startsWith(s)) {
                    fileArray.add(name);
                }
            }

            for (String file : fileArray) {
                entries.remove(file);
            }
        } else {
            entries.remove(s);
        }
    }

    /**
     * Entries stay keyed by the new name but keep the original ZipItem, so data is still read from
     * its old position. The renames map is keyed by the moved item's own name because writeEntries
     * looks it up with that name, so a later rename replaces the earlier header. For example,
     * renaming "a/b.txt" to "c/b.txt" and then to "d/b.txt" leaves entries["d/b.txt"] holding the
     * item named "a/b.txt", and renames["a/b.txt"] holding a new header named "d/b.txt".
     */
    public void renameEntry(String name, String rename) {
        ZipItem renamed = new ZipItem(rename);
        ZipItem ze = (ZipItem) entries.get(name);
        // name must be a current key. Otherwise ze is null and getName throws
        // NullPointerException.
        renames.put(ze.getName(), renamed);
        entries.remove(name);
        entries.put(rename, ze);
    }

    /**
     * A folder is extracted into outDir under its last path segment, so "res/drawable/" goes to
     * outDir/drawable. A single file is written under its base name only, without its folders.
     */
    public void extractTo(String name, String outDir, ProgressListener displayer, Thread runningThread) throws IOException {
        if (name.endsWith("/")) {
            File dir = new File(outDir + "/" + new File(name).getName());
            extractDirectory(name, dir.toString(), displayer, runningThread);
        } else {
            extractEntryByName(name, resolveInside(outDir, new File(name).getName()), displayer, runningThread);
        }
    }

    /**
     * Keeps each entry's full path under outDir. resolveInside rejects names that would land
     * outside it, and the IOException ends the loop.
     */
    public void extractAll(String outDir, ProgressListener displayer, Thread runningThread) throws IOException {
        int fileCount = entries.keySet().size();
        int count = 1;
        Set nameSet = entries.keySet();
        Iterator nameIterator = nameSet.iterator();
        while (nameIterator.hasNext()) {
            String name = (String) nameIterator.next();
            if (name.endsWith("/"))
                continue;
            count++;
            displayer.onFileProgress(fileCount, count, name);
            ZipItem ze = (ZipItem) entries.get(name);
            extractEntry(ze, resolveInside(outDir, name), displayer, runningThread);
        }
    }

    public void renameEntries(List<FileEntry> fileList, String rename,ProgressListener displayer) {

        int fileCount = fileList.size();
        int count = 1;
        for (FileEntry file : fileList) {
            // file.path is the current entry path. The new path is rename plus file.name, with a
            // trailing "/" for directories, so "lib/" and "x.so" give "lib/x.so".
            renameTree(file.path, rename + file.name + (file.isDirectory() ? "/" : ""));
            // Progress is reported after each item is renamed, with the done count starting at 1.
            displayer.onFileProgress(fileCount, count, file.path);
            count++;
        }
    }

    /**
     * Folders go to outDir plus the item's name, and files to outDir plus their base name.
     */
    public void extractList(List<FileEntry> files, String outDir, ProgressListener displayer, Thread runningThread) throws IOException {
        int fileCount = files.size();
        int count = 1;
        for (FileEntry file : files) {
            if (file.isDirectory()) {
                extractDirectory(file.path, outDir + "/" + file.name, displayer, runningThread);
            } else {
                extractEntryByName(file.path, resolveInside(outDir, file.name), displayer, runningThread);
            }
            count++;
            displayer.onFileProgress(fileCount, count, file.path);
        }
    }

    /**
     * Delegates to removeEntry, so folder paths ending in "/" remove their whole subtree.
     */
    public void removeEntries(List<FileEntry> fileList, ProgressListener displayer) {
        int fileCount = fileList.size();
        for (FileEntry file : fileList) {
            removeEntry(file.path);
            displayer.onFileProgress(fileCount, 0, file.path);
        }
    }

    public ZipReader getZipFile() {
        return zipFile;
    }


    /**
     * Any method other than STORED counts as compressed, unknown ones included.
     */
    public boolean isCompressed(ZipItem ze) {
        return ze.getMethod() != ZipEntry.STORED;
    }


    public String getZipPath() {
        return zipPath;
    }

    /**
     * Encrypted entries return false without reading, so no password prompt is triggered. Entries
     * under 10 bytes also return false. Otherwise the first 8 bytes are compared with the
     * signature.
     */
    public boolean isPng(ZipItem zipEntry) throws IOException {
        if (zipEntry.isEncrypted())
            return false;
        InputStream is = zipFile.getInputStream(zipEntry);
        if (zipEntry.getSize() < 10) {
            is.close();
            return false;
        }
        byte[] buffer = new byte[8];
        is.read(buffer);
        // PNG file signature
        byte[] png = new byte[]{-119, 80, 78, 71, 13, 10, 26, 10};
        if (Arrays.equals(buffer, png)) {
            is.close();
            return true;
        }
        is.close();
        return false;
    }
}
