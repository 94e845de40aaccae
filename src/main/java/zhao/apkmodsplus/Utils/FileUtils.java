/*
 * Static helpers for the file browser: byte search and stream reading, size and date formatting,
 * listing of local folders and archive levels as sorted entry lists, and copy, move, delete and
 * rename on the local file system. Batch methods walk a list of LocalFileEntry items and delegate
 * to per-item methods, which reach copyEntry, copyDirectory, copySingleFile and deleteRecursively
 * and report to a ProgressListener that most paths allow to be null. Both listing methods build
 * their entries, append a ".." entry when not at the top, then sort with the comparator named by
 * the sort preference. The magic-number checks peek at a stream's first bytes and depend on mark
 * and reset.
 */
package zhao.apkmodsplus.Utils;

import android.support.v4.content.FileProvider;
import lib.zip.io.ZipItem;
import zhao.apkmodsplus.Utils.io.DataReader;
import zhao.apkmodsplus.adapter.PathTree;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.EOFException;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URLConnection;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

import zhao.apkmodsplus.R;

public class FileUtils {
    
	
    /**
     * Returns the first index where pattern occurs in source, or -1. A non-empty source with an
     * empty pattern gives 0, and an empty source always gives -1. Every start position is tried in
     * full, so the cost is source.length times pattern.length.
     */
    public static int indexOfBytes(byte[] source, byte[] pattern) {
		for (int i=0; i<source.length; i++) {
			boolean flag=true;
			for (int j=0; j<pattern.length; j++) {
				// Once a byte mismatches, flag stays false for the rest of the inner loop, and a
				// pattern that runs past the end also fails: source {1,2} with pattern {2,3} gives
				// -1.
				if(flag && i+j<source.length && source[i+j]==pattern[j]) flag=true;
				else flag=false;
			}
			if(flag) return i;
		}
		return -1;
	}
	

	/**
	 * Reads input to its end into memory and wraps the bytes; input is left open, and the returned
	 * stream supports mark and reset.
	 */
	public static ByteArrayInputStream toByteArrayStream(InputStream input) throws IOException {
		return new ByteArrayInputStream(readAllBytes(input));
	}

    
    /**
     * Formats the millisecond timestamp with Date.toLocaleString, so the text follows the device's
     * default locale and time zone.
     */
    public static String formatDate(long timestamp) {
        Calendar mCalendar = Calendar.getInstance();
        mCalendar.setTimeInMillis(timestamp);
        Date mDate = mCalendar.getTime();
        return mDate.toLocaleString();
    }
    
