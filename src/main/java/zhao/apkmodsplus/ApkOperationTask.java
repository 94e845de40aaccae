/*
 * Runs one file or APK operation, chosen by the `operation` value and the positional `arguments`
 * given to the constructor, and reports the outcome through `handler`. Most cases hand the work to
 * helpers such as `FileUtils`, `ZipManager`, `KeySigner`, `DexSplitter` and `ApkRewriter`, passing
 * `listener` for progress. Multi-item cases take their files from the activity's checked list
 * rather than from `arguments`. Handler codes are `1` with a text, `-1` with the thrown exception,
 * and `0` as the final message in every run.
 */
package zhao.apkmodsplus;

import android.os.Message;

import java.io.File;

import zhao.apkmodsplus.Utils.AppPrefs;
import zhao.apkmodsplus.Utils.DexSplitter;
import zhao.apkmodsplus.Utils.FileEntry;
import zhao.apkmodsplus.Utils.FileOperation;
import zhao.apkmodsplus.Utils.FileUtils;
import zhao.apkmodsplus.Utils.KeyInfo;
import zhao.apkmodsplus.Utils.signing.ApkRewriter;
import zhao.apkmodsplus.Utils.ZipManager;
import zhao.apkmodsplus.Utils.signing.KeySigner;

public class ApkOperationTask extends ApkTaskBase {
	/**
	 * Kept with its concrete type so the cases can call `getMultipleCheckedItem`, `getString` and
	 * `passCallBack`, which the base class reference may not offer.
	 */
	final ApkModifier modifier;
	public ApkOperationTask(ApkModifier modifier,
            FileOperation operation, Object... params)
    {
		super(modifier,operation,params);
		this.modifier=modifier;
	}

