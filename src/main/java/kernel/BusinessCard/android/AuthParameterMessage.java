/*
 * Carries the licence settings as public, mutable fields. Strings start empty and the type check
 * starts off, so a field is null or true only when a caller assigns it.
 */
package kernel.BusinessCard.android;

/**
 * The licence parameters that BuCardBean hands to AuthService. BuCardBean sets every field and may
 * pass null strings from missing intent extras.
 */
public class AuthParameterMessage 
{
	public String sn = "";//序列号
	public String server = "";//批次ID
	public String authfile = "";//授权文件路径
	public String datefile = "";//日期锁路径
	
	public String devcode = "";//开发商代码
	public String versionfile = "";//版本文件路径
	public boolean isCheckDevType = false;//校验版本文件中的代码与开发商代码是否一致
}
