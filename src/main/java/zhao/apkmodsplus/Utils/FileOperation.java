/*
 * Enumerates the kinds of operation passed to FileOperationListener.onOperation, together with an
 * entry and a file.
 */
package zhao.apkmodsplus.Utils;

/**
 * 文件操作类型
 */
public enum FileOperation {
    DELETE, MULTI_DELETE, COPY, MULTI_COPY, CUT,
    MULTI_CUT, SIGN, ZIPALIGN, UNCOMPRESS, UNCOMPRESS_T,
    MULTI_UNCOMPRESS_T, MULTI_COMPRESS, COMPRESS, OPEN_INZIP, REPLACE_ENTRY,
    REPLACE_ENTRY_BYTE, RENAME_INZIP, ADD, SAVE_ZIP, OAT2DEX,
    DEODEX, CLONE, CONFUSE, DECOMPILE_DEX, COMPILE_DEX,
    IMPORT, SELECT_INIT, CREATE_KEY
}
