/*
 * Declares the native business-card recognition entry points, which are implemented in a shared
 * library that the static block loads when the class is first initialized. Every method is native:
 * initialization and release, recognition of an image file with results read back by field and
 * result index, side-line detection and region setup for camera frames, recognition of an
 * in-memory pixel array, phone-number splitting, and enhancement and cropping that write output
 * files. All work and state live in the library, so callers must initialize before recognizing and
 * free the resources afterwards.
 */
package kernel.BusinessCard.android;

import android.telephony.TelephonyManager;

import com.kernal.lisence.DeviceFP;

/**
 * BusinessCard Android SDK api
 * 
 */
public class BusinessCardAPI {

	public native int InitBusinessCard(int inifile,String dirFile, TelephonyManager telephonyManager, DeviceFP m_DeviceFP);//授权
	public native void FreeBusinessCard();//释放资源
	
	public native int RecogImage(String LpFileName, int mbits);
	public native int ObtainResultCount(int fieldID);//获取识别结果个数
	public native String ObtainRecogResult(int fieldID, int resultID);//识别结果
	public native String ObtainFieldName(int fieldID);//获取字段名称
	public native String ObtainVersionInfo();//获取版本信息

	//Video Recog---------------------------------------------
	public native boolean DetectSideLine(byte[] img,int width,int height,int bytesw,int[] LineSeg,int flag);
	public native int DetectSideLineEx( byte[] imgs,int width,int height,int flag);
	public native int SetCardROI( int left,int top,int right,int bottom);
	public native int RecogSideLineImage( byte[] imgs, int width,int height, int bytesw,int mbits);//识别SideLine
	public native int SetSaveImagePath( String path);//设置图像保存路径
	public native boolean CheckPicIsClear(byte[] img,int width,int height,int bytesw);
	
//Bitmap Recog---------------------------------------------
	public native int RecogMemory(int[] bmp,int width, int height, int widthStep, int mbits);
	
	public native int SplitPhoneNumber(int nsplit,String txt);
	public native int ObtainPhoneNumberCount();
	public native String ObtainOnePhoneNumber(int i);
	
//------------------------------------------------------
	public native int GetSideLinePosRT(int [] sideLineRect);
	public native int ObtainResultPosition(int nIndex,int ItemType,int [] sideRect);
	
	public native int AutoProcessImageBC(String imgFile,String filerst,int mbits);	
	public native int CardEnhancement(String InFile,String OutFile);
	public native int CardEnhancementEx(String InFile,String OutFile,int outbtis);
	public native int GetBCDirect();
	public native int CropImageBC(String lpbmpFileName,String lpFileName,int outbit,int nbits,int [] cardregion);

	public native int GetSideLinePos(int [] sideLineRect);
	public native void SetVideoStreamCropTypeBC(int bc_type);
	public native void SetPixClearBC(int bc_clear);
	public native void SetBCAreaRatio(float ratio);
	
	static{
		// Resolves to libBusinessCardAndroid.so; if it cannot be loaded, class initialization
		// fails and no method here can be called.
		System.loadLibrary("BusinessCardAndroid");
	}
}