    /**
     * Creates dstFolder first, replacing a plain file of that name, and then applies copyEntry's
     * rules.
     */
    public static void copyToDirectory(File srcFile, String dstFolder, Context con, ProgressListener listener) throws IOException {
        FileUtils.ensureDirectory(dstFolder);
        copyEntry(srcFile, dstFolder, con, listener);
    }

    
    /**
     * Copies one file into dstFolder under its own name, overwriting any file already there, and
     * reports onProgress(100, percent) after each read.
     */
    private static void copySingleFile(File srcFile, String dstFolder, ProgressListener listener) throws IOException {
    	
    	try (final FileInputStream in = new FileInputStream(srcFile);
    	     final FileOutputStream out = new FileOutputStream(dstFolder + File.separator + srcFile.getName())) {
            final BufferedInputStream bis = new BufferedInputStream(in); 
            final BufferedOutputStream bos = new BufferedOutputStream(out); 
            final byte[] buf = new byte[1024*300];
            int len = 0, i = 1;
            double total = 0;
            // available() on a freshly opened FileInputStream stands as the file length in the
            // percentage.
            long size = in.available(); 
            while ((len = bis.read(buf)) != -1) {
            	bos.write(buf, 0, len);
            	// Bytes so far, counting every earlier read as a full buffer: with the 307200-byte
            	// buffer and a 500000-byte file, the first read gives 307200 (61%) and the second
            	// gives 192800 + 307200 = 500000 (100%).
            	total = len+ (double)(i-1)*buf.length;
            	 if(listener !=null)
            		 listener.onProgress(100, (int)(total/(double)size*100));
            	 i++;
        	
            }
            // Closing bos flushes its buffered bytes into out; try-with-resources closes only in
            // and out, so without this the tail of the file could be lost.
            bis.close();
            bos.close();
    	}
    } 

    
    /**
     * If path names an existing plain file, that file is deleted and the call repeats to create
     * the directory in its place. A failed mkdirs, or any other error, is rethrown unchecked
     * through sneakyThrow, so callers see it without a throws clause.
     */
    public static void ensureDirectory(String path) {
        try {
            final File f = new File(path);
            if (!f.exists()) {
                if(!f.mkdirs())
                	throw new Exception("Could not create folder!");
            } else if (f.isFile()) {
                f.delete();
                ensureDirectory(f.toString());
            }
        } catch (Throwable e) {
            throw sneakyThrow(e);
        }
    }
    
    
	/**
	 * Reads the whole asset into memory and decodes it as UTF-8.
	 */
	public static String readAsset(Context context, String fileName) throws IOException {
		InputStream input = context.getAssets().open(fileName);
		ByteArrayOutputStream output = new ByteArrayOutputStream();
		byte buf[] = new byte[2048];
		int c;
		while ((c = input.read(buf)) != -1) {
			output.write(buf, 0, c);
		}
		output.close();
		input.close();
		return new String(output.toByteArray(), "UTF-8");
	}

    
    /**
     * With directoriesOnly true, only directories are listed. Hidden entries appear only when the
     * preference allows them. lastModified and size are what TimeComparator and SizeComparator
     * read.
     */
    @SuppressWarnings("unchecked")
	public static List listFileItems(Context context, File file, boolean directoriesOnly) {
        final List items = new ArrayList();
        final File[] files = file.listFiles();
        // listFiles gives null when file cannot be listed as a directory; the result is then
        // empty, without even a ".." entry.
        if (null == files) {
            return items;
        }
        for (File f : files) {
            if (f.isHidden() && !AppPrefs.isShowHide(context)) {
                continue;
            }
            
            if(f.isFile() && directoriesOnly)
            	continue;
            final LocalFileEntry fileInfo = new LocalFileEntry();
            fileInfo.file = f;
            fileInfo.name = f.getName();
            fileInfo.path = f.toString();
            long modTime = f.lastModified();
            fileInfo.lastModified = modTime;
            fileInfo.date = formatDate(modTime);
            // Size fields are set only for files, so directories keep whatever size FileEntry
            // starts with.
            if (f.isFile()) {
                long size = f.length();
                fileInfo.size = size;
                fileInfo.sizeUnit = formatSize(size);
            }
            items.add(fileInfo);
        }
        
        // Exact string comparison with AppPaths.rootPath decides whether ".." is left out, so a
        // trailing slash on either side changes the result.
        if(!file.toString().equals(AppPaths.rootPath)) {
			final LocalFileEntry parentEntry = new LocalFileEntry();
			// The parent entry's file is ".." and its path is ".", not the real parent folder.
			parentEntry.file = new File("..");
			parentEntry.name = "..";
			parentEntry.path = ".";
			parentEntry.date = "";
			items.add(parentEntry);
		}
        
        // Any sort value other than the three names falls back to name order.
        String type = AppPrefs.getSortMethod(context);
        if(type.equals("sort_by_size"))
			Collections.sort(items, new SizeComparator());
		else if(type.equals("sort_by_type"))
			Collections.sort(items, new TypeComparator());
		else if(type.equals("sort_by_time"))
			Collections.sort(items, new TimeComparator());
		else 
			Collections.sort(items, new NameComparator());
        
        return items;
    }

    
    @SuppressWarnings("unchecked")
	public static List listArchiveEntries(ZipManager zip, PathTree tree, Context context, String command) {
		// The command moves tree before listing: "pop" goes up one level, "/" and "refresh" stay
		// where they are, and any other string is pushed as a child folder name.
		if (command.equals("pop"))
			tree.popDir();
		else if(!(command.equals("/")||command.equals("refresh"))){
			tree.pushDir(command);
		}
		
		final List<EntryInfo> items = new ArrayList<EntryInfo>();
		final List<String> children = Collections.synchronizedList(tree
				.currentChildren());
		for (String string : children) {
			EntryInfo info = new EntryInfo();
			// path holds the full entry path used for the map lookup. Directory paths end in "/",
			// and that slash is what makes isDirectory true.
			info.path = tree.currentPath() + string;
			// Entries are looked up by full path, and for a file child the time, size and method
			// are read without a null check, so every file child must have an entry in the map.
			ZipItem entry = (ZipItem) zip.getEntries().get(info.path);
			info.entry=entry;
			if (info.isDirectory()) {
				// Drops the trailing "/" so a folder "res/" shows as "res" while path keeps the
				// slash.
				string = string.substring(0, string.length() - 1);
			}
			info.name = string;
			if (!info.isDirectory()) {
				info.lastModified = entry.getTime();
				info.date = formatDate(entry.getTime());
				info.size = entry.getSize();
				info.sizeUnit = formatSize(info.size);
				info.method = ZipManager.compressionMethodName(entry.getMethod());
			}
			items.add(info);
		}
		
		// An empty current path is the archive root, where no ".." entry is added.
		if(!tree.currentPath().equals("")) {
			EntryInfo parentEntry = new EntryInfo();
			parentEntry.name = "..";
			// The trailing slash makes isDirectory true for this entry, so size and time sorting
			// place it by name order.
			parentEntry.path = "../";
			parentEntry.date="";
			items.add(parentEntry);
		}

		String type = AppPrefs.getSortMethod(context);
		if(type.equals("sort_by_size"))
			Collections.sort(items, new SizeComparator());
		else if(type.equals("sort_by_type"))
			Collections.sort(items, new TypeComparator());
		else if(type.equals("sort_by_time"))
			Collections.sort(items, new TimeComparator());
		else 
			Collections.sort(items, new NameComparator());
		
		return items;
	}

    
    /**
     * Opens file in another app with ACTION_VIEW. From API 24 it uses a content Uri from the
     * FileProvider authority with read permission granted; older versions pass a file Uri.
     */
    public static void openFile(File file, Activity activity) {
        final Intent i = new Intent(Intent.ACTION_VIEW);
        final Uri data;
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
        	i.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        	 data = FileProvider.getUriForFile(activity, "zhao.apkmodsplus.fileprovider", file);
        	
        }
        else
        	data = Uri.fromFile(file);
        final String type = URLConnection.guessContentTypeFromName(data.toString());
        if (type != null) {
        	if ("text/x-java".equals(type) || "text/xml".equals(type)) {
        		i.setDataAndType(data, "text/plain");
        	} else {
        		i.setDataAndType(data, type);
        	}
        } else i.setDataAndType(data, "*/*");
        // startActivity throws ActivityNotFoundException when no app handles this Uri and type.
        activity.startActivity(i);
    }
    
    
    /**
     * Returns the text after the last dot: "a.tar.gz" gives "gz", while "name." and "README" give
     * "".
     */
    public static String getFileExtension(String name) {
        if (name.contains(".")) {
            return name.substring(name.lastIndexOf('.') + 1);
        }
        return "";
    }

   
    /**
     * Copies a file or folder into dstFolder. The source's folder is the text before its last "/",
     * so sourceFile's path must contain a "/". If that folder equals dstFolder exactly, an
     * IOException with string resource l316 as its message is thrown instead of copying.
     */
    public static void copyEntry(File sourceFile, String dstFolder, Context con,
    		ProgressListener listener) throws IOException {
    	String ori = sourceFile.toString();
    	String ori_folder = ori.substring(0,ori.lastIndexOf("/"));
    	if(ori_folder.equals(dstFolder))
    		throw new IOException(con.getString(R.string.l316));
         // A folder is copied as a new subfolder named after the source; a file gets one
         // onFileProgress call before its bytes are copied.
         if (sourceFile.isDirectory()) {            
        	copyDirectory(sourceFile, dstFolder + "/" + sourceFile.getName(), listener);
         } else { 
        	if(listener!=null)
        		listener.onFileProgress(100, 100, sourceFile.getName());
            copySingleFile(sourceFile, dstFolder, listener);
        }
    }
    
    
    /**
     * Creates dst, then copies each child: folders recurse into a subfolder of the same name, and
     * files go through copySingleFile after an onFileProgress call. If src cannot be listed, dst
     * is left empty.
     */
    private static void copyDirectory(File src, String dst, ProgressListener listener) throws IOException {
        final File dstDir = new File(dst);
        if(!dstDir.exists())
        	dstDir.mkdirs();
          
         File[] files = src.listFiles(); 
         if (null == files)
        	 return;
         for (File sourceFile : files) {
           if (sourceFile.isDirectory()) { 
        	   copyDirectory(sourceFile, dst + File.separator + sourceFile.getName(), listener);
           } else { 
        	   if(listener!=null)
        		   listener.onFileProgress(100, 100, sourceFile.getName());
        	   copySingleFile(sourceFile, dst, listener);
           } 
         } 
     }
    
  
	/**
	 * Deletes the children before the folder because File.delete fails on a non-empty directory.
	 * Delete results are not checked, and the listener hears only about files, each by its full
	 * path.
	 */
	public static void deleteRecursively(File file, ProgressListener listener) throws IOException {
        if (file.isDirectory()) {
        	File[] files = file.listFiles(); 
        	if (null != files)
        	 for (File sourceFile : files) {
        		 deleteRecursively(sourceFile, listener);
        	 }
             file.delete(); 
        } else { 
           file.delete();
           if(listener!= null) listener.onFileProgress(0, 0, file.toString());
        } 
    }
    

    /**
     * Moves each element, which the iterator casts to LocalFileEntry, into dst and then reports
     * its name. Unlike the other helpers, this one calls listener without a null check, so it must
     * be non-null.
     */
    @SuppressWarnings("unchecked")
	public static void moveItems(List files, String dst, Context con,
			ProgressListener listener) throws IOException {
		for (Iterator<LocalFileEntry> iterator = files.iterator(); iterator.hasNext();) {
			LocalFileEntry localFileEntry = iterator.next();
			moveItem(localFileEntry, dst, con, listener);
			listener.onFileProgress(0, 0, localFileEntry.name);
		}
	}

    
    /**
     * Tries a rename first. When renameTo fails, as it does across file systems, the item is
     * copied into dst and the source is then deleted. A destination equal to the source throws the
     * l316 IOException.
     */
    public static void moveTo(File file, String dst, Context con,
    		ProgressListener listener) throws IOException {
    	File dstFile = new File(dst + File.separator + file.getName());
    	if(file.toString().equals(dstFile.toString()))
    		throw new IOException(con.getString(R.string.l316));
        if (!file.renameTo(dstFile)) {
            copyEntry(file, dst, con, listener);
            deleteRecursively(file, listener);
        }
    }
    
    
    /**
     * Scales by powers of 1024 with two decimals: 1536 gives "1.50K" and 5 gives "5.00B". The
     * "#.00" pattern drops a zero integer part, so size 0 would print ".00B"; that is mapped to
     * "0B".
     */
    @SuppressWarnings("deprecation")
	public static String formatSize(long size) {
    	final DecimalFormat format = new DecimalFormat("#.00");
    	final String resultBuffer;
    	if (size < 1024) {
    		resultBuffer = format.format((double) size) + "B";
    	} else if (size < 1048576) {
    		resultBuffer = format.format(size / 1024.0) + "K";
    	} else if (size < 1073741824) {
    		resultBuffer = format.format(size / 1048576.0) + "M";
    	} else {
    		resultBuffer = format.format(size / 1073741824.0) + "G";
    	} 
    	if(null == resultBuffer || resultBuffer.equals(".00B")) {
    		return "0B";
    	}
    	return resultBuffer;
    }
    
    
    /**
     * Copies each entry's file into dst through copyEntry; the first failure stops the loop, so
     * later items are not copied.
     */
    @SuppressWarnings("unchecked")
	public static void copyItems(List files, String dst, Context con,
    		ProgressListener listener) throws IOException {
		for (Iterator<LocalFileEntry> iterator = files.iterator(); iterator.hasNext();) {
			LocalFileEntry localFileEntry = iterator.next();
			copyEntry(localFileEntry.file, dst, con, listener);
		}
	}
    
  
    /**
     * Deletes each entry through deleteItem; an exception stops the remaining deletions.
     */
    @SuppressWarnings("unchecked")
	public static void deleteItems(List files, ProgressListener listener) throws IOException {
		for (Iterator<LocalFileEntry> iterator = files.iterator(); iterator.hasNext();) {
			LocalFileEntry localFileEntry = iterator.next();
			deleteItem(localFileEntry, listener);
		}
	}

    /**
     * dst is the full new path, not a folder: the file is renamed to exactly dst, and a false
     * result from renameTo becomes an IOException.
     */
    public static void renameItem(LocalFileEntry entry, String dst, Context con) throws IOException {
    	File file = entry.file;
    	String dstPath = dst + File.separator + file.getName();
    	if(file.getName().equals(dstPath))
    		throw new IOException(con.getString(R.string.l316));
    	if(!file.renameTo(new File(dst)))
    		throw new IOException("rename failed!");
    }
    
  
    public static void moveItem(LocalFileEntry entry, String dst, Context con, ProgressListener listener) throws IOException {
        moveTo(entry.file, dst, con, listener);
    }
    
   
    public static void deleteItem(LocalFileEntry entry, ProgressListener listener) throws IOException {
    	deleteRecursively(entry.file, listener);
    }
    
 
    /**
     * Marks the stream, reads an int through DataReader, resets the reader, then compares the
     * value with a fixed magic number. The stream must support mark and reset, and an EOFException
     * during the read gives false.
     */
    public static boolean isBinaryXmlStream(InputStream in) throws IOException {
    	boolean result = false;  
    	try {
    	DataReader reader = new DataReader(in);
    	in.mark(4);
    	int magic = reader.readInt();
    	reader.reset();   	
    	if (magic==524291) {
    		result = true;
    	} 
    	} catch (EOFException e) {}
    	return result;
    }
   
    /**
     * Wraps the file in a BufferedInputStream because FileInputStream has no mark support, which
     * isElfStream needs; the file is closed on return.
     */
    public static boolean isElfFile(String file) throws IOException {
    	try (InputStream in = new BufferedInputStream(new FileInputStream(file))) {
    		return isElfStream(in);
    	}
    }

    /**
     * Skips the first byte and checks whether the next three spell "ELF", the text part of the ELF
     * header magic, then resets the reader. An EOFException gives false.
     */
    public static boolean isElfStream(InputStream in) throws IOException {
    	boolean result = false; 
    	try {
    	DataReader reader = new DataReader(in);
    	in.mark(4);
    	reader.skipByte();
    	byte[] magic = new byte[3];
    	reader.readFully(magic);
    	reader.reset();
    	String str = new String(magic);
    	if (str.equals("ELF")) {
    		result = true;
    	} 
    	} catch (EOFException e) {}
    	return result;
    }
    
    
    /**
     * Copies the stream to its end through a 2 KB buffer; inputStream is not closed here.
     */
    public static byte[] readAllBytes(InputStream inputStream) throws IOException {
		byte[] buffer = new byte[2048];
		ByteArrayOutputStream result = new ByteArrayOutputStream();
		int length;
		while ((length = inputStream.read(buffer)) != -1) {
			result.write(buffer, 0, length);
		}
		result.close();
		return result.toByteArray();
	}

    
   /**
    * Same scan as indexOfBytes, but it returns whether a match exists; an empty data array gives
    * false even for an empty pattern.
    */
   public static boolean containsBytes(byte[] data, byte[] pattern) {
		for (int i=0; i<data.length; i++) {
			boolean flag=true;
			for (int j=0; j<pattern.length; j++) {
				if(flag && i+j<data.length && data[i+j]==pattern[j]) flag=true;
					else flag=false;
			}
			if(flag) return true;
		}
		return false;
	}
	
	/**
	 * Returns the MD5 digest as 32 lowercase hex characters, high nibble first.
	 */
	public static String md5Hex(byte[] data) throws NoSuchAlgorithmException {
		char[] hexDigits = { '0', '1', '2', '3', '4', '5', '6', '7', '8', '9',
				'a', 'b', 'c', 'd', 'e', 'f' };
		MessageDigest md = MessageDigest.getInstance("MD5");
		md.update(data);
		byte[] digest = md.digest();
		System.out.println(md.digest().length);
		char[] resultBuffer = new char[digest.length*2];
		int k = 0;
		for (int i = 0; i < digest.length; i++) {
			byte b = digest[i];
			// b >>> 4 works on the sign-extended int, so the mask keeps only the high nibble: byte
			// -1 becomes "f" then "f".
			resultBuffer[k++] = hexDigits[b >>> 4 & 0xf];
			resultBuffer[k++] = hexDigits[b & 0xf];
		}
		return new String(resultBuffer);
	}

	// Rethrows the original throwable unchanged, without declaring or wrapping it.
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
		throw (T) thrown;
	}
}
