/*
 * Kinds of file a StringPool works on; the save tasks choose how to write by this value.
 */
package zhao.apkmodsplus;

//-------------------------------------------------------------------------------------------------------------
//--  文件管理部分
//-------------------------------------------------------------------------------------------------------------
public enum FileType
{
	ARSC, AXML, DEX, ELF, DATABASE, INSTANCE,MULTI_AXML
}
