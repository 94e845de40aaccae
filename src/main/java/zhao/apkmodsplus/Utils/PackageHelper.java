/*
 * Reads APK archives through PackageManager and turns them into labels, icons, bitmaps and signing
 * certificates. withSourceDir points an ApplicationInfo at the archive path, which loadIcon and
 * loadLabel need in order to read resources from an uninstalled APK. Thumbnails are looked up in
 * bitmapCache by path, and misses are queued on a fixed thread pool. onLowMemory empties the cache
 * and switches loadIconDrawable to built-in icons for the rest of the object's life.
 */
package zhao.apkmodsplus.Utils;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.util.DisplayMetrics;
import android.widget.ImageView;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.lang.ref.SoftReference;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import zhao.apkmodsplus.R;

public class PackageHelper {
	private boolean lowMemory;
	/**
	 * Four worker threads on API 9 and below, six otherwise.
	 */
	private ExecutorService executor = Executors.newFixedThreadPool(Build.VERSION.SDK_INT <=9 ? 4 : 6);
	private Context context;
	/**
	 * Keys are image paths; values are cast back to a SoftReference holding a Bitmap, so the
	 * garbage collector may clear them.
	 */
	HashMap bitmapCache;




	public PackageHelper(Context con) {
		context=con;
		bitmapCache = new HashMap();
	}

	public PackageInfo getPackageInfo(String apkPath) {
		PackageManager  pm =context.getPackageManager();
		// Returns null when the archive cannot be parsed.
		return pm.getPackageArchiveInfo(apkPath, PackageManager.GET_ACTIVITIES);
	}

	public String getPackageName(ApplicationInfo appInfo) {
		return appInfo.packageName;
	}

	public String getVersionName(PackageInfo packageInfo) {
		return packageInfo.versionName;
	}

	/**
	 * Modifies and returns the PackageInfo's own ApplicationInfo; a null pkgInfo gives null.
	 */
	public ApplicationInfo withSourceDir(PackageInfo pkgInfo,String path) {
		ApplicationInfo aInfo=null;
		if(pkgInfo!=null) {
			aInfo=pkgInfo.applicationInfo;
			aInfo.sourceDir=path;
			aInfo.publicSourceDir=path;
		}
		return aInfo;
	}

	public void clearCache() {
		bitmapCache.clear();
	}

	public void onLowMemory() {
		System.out.println("ApkUtils onLowMemory...");
		clearCache();
		lowMemory = true;
	}


	@SuppressLint("HandlerLeak") 
	public Bitmap loadBitmap(String imagePath, ImageView targetImage) {
		if (bitmapCache.containsKey(imagePath)) {
			SoftReference reference = (SoftReference) bitmapCache.get(imagePath);
			Bitmap bitmap = (Bitmap) reference.get();
			if (bitmap != null) {
				return bitmap;
			}
		}
		ThumbnailHandler mHandler =  new ThumbnailHandler(this, targetImage, imagePath);
		executor.execute(new ThumbnailThread(this, imagePath, mHandler));
		return null;
	}



	/**
	 * In low-memory mode, or when loadIcon throws, a built-in icon is chosen instead. A theme
	 * containing "material" on API 21 or later gets h24 if it also contains "light" and r25
	 * otherwise, and every other case gets f26; a theme "material_light" on API 23 yields h24.
	 */
	public  Drawable loadIconDrawable(String sourceDir, ApplicationInfo appInfo){
		Drawable iconDrawable;
		String theme = AppPrefs.getTheme(context);
		if (lowMemory) {
			iconDrawable = context.getResources().getDrawable(theme.contains("material")&&Build.VERSION.SDK_INT>=Build.VERSION_CODES.LOLLIPOP ? 
					(theme.contains("light") ? R.drawable.h24 : R.drawable.r25) : R.drawable.f26);
		} else {
			try {
				iconDrawable = appInfo.loadIcon(context.getPackageManager()); 
			} catch(Exception e) {
				iconDrawable = context.getResources().getDrawable(theme.contains("material")&&Build.VERSION.SDK_INT>=Build.VERSION_CODES.LOLLIPOP ? 
						(theme.contains("light") ? R.drawable.h24 : R.drawable.r25) : R.drawable.f26);
			}
		}
		return iconDrawable;
	}

