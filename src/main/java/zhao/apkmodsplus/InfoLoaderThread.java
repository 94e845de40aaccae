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

/**
 * Reads package info, application info and the signing certificate off the UI thread, then hands
 * them, with the views, to UiUpdater. The views are only touched there.
 */
class InfoLoaderThread extends Thread {
    final ApkModifier modifier;
    private final ProgressDialog dialog;
    private final AlertDialog.Builder builder;
    private final View view;
    private final ImageView icon;
    private final TextView nameView;
    private final TextView versionView;
    private final TextView md5View;
    private final TextView sha1View;
    private final TextView sigView;
    private final TextView packageView;
    private final TextView sizeView;
    private final TextView dateView;
    private final TextView pathView;
    private final TextView issuerView;
    private final TextView subjectView;
    private final TextView statusView;
    private final LocalFileEntry item;

    InfoLoaderThread(ApkModifier modifier, LocalFileEntry item, ProgressDialog dialog, AlertDialog.Builder builder,
                       View view, ImageView icon, TextView nameView, TextView versionView,
                       TextView md5View, TextView sha1View, TextView sigView,
                       TextView packageView, TextView sizeView, TextView dateView,
                       TextView pathView, TextView issuerView, TextView subjectView, TextView statusView) {
        this.modifier = modifier;
        this.item = item;
        this.dialog = dialog;
        this.builder = builder;
        this.view = view;
        this.icon = icon;
        this.nameView = nameView;
        this.versionView = versionView;
        this.md5View = md5View;
        this.sha1View = sha1View;
        this.sigView = sigView;
        this.packageView = packageView;
        this.sizeView = sizeView;
        this.dateView = dateView;
        this.pathView = pathView;
        this.issuerView = issuerView;
        this.subjectView = subjectView;
        this.statusView = statusView;
    }

    @Override
    public void run() {
        // removeProvider changes the whole process's provider list and does nothing if no "SC"
        // provider is installed; it runs before the certificate is read below.
        Security.removeProvider("SC");

        PackageHelper helper = new PackageHelper(modifier);
        PackageInfo packageInfo = helper.getPackageInfo(item.path);
        ApplicationInfo appInfo = helper.withSourceDir(packageInfo, item.path);
        X509Certificate certificate = PackageHelper.parseCertificate(item.path);

        // Android views may only be updated on the main thread, so all results are posted through
        // runOnUiThread rather than set here.
        modifier.runOnUiThread(new UiUpdater(this, dialog, builder, view, icon, helper, item, appInfo, nameView, versionView,
                md5View, packageInfo, sha1View, sigView, certificate, packageView, sizeView, dateView,
                pathView, issuerView, subjectView, statusView));
    }
}
