package kernel.BusinessCard.android;

/**
 * Defaults apply only to unset fields. BuCardBean sets every field and may pass null strings from
 * missing intent extras.
 */
public class RecogParameterMessage 
{
	public String lpFileName = "";//识别图片
	/**获取版本信息*/
	public boolean GetVersionInfo=true;
	
	public String sn = "";//序列号
	public String authfile = "";//授权文件路径
	public String dateFilePath = "";//日期锁路径
	public boolean isAutoRecog;//是否重识别
	
	public String devcode = "";//开发商代码
	public String versionfile = "";//版本文件路径
	public boolean isCheckDevType = false;//校验版本文件中的代码与开发商代码是否一致
	
	public int recogBytes_width = 0;  //摄像头图像宽
	public int recogBytes_height = 0; //摄像头图像高
	
	public String cutPicturePath = ""; //摄像头图像保存路径
	
	public String EnhancementPath = ""; 
	
	public boolean isSaveCut = false;//是否保存图像
}
