/*
 * Turns a click on one of the APK dialog's buttons into an action on the file held in fileInfo.
 * Depending on the button, it opens the file, starts a background ApkOperationTask, launches
 * ArchiveManager, PermissionManager or StringPool, or asks ApkModifier to show a further dialog.
 * The StringPool cases pass the opened archive entry through the static SharedState fields, not
 * through the intent. Whatever branch runs, and whether or not it fails, the finally block closes
 * the dialog, so each button acts once.
 */
package zhao.apkmodsplus;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.tencent.bugly.crashreport.CrashReport;

import lib.zip.io.ZipItem;
import zhao.apkmodsplus.Utils.FileOperation;
import zhao.apkmodsplus.Utils.FileUtils;
import zhao.apkmodsplus.Utils.LocalFileEntry;
import zhao.apkmodsplus.Utils.ZipManager;

/**
 * Handles the buttons of an APK's action dialog; fileInfo.path is passed on as the APK path.
 */
class ApkDialogClickListener implements View.OnClickListener {
	final ApkModifier activity;
	private final LocalFileEntry fileInfo;
    private final Dialog dialog;
    ApkDialogClickListener(ApkModifier a, Dialog d, LocalFileEntry f) {
        activity = a;
        dialog = d;
        fileInfo = f;
    }

    @Override
    public void onClick(View view) {
		try { 
			switch (view.getId()) {
				case R.id.b190:
					FileUtils.openFile(fileInfo.file, activity);
					break;
				case R.id.l199:
					// The output sits beside the input, with the last extension cut off and
					// "_aligned.apk" added. For example, /sdcard/game.apk becomes
					// /sdcard/game_aligned.apk.
					new ApkOperationTask(activity, FileOperation.ZIPALIGN, fileInfo.path, fileInfo.file.getParent() + "/" + fileInfo.name.substring(0, fileInfo.name.lastIndexOf(".")) + "_aligned.apk").start();
					break;
				case R.id.w200:
					new ApkOperationTask(activity, FileOperation.CONFUSE, fileInfo.path).start();
					break;
				case R.id.u201:
					new ApkOperationTask(activity, FileOperation.DECOMPILE_DEX, fileInfo.path).start();
					break;
				case R.id.w191:
					Intent archiveIntent = new Intent(activity, ArchiveManager.class);
					archiveIntent.putExtra("Path", fileInfo.path);
					archiveIntent.putExtra("openInApk", true);
					activity.startActivity(archiveIntent);
					break;
				case R.id.q193:
					activity.showSignDialog(fileInfo.file);
					break;
				case R.id.z194:
					activity.showApkInfoDialog(fileInfo);
					break;
				case R.id.v198:
					activity.showCloneDialog(fileInfo);
					break;
				case R.id.r192:
					Intent permIntent = new Intent(activity, PermissionManager.class);
					permIntent.putExtra("apkFile", fileInfo.path);
					// Request code 11 differs from the 8 used by the three StringPool launches.
					activity.startActivityForResult(permIntent, 11);
					break;
				case R.id.g195:
					ZipManager dexZip = new ZipManager(fileInfo.path, activity, activity.passCallBack);
					// The entry stream is put in SharedState before the activity starts, because
					// the extras carry only the entry name and the APK path.
					SharedState.stream = dexZip.openEntryStream((ZipItem) dexZip.getEntries().get("classes.dex"));
					SharedState.fromArchive = true;
					Bundle dexExtras = new Bundle();
					dexExtras.putString("resourceFile", "classes.dex");
					dexExtras.putString("Path", fileInfo.path);
					Intent dexIntent = new Intent(activity, StringPool.class);
					dexIntent.putExtras(dexExtras);
					activity.startActivityForResult(dexIntent, 8);
					break;
				case R.id.o196:
					ZipManager arscZip = new ZipManager(fileInfo.path, activity, activity.passCallBack);
					SharedState.stream = arscZip.openEntryStream((ZipItem) arscZip.getEntries().get("resources.arsc"));
					SharedState.fromArchive = true;
					Bundle arscExtras = new Bundle();
					arscExtras.putString("resourceFile", "resources.arsc");
					arscExtras.putString("Path", fileInfo.path);
					Intent arscIntent = new Intent(activity, StringPool.class);
					arscIntent.putExtras(arscExtras);
					activity.startActivityForResult(arscIntent, 8);
					break;
				case R.id.t197:
					new ZipManager(fileInfo.path, activity, activity.passCallBack);
					// Unlike the dex and arsc cases, no stream is stored; resourceFile is the APK
					// path itself, and multiAxml is raised instead.
					SharedState.fromArchive = true;
					SharedState.multiAxml = true;
					Bundle axmlExtras = new Bundle();
					axmlExtras.putString("resourceFile", fileInfo.path);
					axmlExtras.putString("Path", fileInfo.path);
					Intent axmlIntent = new Intent(activity, StringPool.class);
					axmlIntent.putExtras(axmlExtras);
					activity.startActivityForResult(axmlIntent, 8);
					break;
				case R.id.h186:
					dialog.dismiss();
					break;
			}
		} catch (Exception e) {
			CrashReport.postCatchedException(e);
			ApkModifier.showMessage(activity, e.toString()).show();
		} catch (OutOfMemoryError e) {
			CrashReport.postCatchedException(e);
			ApkModifier.showMessage(activity, e.toString()).show();
		} finally {
			dialog.dismiss();
		}
    }
}
