/*
 * Runs one edit, extraction or save on the archive of an ArchiveManager, choosing the work by
 * operation and reading its inputs by position from arguments. Cases that rewrite the file write a
 * .bak1 copy, move the original to .bak, then either sign the copy into the original path or
 * rename it there. The listener is handed to the zip tool and signer, and results reach the
 * handler as messages.
 */
package zhao.apkmodsplus;

import android.os.Message;

import java.io.File;
import java.util.List;

import zhao.apkmodsplus.Utils.AppPrefs;
import zhao.apkmodsplus.Utils.EntryInfo;
import zhao.apkmodsplus.Utils.FileEntry;
import zhao.apkmodsplus.Utils.FileOperation;
import zhao.apkmodsplus.Utils.FileUtils;
import zhao.apkmodsplus.Utils.KeyInfo;
import zhao.apkmodsplus.Utils.ZipManager;
import zhao.apkmodsplus.Utils.signing.KeySigner;

/**
 * Runs one archive operation on its own thread, picked by operation. The handler always gets a 0
 * message when the operation ends.
 */
public class ArchiveTask extends ApkTaskBase {

	/**
	 * Typed reference to the owning screen, whose zipTool, checked items, tree and isChanged flag
	 * the switch reads and writes.
	 */
	final ArchiveManager manager;
	public ArchiveTask(ArchiveManager manager, FileOperation operation,			
			Object... arguments) {
		super(manager,operation, arguments);
		this.manager = manager;
	}

