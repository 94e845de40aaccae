/*
 * Serializable holder for the four values needed to open a keystore and select one signing key.
 */
package zhao.apkmodsplus.Utils;

import java.io.Serializable;

public class KeyInfo implements Serializable
{
	/**
	 * 密钥对信息
	 */
	private static final long serialVersionUID = 1L;
	
	/**
	 * 签名文件全路径
	 */
	public String path;
	
	/**
	 * 签名文件密码
	 */
	public String storePw;
	
	/**
	 * 别名
	 */
	public String aliasName;
	
	/**
	 * 别名密码
	 */
	public String aliasPw;

}