	/**
	 * Each case casts `arguments` by position. A wrong type or too few arguments throws
	 * `ClassCastException` or `ArrayIndexOutOfBoundsException`, and the catch below reports it as
	 * `what=-1`.
	 */
	@Override
	public void run() {
		
		try {
			switch (operation) {
			case COPY:// 复制
				FileUtils.copyEntry((File) arguments[0], (String) arguments[1], modifier, listener);
				break;
			case CUT:// 剪切
				FileUtils.moveTo((File) arguments[0], (String) arguments[1], modifier, listener);
				break;
			// Argument order is: keystore path, store password, alias, alias password, then three
			// strings. The auto-sign branch below fills these as algorithm name, file to sign and
			// output path.
			case SIGN:
				KeySigner.signWithKeystore((String)arguments[0],
						    ((String)arguments[1]).toCharArray(),
							   (String)arguments[2],
						    ((String)arguments[3]).toCharArray(),
							   (String)arguments[4],
							   (String)arguments[5],
							   (String)arguments[6],
									modifier,
								listener);
				break;
			// For the MULTI_ cases, `arguments[0]` is the destination directory. The items come
			// from the activity's current selection.
			case MULTI_COPY:// 复制多个
				FileUtils.copyItems(modifier.getMultipleCheckedItem(), (String) arguments[0], modifier, listener);
				break;
			case DELETE:// 删除
				FileUtils.deleteRecursively((File) arguments[0], listener);
				break;
			case MULTI_DELETE:// 删除多个
				FileUtils.deleteItems(modifier.getMultipleCheckedItem(), listener);
				break;
			case MULTI_CUT:// 剪切多个
				FileUtils.moveItems(modifier.getMultipleCheckedItem(), (String) arguments[0], modifier, listener);
				break;
			case ZIPALIGN:
				new ZipManager((String)arguments[0], modifier, modifier.passCallBack).recompress(new File((String)arguments[1]), listener);
				break;
			case UNCOMPRESS:
				new ZipManager((String)arguments[0], modifier, modifier.passCallBack).extractAll((String)arguments[1], listener, this);
				break;
			// Has one argument fewer than COMPRESS because the sources come from the checked list:
			// three strings, then two `Integer` values.
			case MULTI_COMPRESS:// 压缩多个
				ZipManager.compressFiles(modifier,
						modifier.getMultipleCheckedItem(),
						(String) arguments[0],
						(String) arguments[1],
						(String) arguments[2],
						(Integer) arguments[3],
						(Integer) arguments[4],
						listener);
				break;
			case COMPRESS:// 压缩

				ZipManager.compressFile(modifier,
						new File((String) arguments[0]),
						(String) arguments[1],
						(String) arguments[2],
						(String) arguments[3],
						(Integer) arguments[4],
						(Integer) arguments[5],
						listener);
				break;
			// Writes a copy of `src` into `src + ".bak1"` with entry `arguments[1]` replaced by
			// `ApkModifier.back_data`. The original then moves to `src + ".bak"`, and the result
			// ends up at `src`. For example, `/sdcard/a.apk` yields `/sdcard/a.apk.bak1` and
			// `/sdcard/a.apk.bak`.
			case REPLACE_ENTRY_BYTE:// 替换ZIP文件中的条目内容
				String src = (String) arguments[0];
				File zfl = new File(src);// 需要替换的APK/Zip文件
				File rebuilt = new File(src + ".bak1");// 替换条目bytes后的Zip文件
				File backup = new File(src + ".bak");

				new ZipManager(src, modifier, modifier.passCallBack).writeZipWithBytes(rebuilt, (String) arguments[1],
						ApkModifier.back_data, listener);
				// The original is renamed away first so its path is free for the rebuilt or signed
				// result.
				zfl.renameTo(backup);
				zfl.delete();
				if (!AppPrefs.isAutoSign(modifier)) {
					rebuilt.renameTo(zfl);
				} else {//替换后自动签名
					// Key index `0` signs through `KeySigner.sign`. Any other index picks that
					// position in the list returned by `KeyManager.loadKeyStores()` and signs with
					// its stored path, passwords and alias.
					int selectKey = AppPrefs.getCustomKey(modifier);
					if (selectKey == 0) {
						KeySigner.sign(zfl.getPath(), rebuilt.toString(), modifier, listener);
					} else {
						FileEntry entry = (FileEntry) KeyManager.loadKeyStores().get(selectKey);
						KeyInfo key = KeyManager.loadKeyInfo(entry);
						KeySigner.signWithKeystore(key.path, key.storePw.toCharArray(),
								key.aliasName, key.aliasPw.toCharArray(), "SHA1withRSA",
								rebuilt.toString(),zfl.getPath(),modifier, listener);
					}
					// After signing, the intermediate `.bak1` copy is removed.
					rebuilt.delete();
				}
				break;
				
			// Sends `what=1` with a fixed string resource once `splitDex` returns.
			case DEODEX:// 反编译Odex文件
				DexSplitter split = new DexSplitter(modifier);
				split.splitDex((String)arguments[0],(String)arguments[1]);
				Message msg = new Message();
				msg.what = 1;
				msg.obj =  modifier.getString(R.string.u377);
				handler.sendMessage(msg);
				break;
			case CLONE:// 复制apk
				new ApkRewriter(modifier).rebuildApk((String) arguments[0], (String) arguments[1], listener);
				break;
			case CONFUSE:
				new ApkRewriter(modifier).renameResources((String) arguments[0], listener);
				break;
			// The output directory is the path up to its last dot plus `_smali`, so
			// `/x/classes.dex` gives `/x/classes_smali`. A path with no dot makes `substring`
			// throw, which ends up as `what=-1`.
			case DECOMPILE_DEX:
				String dex_pth=(String) arguments[0];
				File dex = new File(dex_pth);
				File smali = new File(dex_pth.substring(0, dex_pth.lastIndexOf("."))+"_smali");

				ApkRewriter.disassembleDex(dex,smali);
				Message dex_msg = new Message();
				dex_msg.obj =modifier.getString(R.string.l392)+smali.toString();
				dex_msg.what = 1;
				handler.sendMessage(dex_msg);
				break;
			// This reverses the naming above: the path is cut at its last underscore and `.dex` is
			// appended. `/x/classes_smali` gives `/x/classes.dex`, and `/x/my_app_smali` gives
			// `/x/my_app.dex`. A path with no underscore throws.
			case COMPILE_DEX:
				String sml_pth=(String) arguments[0];
				File sml = new File(sml_pth);
				File dexOut = new File(sml_pth.substring(0, sml_pth.lastIndexOf("_"))+".dex");
				ApkRewriter.assembleSmali(sml,dexOut);
				Message smali_msg = new Message();
				smali_msg.obj =modifier.getString(R.string.l392)+dexOut.toString();
				smali_msg.what = 1;
				handler.sendMessage(smali_msg);
				break;
			}
		} catch (Exception e) {
			
			// Any exception from any case is passed whole as `msg.obj` with `what=-1`.
			Message msg = new Message();
			msg.what = -1;
			msg.obj = e;
			handler.sendMessage(msg);
		}finally{
			// Sent after success or failure alike, so `0` is always the last message a run sends,
			// following any `1` or `-1`.
			handler.sendEmptyMessage(0);
		}
	}
}
