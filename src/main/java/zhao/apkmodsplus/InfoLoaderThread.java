/*
 * Gathers an APK's package details and signing certificate on a worker thread, then posts a
 * UiUpdater to the activity's UI thread to fill the dialog views. The thread itself only reads the
 * file at item.path. The progress dialog, the dialog builder and every view are carried through
 * unchanged, so all view work happens inside UiUpdater. run() hands over the references it was
 * constructed with, so those views must exist before start() is called.
 */
package zhao.apkmodsplus;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import java.security.Security;
import java.security.cert.X509Certificate;

import zhao.apkmodsplus.Utils.LocalFileEntry;
import zhao.apkmodsplus.Utils.PackageHelper;

class InfoLoaderThread extends Thread {
    final ApkModifier modifier;
    private final ProgressDialog dialog;
    private final AlertDialog.Builder builder;
    private final View view;
    private final ImageView iconView;
    private final TextView labelView;
    private final TextView packageNameView;
    private final TextView versionNameView;
    private final TextView sizeView;
    private final TextView sigAlgView;
    private final TextView sigOidView;
    private final TextView typeView;
    private final TextView issuerView;
    private final TextView publicKeyView;
    private final TextView serialView;
    private final TextView notAfterView;
    private final TextView notBeforeView;
    private final LocalFileEntry item;

    InfoLoaderThread(ApkModifier modifier, LocalFileEntry item, ProgressDialog dialog, AlertDialog.Builder builder,
                       View view, ImageView iconView, TextView labelView, TextView packageNameView,
                       TextView versionNameView, TextView sizeView, TextView sigAlgView,
                       TextView sigOidView, TextView typeView, TextView issuerView,
                       TextView publicKeyView, TextView serialView, TextView notAfterView, TextView notBeforeView) {
        this.modifier = modifier;
        this.item = item;
        this.dialog = dialog;
        this.builder = builder;
        this.view = view;
        this.iconView = iconView;
        this.labelView = labelView;
        this.packageNameView = packageNameView;
        this.versionNameView = versionNameView;
        this.sizeView = sizeView;
        this.sigAlgView = sigAlgView;
        this.sigOidView = sigOidView;
        this.typeView = typeView;
        this.issuerView = issuerView;
        this.publicKeyView = publicKeyView;
        this.serialView = serialView;
        this.notAfterView = notAfterView;
        this.notBeforeView = notBeforeView;
    }

    @Override
    public void run() {
        // Drops any security provider installed under the name SC before the certificate is
        // parsed. Per java.security.Security, the call does nothing when no such provider is
        // installed.
        Security.removeProvider("SC");

        PackageHelper helper = new PackageHelper(modifier);
        PackageInfo packageInfo = helper.getPackageInfo(item.path);
        // The ApplicationInfo is derived from the PackageInfo just read together with the same
        // path, so this call must follow getPackageInfo.
        ApplicationInfo appInfo = helper.withSourceDir(packageInfo, item.path);
        X509Certificate certificate = PackageHelper.parseCertificate(item.path);

        // Android views may only be changed on the main thread, so every result, this thread and
        // each view are bundled into one UiUpdater posted with runOnUiThread.
        modifier.runOnUiThread(new UiUpdater(this, dialog, builder, view, iconView, helper, item, appInfo, labelView, packageNameView,
                versionNameView, packageInfo, sizeView, sigAlgView, certificate, sigOidView, typeView, issuerView,
                publicKeyView, serialView, notAfterView, notBeforeView));
    }
}
