package kernel.BusinessCard.android;

import java.util.ArrayList;
import java.util.HashMap;

/** 回传信息 */
public class ResultMessage 
{
	/***识别结果*/
	public ArrayList<HashMap<String, String>> data;
	/***识别结果耗时*/
	public String time = "";
	/***识别结果返回值*/
	public int RecogReturn = -1;
	/***初始化识别返回值*/
	public int ReturnInitBuCard = -1;
	/***授权返回值*/
	public int ReturnAuthority = -1;
	/***获取版本信息*/
	public String ReturnGetVersionInfo;
	/***识别图片*/
	public String lpFileName="lpFileName";

}