	public  String getAppLabel(ApplicationInfo appInfo){
		return appInfo.loadLabel(context.getPackageManager()).toString();
	}

	/**
	 * Renders the drawable at its intrinsic size and uses RGB_565 only for opaque drawables, so no
	 * alpha is lost. A drawable without an intrinsic size reports -1, which Bitmap.createBitmap
	 * rejects with an exception.
	 */
	public static Bitmap drawableToBitmap(Drawable drawable) {
		Bitmap bitmap = Bitmap.createBitmap(drawable.getIntrinsicWidth(),
				drawable.getIntrinsicHeight(),
				drawable.getOpacity() != PixelFormat.OPAQUE ? Bitmap.Config.ARGB_8888
						: Bitmap.Config.RGB_565);
		Canvas canvas = new Canvas(bitmap);
		drawable.setBounds(0, 0, drawable.getIntrinsicWidth(),
				drawable.getIntrinsicHeight());
		drawable.draw(canvas);
		return bitmap;
	}



	// Reads the first signing certificate of an APK through the hidden PackageParser API.
	public static X509Certificate parseCertificate(String apkPath) {
		DisplayMetrics metrics = new DisplayMetrics();
		metrics.setToDefaults();

		try {
			// From API 28 PackageParser has neither collectCertificates(Package, int) nor
			// mSignatures, so the first signer is read from the APK's v1 signature block.
			if (Build.VERSION.SDK_INT >= 28) {
				ZipFile zip = new ZipFile(apkPath);
				X509Certificate cert = null;
				for (Enumeration<? extends ZipEntry> e = zip.entries(); cert == null && e.hasMoreElements(); ) {
					ZipEntry entry = e.nextElement();
					if (entry.getName().matches("META-INF/[^/]*\\.(RSA|DSA|EC)"))
						cert = (X509Certificate) CertificateFactory.getInstance("X.509").generateCertificates(zip.getInputStream(entry)).iterator().next();
				}
				zip.close();
				return cert;
			}
			Class<?> clazz = Class.forName("android.content.pm.PackageParser");

			Object packageParser = null;
			Object pkg = null;
			// API 21 to 27 use the no-argument constructor and parsePackage(File, int); older
			// versions pass the path to the constructor and need the DisplayMetrics prepared
			// above.
			if (Build.VERSION.SDK_INT > 20) {
				
				Constructor<?> constructor = clazz.getDeclaredConstructor();
				packageParser = constructor.newInstance();
				constructor.setAccessible(true);

				Method parseMethod = clazz.getDeclaredMethod("parsePackage",
						File.class, int.class);
				parseMethod.setAccessible(true);

				pkg = parseMethod.invoke(packageParser, new File(apkPath),
						PackageManager.GET_SIGNATURES);
			} else {
				Constructor<?> constructor = clazz.getDeclaredConstructor(String.class);
				packageParser = constructor.newInstance(apkPath);
				constructor.setAccessible(true);

				Method parseMethod = clazz.getDeclaredMethod("parsePackage",
						File.class, String.class, DisplayMetrics.class, int.class);
				parseMethod.setAccessible(true);
				pkg = parseMethod.invoke(packageParser, new File(apkPath),
						apkPath, metrics, PackageManager.GET_SIGNATURES);
			}


			// collectCertificates is looked up with the parsed package's runtime class and fills
			// its mSignatures, whose first entry is decoded as an X.509 certificate.
			Method collectCertificatesMethod = clazz.getDeclaredMethod(
					"collectCertificates", pkg.getClass(), int.class);
			collectCertificatesMethod
					.invoke(packageParser, pkg, PackageManager.GET_SIGNATURES);

			Field mSignaturesField = pkg.getClass()
					.getDeclaredField("mSignatures");
			Signature[] mSignatures = (Signature[]) mSignaturesField.get(pkg);

			CertificateFactory certFactory = CertificateFactory.getInstance("X.509");
			X509Certificate cert = (X509Certificate) certFactory
					.generateCertificate(new ByteArrayInputStream(
							mSignatures[0].toByteArray()));
			return cert;

		} catch (ClassNotFoundException e) {
			e.printStackTrace();
		} catch (NoSuchMethodException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		} 

		return null;

	}
}
