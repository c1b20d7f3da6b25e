/*
 * Shows the chosen picture with zoom and scanning-strip animations while it is recognized as a
 * business card, then hands the outcome back through an intent. onCreate reads the intent extras,
 * loads a downscaled bitmap, sizes the views from its aspect ratio and binds AuthService. authConn
 * checks the license and binds RecogService only on a zero result; otherwise it returns the
 * failure at once. recogConn starts a worker thread for startRecog, which initializes and
 * recognizes while posting handler messages that drive the animations and vibration. Each
 * ResultMessage produced here ends in ReturnResultToActivity, which replies to the caller or
 * launches a receiving activity, then finishes.
 */
package kernel.BusinessCard.android;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.view.animation.ScaleAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.Toast;

import com.kernal.lisence.Common;
import com.kernal.lisence.MachineCode;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

/**
 * BusinessCard识别Demo界面界面,识别过程，无拍照和自动拍照功能
 * 
 */
public class BuCardBean extends Activity {

	public static final String TAG = "BuCardBean";
	static final String PROC_CPU_INFO_PATH = "/proc/cpuinfo";
	private String lpFileName; // 图片文件
	private String versionfile = "";
	private String sn, server, logo, authfile; // 序列号, 批次ID , 保留参数 ，授权文件保存路径
	private boolean GetVersionInfo;//获取版本信息
	private boolean isUpData = true; // 是否需要更新服务端授权密码信息;
	/**
	 * Starts at -1, is overwritten first by the license check in authConn and again by the
	 * initialization in startRecog, and is copied into the ResultMessage on the failure paths.
	 */
	private int ReturnAuthority = -1; // 授权返回值
	private String mcode; // 当前设备信息码
	private String deviceId; // 获取设备唯一编号
	private String androId; // AndroId系统内部唯一编号
	private String simId; // 获取SIM唯一编号
	private String returntype = ""; // 获得结果返回类型
	private ImageView jpgView; // 显示原始图片控件
	private ImageView shapView; // 显示图片阴影效果
	private ImageView stripView; // 条形显示条
	private Bitmap bitmLp; // 原图像
	private Bitmap bitmNew; // 剪切图像
	public Animation scale; // 图片动画放大效果
	public Animation translate;// 条形显示条动画效果
	public Animation scaleReduce; // 图片动画缩小效果
	private String datefile, devcode; // 日期锁路径，开发商代码
	private boolean isAutoRecog = false;
	private boolean isCheckDevType = false; // 是否对开发商代码进行验证
	private AuthService.authBinder authBinder;//授权接口
	private RecogService.recogBinder recogBinder;//识别接口
	/**
	 * Monitor held while recogBinder is assigned and the worker thread is started.
	 */
	private String lock = "lock";
	private boolean isSaveCut = false; // 摄像头是否裁剪图像
	private String cutPicturePath = ""; // 裁剪图像保存路径
	private int recogBytes_width; // 摄像头图片宽
	private int recogBytes_height; // 摄像头图片高
	private int outwidth;
	private int outheight;
	/**
	 * Image height divided by width, set in onCreate; stays 0 when the image could not be decoded.
	 */
	private float ratio;
	private RecogParameterMessage rpm;
	/**
	 * Screen size in pixels, filled by findView.
	 */
	private int width;
	private int height;
	private String EnhancementPath=""; //增强后存图保存路径
	/** 授权Service连接接口类 */
	public ServiceConnection authConn = new ServiceConnection() {

		@Override
		public void onServiceDisconnected(ComponentName name) {
			authBinder = null;
		}

		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			// The cast succeeds only when the service hands back its own local binder object.
			authBinder = (AuthService.authBinder) service;
			try {
				AuthParameterMessage apm = new AuthParameterMessage();
				apm.authfile = authfile;
				apm.sn = sn;
				apm.devcode = devcode;
				apm.datefile = datefile;
				apm.versionfile = versionfile;
				apm.server = server;
				apm.isCheckDevType = isCheckDevType;

				// Zero lets the flow continue to RecogService; any other value is sent straight
				// back, with the remaining ResultMessage fields at their defaults.
				ReturnAuthority= authBinder.getBuCardAuth(apm);
				if (ReturnAuthority == 0) {
					Intent recogIntent = new Intent(getApplicationContext(),
							RecogService.class);
					bindService(recogIntent, recogConn, Context.BIND_AUTO_CREATE);
				}
				else
				{
					ResultMessage resultMessage=new ResultMessage();
					resultMessage.ReturnAuthority=ReturnAuthority;
					ReturnResultToActivity(resultMessage);
				}
			} catch (Exception e) {
				// No result is returned on this path, and the finally block below still runs
				// despite the return.
				ReturnAuthority = -1;
				return;
			} finally {
				// The license service is needed for one call only, so it is unbound right
				// afterwards, whatever the outcome.
				if (authBinder != null)
					unbindService(authConn);
			}
		}

	};

	/** 识别Service连接接口类 */
	 public ServiceConnection recogConn = new ServiceConnection() {

		@Override
		public void onServiceDisconnected(ComponentName name) {
			recogBinder = null;
		}

		// Recognition calls run off the main thread; screen changes reach the UI only through
		// handler messages, and the toast through runOnUiThread.
		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			try {
				synchronized (lock) {
					recogBinder = (RecogService.recogBinder) service;
					if (recogBinder != null) {
						new Thread() {
							@Override
							public void run() {
								// Recognition blocks, so it runs here instead of on the main
								// thread that delivered this callback.
								startRecog();
							}
						}.start();
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	};


	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		// Both window calls must come before setContentView, because requestWindowFeature throws
		// once content has been set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);

		// Resources are looked up by name at runtime, so a missing layout yields id 0.
		int bucardbean_layout = this.getResources().getIdentifier("bucardbean", "layout", this.getPackageName());
		setContentView(bucardbean_layout);
		
		// Order matters: getDataFormIntent supplies lpFileName to compressImageView, and the
		// animations must exist before initAnimation configures them.
		loadAnimation();
		getMyCode();
		getDataFormIntent();

		bitmLp = compressImageView(lpFileName);
		if (bitmLp != null) {
			outwidth = bitmLp.getWidth();
			outheight = bitmLp.getHeight();
			// Height over width, e.g. 640x480 gives 0.75; findView sizes its views from it, so this
			// must be set first. An image that can't be read leaves 0, and the checks still run.
			ratio = (float) outheight / outwidth;
		}
		
		// A file name containing "_cut.jpg" turns isAutoRecog on, and startRecog forwards that
		// flag to the service.
		isAutoRecog = lpFileName.contains("_cut.jpg");
				
		findView();

		stripView.setVisibility(View.INVISIBLE);
		jpgView.setImageBitmap(bitmLp); // 把图片显示在界面上
		initAnimation();
		
		/**所传参数判断是否可以识别**/		
		 Intent authIntent = new Intent(getApplicationContext(), AuthService.class);		
		 // Binding starts the chain: authConn runs once the service connects, and recognition only
		 // follows a successful license check.
		 bindService(authIntent, authConn, Context.BIND_AUTO_CREATE);		
	}
	
	/** 获取通过调用Activity传过来的参数信息 */
	private void getDataFormIntent() 
	{
		Intent mIntent = this.getIntent();
		lpFileName = mIntent.getStringExtra("lpFileName");
		
		// Defaults to true when the caller omits the extra; the int extras below default to 0.
		GetVersionInfo = mIntent.getBooleanExtra("GetVersionInfo",true);
		
		sn = mIntent.getStringExtra("sn");
		if (sn == null) {
			sn = "";
		}
		isCheckDevType=mIntent.getBooleanExtra("isCheckDevType", false);
		server = mIntent.getStringExtra("server");
		// Prefixing "" turns a missing extra into the text "null", so returntype is never null
		// when it is compared with "withvalue".
		logo = "" + mIntent.getStringExtra("logo"); // 单位
		authfile = mIntent.getStringExtra("authfile"); // license文件地址
		returntype = ""+mIntent.getStringExtra("returntype");
		datefile=mIntent.getStringExtra("datefile");
		devcode=mIntent.getStringExtra("devcode");
		versionfile=mIntent.getStringExtra("versionfile");
		isSaveCut=mIntent.getBooleanExtra("isSaveCut" ,false); 
		cutPicturePath=mIntent.getStringExtra("cutPicturePath"); 
		
		recogBytes_width=mIntent.getIntExtra("recogBytes_width", 0); 
		recogBytes_height=mIntent.getIntExtra("recogBytes_height", 0); 
		
		EnhancementPath=mIntent.getStringExtra("enhancementpath"); 
	}

	/** 获取设备信息 */
	private void getMyCode() {
		TelephonyManager telephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
		// The same "" prefix makes a null identifier reach MachineNO as the text "null".
		deviceId = "" + telephonyManager.getDeviceId(); // 获取设备唯一编号
		androId = "" + Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID); // AndroId系统内部唯一编号
		simId = "" + telephonyManager.getSimSerialNumber(); // 获取SIM唯一编号
		/** 设备信息： */
		MachineCode machineCode = new MachineCode();
		mcode = machineCode.MachineNO("1.0", deviceId, androId, simId);
	}

	/** 加载动画 */
	private void loadAnimation() {
		// Scales only along x, from 0 to full width, around the default pivot at the view's left
		// edge, so the strip sweeps in from the left.
		translate = new ScaleAnimation(0.0f, 1.0f, 1.0f, 1.0f);
		
		int scale_animation_anim = this.getResources().getIdentifier("scale_animation", "anim", this.getPackageName());
		scale = AnimationUtils.loadAnimation(this, scale_animation_anim);
		
	}

	/** 识别图像, 初始化BuCard算法 */
	public void startRecog() {
		// Copies the activity's fields into one parameter object; it is called only from the
		// worker thread started in recogConn.
		rpm = new RecogParameterMessage();
		rpm.lpFileName = lpFileName;
		
		rpm.GetVersionInfo = GetVersionInfo;
		rpm.sn = sn;
		rpm.authfile = authfile;
		rpm.isAutoRecog = isAutoRecog;
		
		rpm.devcode = devcode;
		rpm.versionfile = versionfile;
		rpm.dateFilePath = datefile;
		rpm.isCheckDevType = isCheckDevType;

		rpm.isSaveCut = isSaveCut;
		rpm.cutPicturePath = cutPicturePath;

		rpm.recogBytes_width = recogBytes_width;
		rpm.recogBytes_height = recogBytes_height;
		rpm.EnhancementPath=EnhancementPath;
		
		Message mesg;
		ReturnAuthority = recogBinder.BuCardAuthAndInit(rpm);
		// A return of -10090 is treated the same as 0 from here on.
		if (ReturnAuthority ==-10090)
		{
			ReturnAuthority=0;
		}
		// Both the initialization result and BuCardGetInit must be 0; otherwise the codes are
		// returned without recognizing.
		if (ReturnAuthority == 0 && recogBinder.BuCardGetInit() == 0) {
			try {
				mesg = new Message();
				// Message 3 starts the zoom and, after a delay, the strip; message 90 after
				// recognition triggers vibration.
				mesg.what = 3;
				handler.sendMessage(mesg);
				// 识别图像
				recogBinder.BuCardRecogImage(rpm);
				mesg = new Message();
				mesg.what = 90;
				handler.sendMessage(mesg);
				// 获取返回结果
				ResultMessage resultMessage = recogBinder.BuCardReturnRecognitionResult();
				ReturnResultToActivity(resultMessage);
				
			} catch (Exception e) {
				// If recognition throws, only the status codes are filled in, and the other fields
				// keep their defaults.
				e.printStackTrace();
				ResultMessage resultMessage=new ResultMessage();
				resultMessage.ReturnAuthority=ReturnAuthority;
				resultMessage.ReturnInitBuCard=recogBinder.BuCardGetInit();
				ReturnResultToActivity(resultMessage);
			}
		} else 
		{
			ResultMessage resultMessage=new ResultMessage();
			resultMessage.ReturnAuthority=ReturnAuthority;
			resultMessage.ReturnInitBuCard=recogBinder.BuCardGetInit();
			ReturnResultToActivity(resultMessage);
		}
	}

	/** 获取控件 */
	public void findView() 
	{
		DisplayMetrics displaymetrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
		width = displaymetrics.widthPixels;
		height= displaymetrics.heightPixels;
		 int imgview_id = this.getResources().getIdentifier("imgview", "id", this.getPackageName()); 
		 jpgView = findViewById(imgview_id);
		 
		 int shape_id = this.getResources().getIdentifier("shape", "id", this.getPackageName()); 
		 shapView = findViewById(shape_id);
		 
		 int strip_id = this.getResources().getIdentifier("strip", "id", this.getPackageName()); 
		 stripView = findViewById(strip_id);
		
		
		// The image and its shadow are 40% of the screen width wide and keep the image's aspect
		// ratio: on a 1080-pixel-wide screen with ratio 0.75, they are 432 by 324. Both views
		// share this one LayoutParams object.
		FrameLayout.LayoutParams flparams = new FrameLayout.LayoutParams((int) (width * 0.4),
				(int) (width * 0.4 * ratio));
		flparams.gravity = Gravity.CENTER;
		shapView.setLayoutParams(flparams);
		jpgView.setLayoutParams(flparams);

		// The strip is 30% larger, at 0.52 of the width: 1080 pixels at ratio 0.75 gives 561.6 and
		// 421.2, truncated to 561 by 421.
		flparams = new FrameLayout.LayoutParams((int) (width*0.4*1.30),
				((int) (width * 0.52*ratio)));
		flparams.gravity = Gravity.CENTER;
		stripView.setLayoutParams(flparams);
	}

	/** 动画初始化 */
	public void initAnimation() 
	{		
		// Only the zoom duration differs: 600 ms on 64-bit CPUs, 1500 ms otherwise. RepeatCount 1
		// plays the zoom twice; INFINITE repeats the strip until cleared.
		if (Util.isCPUInfo64())
		{
			scale.setDuration(600);
			scale.setInterpolator(this, android.R.anim.accelerate_interpolator);
			scale.setRepeatCount(1);
			scale.setFillAfter(true);
			
			translate.setDuration(700); 
			translate.setInterpolator(new LinearInterpolator());
			translate.setRepeatCount(Animation.INFINITE);
			translate.setRepeatMode(Animation.RESTART);
			
		}
		else
		{
			scale.setDuration(1500);
			scale.setInterpolator(this, android.R.anim.accelerate_interpolator);
			scale.setRepeatCount(1);
			scale.setFillAfter(true);
			
			translate.setDuration(700); 
			translate.setInterpolator(new LinearInterpolator());
			translate.setRepeatCount(Animation.INFINITE);
			translate.setRepeatMode(Animation.RESTART);
		}
		
	}


	/**
	 * 读取图片
	 * 
	 * @param path
	 *            图片路径
	 * @return Bitmap 读取图片错误时返回为null
	 */
	public Bitmap compressImageView(String path) {
		Bitmap bitmap = null;

		try {

			InputStream temp = new FileInputStream(path);

			BitmapFactory.Options options = new BitmapFactory.Options();

			// 这个isJustDecodeBounds属性将设为true
			options.inJustDecodeBounds = true;

			// This first pass decodes only the bounds into outWidth and outHeight, without
			// allocating pixels.
			BitmapFactory.decodeStream(temp, null, options);

			temp.close();

			int i = 0;

			while (true) {

				// Finds the smallest power of two that brings both sides within 640 by 480. For
				// 3264x2448, shifts 0 to 2 fail (816x612 is still too large) and shift 3 passes,
				// so inSampleSize becomes 8 and about 408x306 is decoded.
				if ((options.outWidth >> i <= 640)
						&& (options.outHeight >> i <= 480)) {

					// The first stream was consumed by the bounds pass, so the file is opened
					// again for the real decode.
					temp = new FileInputStream(path);

					options.inSampleSize = (int) Math.pow(2.0D, i);

					options.inJustDecodeBounds = false;

					bitmap = BitmapFactory.decodeStream(temp, null, options);

					temp.close();

					break;

				}

				i += 1;

			}

		} catch (IOException e) {
			// Any IOException, including a missing file, leaves bitmap null, which onCreate checks
			// before computing ratio.
			e.printStackTrace();
		}

		return bitmap;
	}

	/** 读取文本 */
	public String readtxt() throws IOException {
		// Reads AndroidWT/bucard.cfg under the path from getSDPath and returns its lines joined
		// with no separator; an empty path or a missing file gives "".
		Common common = new Common();
		String paths = common.getSDPath();
		if (paths == null || paths.equals("")) {
			paths = "";
		} else {
			String fullpath = paths + "/AndroidWT/bucard.cfg";
			File file = new File(fullpath);

			if (!file.exists()) {
				return "";
			} else {
				FileReader fileReader = new FileReader(fullpath);
				BufferedReader br = new BufferedReader(fileReader);
				String str = "";
				String r = br.readLine();

				while (r != null) {
					str += r;
					r = br.readLine();
				}

				br.close();
				fileReader.close();
				return str;
			}
		}

		return "";
	}

	/** 处理识别过程中的动画和震动消息 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// Message 10 shows the strip with its background at alpha 100 of 255 and starts its
			// repeating sweep.
			if (msg.what == 10) {
				stripView.setVisibility(View.VISIBLE);
				stripView.getBackground().setAlpha(100);
				stripView.startAnimation(translate);
			}
			if (msg.what == 90) // 识别结束后震动
				Util.Vibrate(BuCardBean.this, 500); 
			
			// The zoom runs on both image views; a one-shot Timer then posts message 10 after 1500
			// ms on 64-bit CPUs or 2000 ms otherwise, and cancels itself.
			if (msg.what == 3) {

				shapView.startAnimation(scale);
				jpgView.startAnimation(scale);
				if (Util.isCPUInfo64())
				{
					final Timer timer = new Timer();
					timer.schedule(new TimerTask() {
						@Override
						public void run() {
							// The timer thread cannot touch views, so it posts back to this
							// handler, which runs on the main thread.
							handler.sendEmptyMessage(10);
							timer.cancel();
						}
					}, 1500);
				}
				else
				{
					final Timer timer = new Timer();
					timer.schedule(new TimerTask() {
						@Override
						public void run() {
							handler.sendEmptyMessage(10);
							timer.cancel();
						}
					}, 2000);
				}
				
			}
		}
	};
	
	/**** 返回结果到主Activity，returntype为withvalue时通过setResult返回，否则启动接收Activity *****/
	public void ReturnResultToActivity(ResultMessage resultMessage)
	{

		try {
			// An implicit intent with the action "bucard.receiver", used either as the reply or as
			// the activity to launch.
			Intent intent = new Intent("bucard.receiver");

			Bundle bundle = new Bundle();
			
			// Results are attached only on a zero authority code; the whole data list becomes the
			// single element of "list".
			if (resultMessage.ReturnAuthority==0)
			{
				ArrayList list = new ArrayList();
				list.add(resultMessage.data);
				bundle.putParcelableArrayList("list",list);
			}
			bundle.putString("ReturnTime",resultMessage.time);
			bundle.putInt("RecogReturn",resultMessage.RecogReturn);
			bundle.putInt("ReturnInitBuCard",resultMessage.ReturnInitBuCard);
			bundle.putInt("ReturnAuthority",resultMessage.ReturnAuthority);
			bundle.putString("ReturnGetVersionInfo", resultMessage.ReturnGetVersionInfo);
			// "lpFileName" is ResultMessage's default and means the service set no name, so the
			// file this activity was given is reported instead.
			if (!resultMessage.lpFileName.equals("lpFileName"))//该参数默认值
			{
				bundle.putString("ReturnLPFileName", resultMessage.lpFileName);
			}
			else
			{
				bundle.putString("ReturnLPFileName", lpFileName);
			}
			intent.putExtra("GetRecogResult", bundle);
			

			// Any other returntype, including "null" from a missing extra, launches the receiving
			// activity. If no activity matches, startActivity throws and the catch shows a toast.
			if (returntype.equals("withvalue")) 
			{
				setResult(Activity.RESULT_OK, intent);
				finish(); // 结束回到主Activity
			}
			else 
			{
				startActivity(intent);
				finish();
			}

		} catch (Exception e) {
			e.printStackTrace();
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					Toast.makeText(getApplicationContext(), "没有找到应用程序",Toast.LENGTH_LONG).show();
				}
			});
		}
	
		
	}
	

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Clearing the animations stops the infinitely repeating strip.
		jpgView.clearAnimation();
		shapView.clearAnimation();
		stripView.clearAnimation();

		jpgView.destroyDrawingCache();
		shapView.destroyDrawingCache();
		stripView.destroyDrawingCache();

		// 释放图像
		if (bitmLp != null) {
			bitmLp.recycle();
			System.gc();
		}
		if (bitmNew != null) {
			bitmNew.recycle();
			System.gc();
		}
		// recogBinder is non-null only after RecogService has connected, so the unbind is skipped
		// when the license check stopped the flow before that binding.
		if (recogBinder != null)
			unbindService(recogConn);
		this.finish();
	}
	
}
