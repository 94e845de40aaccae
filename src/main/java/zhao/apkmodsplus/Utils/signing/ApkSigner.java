/*
 * Builds a v1 JAR signature for an APK in memory, then writes a new zip that carries it. One pass
 * over the input entries digests each file and appends its section to the manifest buffer. In the
 * same step it appends a digest of that exact section to the signature-file buffer. The
 * signature-file header then adds a digest of the whole manifest. The output gets the manifest,
 * CERT.SF and the CMS block first, then a copy of every kept entry, and the listener is told after
 * each copy. The input ZipFile and the 8 KB buffer serve both passes.
 */
package zhao.apkmodsplus.Utils.signing;

import android.content.Context;

import java.io.ByteArrayOutputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.PrivateKey;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipOutputStream;

import zhao.apkmodsplus.Utils.ProgressListener;

/**
 * Signs a zip with a v1 JAR signature: META-INF/MANIFEST.MF, CERT.SF and the PKCS#7 block from
 * CmsSigner. Earlier signature files are left out.
 */
public class ApkSigner {

    public static void sign(X509Certificate cert, PrivateKey key, String algorithm, String inApk, String outApk,
                            Context context, ProgressListener listener) throws IOException, NoSuchAlgorithmException {
        // SHA1withRSA digests with SHA1, SHA256withRSA with SHA-256, and so on.
        String digestName = algorithm.substring(0, algorithm.indexOf("with"));
        if (!digestName.equals("SHA1")) digestName = digestName.replace("SHA", "SHA-");
        MessageDigest md = MessageDigest.getInstance(digestName);
        ZipFile in = new ZipFile(inApk);
        List<ZipEntry> entries = new ArrayList<>();
        ByteArrayOutputStream manifest = new ByteArrayOutputStream();
        ByteArrayOutputStream sf = new ByteArrayOutputStream();
        manifest.write("Manifest-Version: 1.0\r\nCreated-By: 1.0 (Android)\r\n\r\n".getBytes(StandardCharsets.UTF_8));
        byte[] buf = new byte[8192];
        for (Enumeration<? extends ZipEntry> e = in.entries(); e.hasMoreElements(); ) {
            ZipEntry entry = e.nextElement();
            String name = entry.getName();
            // Besides leaving out the old signature, skipping these avoids a clash with the new
            // META-INF entries, since ZipOutputStream rejects a duplicate name.
            if (name.equals("META-INF/MANIFEST.MF") || name.matches("META-INF/[^/]*\\.(SF|RSA|DSA|EC)")) continue;
            // Directories are copied to the output but get no manifest section.
            entries.add(entry);
            if (entry.isDirectory()) continue;
            InputStream is = in.getInputStream(entry);
            // The md.digest() call below returns the digest and also resets it, so the next entry
            // and the section digest each start fresh.
            for (int len; (len = is.read(buf)) > 0; ) md.update(buf, 0, len);
            is.close();
            // The section is built on its own so that the CERT.SF digest covers exactly the bytes
            // written into the manifest, closing blank line included.
            ByteArrayOutputStream section = new ByteArrayOutputStream();
            line(section, "Name: " + name);
            line(section, digestName + "-Digest: " + Base64Util.encode(md.digest()));
            line(section, "");
            section.writeTo(manifest);
            line(sf, "Name: " + name);
            line(sf, digestName + "-Digest: " + Base64Util.encode(md.digest(section.toByteArray())));
            line(sf, "");
        }
        byte[] manifestBytes = manifest.toByteArray();
        ByteArrayOutputStream sfFile = new ByteArrayOutputStream();
        line(sfFile, "Signature-Version: 1.0");
        line(sfFile, "Created-By: 1.0 (Android)");
        // This is computed after the loop, so it covers the main attributes and every section.
        line(sfFile, digestName + "-Digest-Manifest: " + Base64Util.encode(md.digest(manifestBytes)));
        line(sfFile, "");
        sf.writeTo(sfFile);
        byte[] sfBytes = sfFile.toByteArray();

        ZipOutputStream out = new ZipOutputStream(new FileOutputStream(outApk));
        // The manifest is written as the first entry, where JarInputStream expects it.
        out.putNextEntry(new ZipEntry("META-INF/MANIFEST.MF"));
        out.write(manifestBytes);
        out.putNextEntry(new ZipEntry("META-INF/CERT.SF"));
        out.write(sfBytes);
        // The block's extension follows the key algorithm, so an RSA key gives CERT.RSA.
        out.putNextEntry(new ZipEntry("META-INF/CERT." + key.getAlgorithm()));
        out.write(CmsSigner.sign(new SignatureConfig(cert, key, algorithm), sfBytes));
        int i = 0;
        for (ZipEntry entry : entries) {
            ZipEntry copy = new ZipEntry(entry.getName());
            copy.setMethod(entry.getMethod());
            // ZipOutputStream needs the size, compressed size and CRC before a STORED entry's
            // data. Deflated entries are recompressed and need none of these.
            if (entry.getMethod() == ZipEntry.STORED) {
                copy.setSize(entry.getSize());
                copy.setCompressedSize(entry.getSize());
                copy.setCrc(entry.getCrc());
            }
            copy.setTime(entry.getTime());
            out.putNextEntry(copy);
            InputStream is = in.getInputStream(entry);
            // getInputStream yields uncompressed bytes, so the data is written again under the
            // copy's method.
            for (int len; (len = is.read(buf)) > 0; ) out.write(buf, 0, len);
            is.close();
            // Reports the total, the number of entries done so far counting from 1, and the entry
            // name.
            listener.onFileProgress(entries.size(), ++i, entry.getName());
        }
        out.close();
        in.close();
    }

    /** Writes one manifest line, wrapped after 72 bytes with continuation lines starting with a space. */
    private static void line(ByteArrayOutputStream out, String text) {
        byte[] b = text.getBytes(StandardCharsets.UTF_8);
        // Example: a 100-byte line becomes 72 bytes, then a space plus 28 bytes. A 150-byte line
        // becomes 72, then 71, then 7, each piece ending in CRLF. Continuation pieces take 71
        // bytes so that, with the leading space, they also fill 72.
        for (int start = 0, width = 72; start < b.length; start += width, width = 71) {
            if (start > 0) out.write(' ');
            out.write(b, start, Math.min(width, b.length - start));
            out.write('\r');
            out.write('\n');
        }
        // An empty text skips the loop, so this writes the blank line that ends a section.
        if (b.length == 0) out.write("\r\n".getBytes(), 0, 2);
    }
}