	@Override
	public void run() {
		try {
			switch (operation) {
			case DELETE:
				// arguments[0] is the entry path; isChanged marks the archive as modified until
				// SAVE_ZIP or ADD clears it.
				manager.zipTool.removeEntry((String) arguments[0]);
				manager.isChanged = true;
				break;
			case MULTI_DELETE:
				manager.zipTool
						.removeEntries(manager.getMultipleCheckedItem(), listener);
				manager.isChanged = true;
				break;
			case CUT:
				manager.zipTool.renameTree((String) arguments[0],
						(String) arguments[1]);
				manager.isChanged = true;
				break;

			case MULTI_CUT:
				manager.zipTool.renameEntries(manager.file_checked,
						(String) arguments[0], listener);
				manager.isChanged = true;
				break;

			case UNCOMPRESS_T:
				// Extraction only reads the archive, so isChanged is left as it was.
				manager.zipTool.extractTo((String) arguments[0], (String) arguments[1],
						listener, this);
				break;
			case MULTI_UNCOMPRESS_T:
				manager.zipTool.extractList(
						manager.getMultipleCheckedItem(),
						(String) arguments[0], listener, this);
				break;
			case OPEN_INZIP:
				manager.zipTool
						.extractTo(((EntryInfo) arguments[0]).path,
								(String) arguments[1], listener, this);
				// The entry is extracted first, on this same thread, so the file at arguments[1]/name
				// exists before it is opened.
				FileUtils.openFile(
						new File((String) arguments[1] + "/"
								+ ((EntryInfo) arguments[0]).name),
						manager);		
				break;
			// 修改zip里的文件
			case REPLACE_ENTRY: {
				// arguments[0] and arguments[1] go to writeZipWithFile, which fills .bak1; moving
				// the original to .bak frees its path for the result while keeping the old copy.
				File oriFile = new File(manager.zipTool.getZipPath());
				File newFile = new File(manager.zipTool.getZipPath()
						+ ".bak1");
				File backupFile = new File(manager.zipTool.getZipPath()
						+ ".bak");

				manager.zipTool.writeZipWithFile(newFile, (String) arguments[0],
						(String) arguments[1], listener);

				oriFile.renameTo(backupFile);
				oriFile.delete();

				// 修改Apk需要要自动签名
				if (manager.openInApk && AppPrefs.isAutoSign(manager)) {
					// Index 0 selects the bundled key; any other value is a position in
					// KeyManager.loadKeyStores(), so a preference of 2 signs with the third
					// keystore in that list.
					int keyIndex = AppPrefs
							.getCustomKey(manager);
					if (keyIndex == 0) {// 调用自带的testkey
						KeySigner.sign(oriFile.getPath(),
								newFile.toString(), manager, listener);
					} else {// 使用自定义的key来签名
						List<FileEntry> listKey = KeyManager
								.loadKeyStores();
						KeyInfo info = KeyManager
								.loadKeyInfo(listKey.get(keyIndex));
						// The stored store and alias passwords sign with SHA1withRSA, reading
						// .bak1 and writing the original path.
						KeySigner.signWithKeystore(info.path, info.storePw
								.toCharArray(), info.aliasName, info.aliasPw
								.toCharArray(), "SHA1withRSA", newFile.toString(),
								oriFile.getPath(), manager, listener);
					}
					newFile.delete();
				} else {// 不用签名
					newFile.renameTo(oriFile);
				}
				break;
			}
				case REPLACE_ENTRY_BYTE: {
				File oriFile = new File(manager.zipTool.getZipPath());
				File newFile = new File(manager.zipTool.getZipPath()
						+ ".bak1");
				File backupFile = new File(manager.zipTool.getZipPath()
						+ ".bak");

				// The new bytes come from the static ArchiveManager.data, so it has to be filled
				// before this task starts; the rest mirrors REPLACE_ENTRY.
				manager.zipTool.writeZipWithBytes(newFile, (String) arguments[0],
						ArchiveManager.data, listener);

				oriFile.renameTo(backupFile);
				oriFile.delete();

				// 修改Apk需要要自动签名
				if (manager.openInApk && AppPrefs.isAutoSign(manager)) {
					int position = AppPrefs
							.getCustomKey(manager);
					if (position == 0) {// 调用自带的testkey
						KeySigner.sign(oriFile.getPath(),
								newFile.toString(), manager, listener);
					} else {// 使用自定义的key来签名
						List<FileEntry> listKey = KeyManager
								.loadKeyStores();
						KeyInfo info = KeyManager
								.loadKeyInfo(listKey.get(position));
						KeySigner.signWithKeystore(info.path, info.storePw
								.toCharArray(), info.aliasName, info.aliasPw
								.toCharArray(), "SHA1withRSA", newFile.toString(),
								oriFile.getPath(), manager, listener);
					}
					newFile.delete();
				} else {// 不用签名
					newFile.renameTo(oriFile);
				}
				break;
			}
			case RENAME_INZIP:
				manager.zipTool.renameTree((String) arguments[0],
						(String) arguments[1]);
				manager.isChanged = true;
				break;
			// 添加文件
			case ADD: {		
					// The file in arguments[0] is added under the folder currently shown in
					// manager.tree, then the same backup and sign-or-rename steps follow.
					File newZip = new File(manager.zipTool.getZipPath()
							+ ".bak1");
					File oriZip = new File(manager.zipTool.getZipPath());
					File backupFile = new File(manager.zipTool.getZipPath()
							+ ".bak");

					// 将要添加的文件生成zip文件
					manager.zipTool.writeZipFromFiles(newZip,
							(File) arguments[0],
							manager.tree.currentPath(), listener);

					oriZip.renameTo(backupFile);
					oriZip.delete();			
				
					
				// 添加Apk需要要自动签名
				if (manager.openInApk && AppPrefs.isAutoSign(manager)) {
					int position = AppPrefs.getCustomKey(manager);
					if (position == 0) {// 调用自带的testkey
						KeySigner.sign(oriZip.getPath(),
								newZip.toString(), manager, listener);
					} else {// 使用自定义的key来签名
						List<FileEntry> listKey = KeyManager
								.loadKeyStores();
						KeyInfo info = KeyManager
								.loadKeyInfo(listKey.get(position));
						KeySigner.signWithKeystore(info.path, info.storePw
								.toCharArray(), info.aliasName, info.aliasPw
								.toCharArray(), "SHA1withRSA", newZip.toString(),
								oriZip.getPath(), manager, listener);
					}
					newZip.delete();
				} else {// 不用签名	
								
					newZip.renameTo(oriZip);
				}
				manager.isChanged = false;
				break;
			}
			case SAVE_ZIP: {
				String oriPath = manager.zipTool.getZipPath();
				File oriFile = new File(oriPath);
				File backupFile = new File(oriPath + ".bak");

				// Saving writes the whole archive to .bak, deletes the original and renames .bak
				// into its place, so no older copy remains here.
				manager.zipTool.writeTo(backupFile, listener);
				oriFile.delete();
				backupFile.renameTo(oriFile);
				// The reader finds entries by their offsets in the file at that path, which now holds the saved archive.
				manager.zipTool = new ZipManager(oriPath, manager, manager.passCallBack);

				// 保存zip需要要自动签名,返回签名的文件
				if (manager.openInApk && AppPrefs.isAutoSign(manager)) {
					// The signed copy sits beside the original with its extension swapped: for
					// dir/app.apk, lastIndexOf gives 3 and the result is dir/app_signed.apk. A
					// name without a dot makes substring throw, which the catch reports.
					String signPath = oriFile.getParent()	+ "/"
							+ oriFile.getName().substring(0, oriFile.getName().lastIndexOf(".")) +"_signed.apk";
					int position = AppPrefs.getCustomKey(manager);
					if (position == 0) {// 调用自带的testkey
						KeySigner.sign(signPath,
								oriFile.toString(), manager, listener);
					} else {// 使用自定义的key来签名
						List<FileEntry> listKey = KeyManager
								.loadKeyStores();
						KeyInfo info = KeyManager
								.loadKeyInfo(listKey.get(position));
						KeySigner.signWithKeystore(info.path, info.storePw
								.toCharArray(), info.aliasName, info.aliasPw
								.toCharArray(), "SHA1withRSA", oriFile.toString(),
								signPath, manager, listener);
					}
					oriFile.delete();
				}
				manager.isChanged = false;
				break;
			}
			default:
				break;
			}
		} catch (Exception e) {
				
				// On failure the -1 message with the exception goes first; finally still runs
				// after the return, so 0 follows it.
				final Message msg = new Message();
				msg.what = -1;
				msg.obj = e;
				handler.sendMessage(msg);
				return;
		}
		finally{
			handler.sendEmptyMessage(0);
		}
	}
}
