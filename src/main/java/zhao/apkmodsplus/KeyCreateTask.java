/*
 * Imports or creates a signing keystore in the background and records its details as a serialized
 * KeyInfo beside the keystore. onPreExecute shows a non-cancelable progress dialog, and
 * doInBackground delegates to runKeyTask, which returns an exception's text or an empty string.
 * onPostExecute passes that string to finishKeyTask, which dismisses the dialog, refreshes the key
 * list and shows any error. The action chosen at construction decides how the untyped arguments
 * are read.
 */
package zhao.apkmodsplus;

import android.app.ProgressDialog;
import android.os.AsyncTask;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectOutputStream;
import java.io.OutputStream;

import zhao.apkmodsplus.Utils.AppPaths;
import zhao.apkmodsplus.Utils.FileOperation;
import zhao.apkmodsplus.Utils.FileUtils;
import zhao.apkmodsplus.Utils.KeyInfo;
import zhao.apkmodsplus.Utils.signing.KeyParams;
import zhao.apkmodsplus.Utils.signing.KeyStoreHelper;

class KeyCreateTask extends AsyncTask {
    final KeyManager manager;
    private ProgressDialog progressDialog;
    private FileOperation action;

    public KeyCreateTask(KeyManager manager, FileOperation action) {
        this.manager = manager;
        this.action = action;
    }

    /**
     * Writes info to the keystore path with .obj appended, e.g. /keys/a.jks gives /keys/a.jks.obj.
     * The finally block closes the file even when serialization throws.
     */
    private void saveKeyInfo(KeyInfo info) throws IOException {
        OutputStream stream = new FileOutputStream(info.path + ".obj");
        try {
            ObjectOutputStream out = new ObjectOutputStream(stream);
            out.writeObject(info);
            out.close();
        } finally {
            stream.close();
        }
    }

    protected String runKeyTask(Object... arguments) {
        try {
            switch (action) {
                case IMPORT:
                    KeyInfo info = (KeyInfo) arguments[0];
                    File file = new File(info.path);
                    FileUtils.copyToDirectory(file, AppPaths.workDir, manager, null);
                    // The path is moved to the copy in AppPaths.workDir before saving, so the .obj
                    // file lands next to the copy and the caller's KeyInfo now points there.
                    info.path = AppPaths.workDir + "/" + file.getName();
                    saveKeyInfo(info);
                    break;
                case CREATE_KEY:
                    // Arguments 0 to 3 are the keystore path, store password, alias and alias
                    // password. Arguments 5 and 6 arrive as text, and a non-numeric one throws
                    // NumberFormatException, which the catch turns into the returned message.
                    KeyStoreHelper.createKeyStore((String) arguments[0], ((String) arguments[1]).toCharArray(),
                            (String) arguments[2], ((String) arguments[3]).toCharArray(), (String) arguments[4],
                            Integer.valueOf((String) arguments[5]), Integer.valueOf((String) arguments[6]), (KeyParams) arguments[7]);
                    info = new KeyInfo();
                    info.aliasName = (String) arguments[2];
                    info.aliasPw = (String) arguments[3];
                    info.storePw = (String) arguments[1];
                    info.path = (String) arguments[0];
                    saveKeyInfo(info);
                    break;
                default:
                    break;
            }
        } catch (Exception e) {
            // An empty result means success, and finishKeyTask shows any other result as an error
            // message.
            return e.toString();
        }
        return "";
    }

    protected void finishKeyTask(String result) {
        super.onPostExecute(result);
        progressDialog.dismiss();
        manager.refreshList();
        if (!result.equals("") && !manager.isFinishing())
            BaseActivity.showMessage(manager, result).show();
    }

    @Override
    protected void onPreExecute() {
        progressDialog = new ProgressDialog(manager);
        progressDialog.setMessage(manager.getString(R.string.m441));
        progressDialog.setCancelable(false);
        progressDialog.show();
    }

    @Override
    protected Object doInBackground(Object... arguments) {
        return runKeyTask(arguments);
    }

    @Override
    protected void onPostExecute(Object result) {
        finishKeyTask((String) result);
    }
}
