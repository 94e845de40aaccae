/*
 * Fills an APK info view with app and signing-certificate details, then shows the view in a
 * dialog. Every view, the package and application info, and the certificate arrive through the
 * constructor. run only writes them into views, so it must run on the UI thread. A null
 * certificate gives a dash in every certificate field.
 */
package zhao.apkmodsplus;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import java.security.cert.X509Certificate;

import zhao.apkmodsplus.Utils.LocalFileEntry;
import zhao.apkmodsplus.Utils.PackageHelper;

class UiUpdater implements Runnable {
	final InfoLoaderThread loader;
	private final ProgressDialog progressDialog;
	private final AlertDialog.Builder builder;
	private final View view;
	private final ImageView iconView;
	private final PackageHelper packageHelper;
	private final LocalFileEntry entry;
	private final ApplicationInfo appInfo;
	private final TextView labelView;
	private final TextView packageNameView;
	private final TextView versionNameView;
	private final PackageInfo packageInfo;
	private final TextView sizeView;
	private final TextView sigAlgView;
	private final X509Certificate certificate;
	private final TextView sigOidView;
	private final TextView typeView;
	private final TextView issuerView;
	private final TextView publicKeyView;
	private final TextView serialView;
	private final TextView notAfterView;
	private final TextView notBeforeView;

	/**
	 * Stores references only; nothing is read until run.
	 */
	UiUpdater(InfoLoaderThread loader, ProgressDialog progressDialog, AlertDialog.Builder builder, View view, ImageView iconView, PackageHelper packageHelper, LocalFileEntry entry, ApplicationInfo appInfo, TextView labelView, TextView packageNameView, TextView versionNameView, PackageInfo packageInfo, TextView sizeView, TextView sigAlgView, X509Certificate certificate, TextView sigOidView, TextView typeView, TextView issuerView, TextView publicKeyView, TextView serialView, TextView notAfterView, TextView notBeforeView) {
		this.loader=loader;
		this.progressDialog=progressDialog;
		this.builder=builder;
		this.view=view;
		this.iconView=iconView;
		this.packageHelper=packageHelper;
		this.entry=entry;
		this.appInfo=appInfo;
		this.labelView=labelView;
		this.packageNameView=packageNameView;
		this.versionNameView=versionNameView;
		this.packageInfo=packageInfo;
		this.sizeView=sizeView;
		this.sigAlgView=sigAlgView;
		this.certificate=certificate;
		this.sigOidView=sigOidView;
		this.typeView=typeView;
		this.issuerView=issuerView;
		this.publicKeyView=publicKeyView;
		this.serialView=serialView;
		this.notAfterView=notAfterView;
		this.notBeforeView=notBeforeView;
	}

	@Override
	public void run() {
		// If any call throws, the app fields get fallback text and a default icon. Certificate
		// fields set before the failure keep their new text, and later ones keep what the layout
		// had.
		try {
			iconView.setImageDrawable(packageHelper.loadIconDrawable(entry.path, appInfo));
			labelView.setText(packageHelper.getAppLabel(appInfo));
			packageNameView.setText(packageHelper.getPackageName(appInfo));
			versionNameView.setText(packageHelper.getVersionName(packageInfo));
			sizeView.setText(entry.sizeUnit);
			// Only the signature algorithm name gets a leading colon.
			sigAlgView.setText(":" + (certificate == null?"-":certificate.getSigAlgName()));
			sigOidView.setText(certificate == null?"-":certificate.getSigAlgOID());
			typeView.setText(certificate == null?"-":certificate.getType());
			issuerView.setText(certificate == null?"-":certificate.getIssuerDN().toString());
			publicKeyView.setText(certificate == null?"-":certificate.getPublicKey().toString());
			serialView.setText(certificate == null?"-":certificate.getSerialNumber().toString());
			// toLocaleString formats the validity dates in the device's default locale.
			notAfterView.setText(certificate == null?"-":certificate.getNotAfter().toLocaleString());
			notBeforeView.setText(certificate == null?"-":certificate.getNotBefore().toLocaleString());
		}
		catch (Exception e) {
			iconView.setImageResource(R.drawable.f26);
			labelView.setText("error");
			packageNameView.setText("error");
			versionNameView.setText("0");
			sizeView.setText(entry.sizeUnit);
		}
		finally {
			// finally dismisses the progress dialog and shows the dialog with the filled view
			// whether or not loading succeeded.
			progressDialog.dismiss();
			builder.setView(view);
			builder.show();
		}
	}
}
