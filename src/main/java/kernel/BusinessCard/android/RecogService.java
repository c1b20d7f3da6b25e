/*
 * Wraps one long-lived BusinessCardAPI behind a binder whose calls come in order.
 * BuCardAuthAndInit authorises the engine. BuCardRecogImage recognises an image and records its
 * code, time and parameters. BuCardReturnRecognitionResult then reads the engine's results back.
 * The binder methods share the service's fields, so a result always reflects the latest
 * recognition and init; the engine is freed only in onDestroy.
 */
package kernel.BusinessCard.android;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;

import java.util.ArrayList;
import java.util.HashMap;

/** 识别Service: holds one engine, from BuCardAuthAndInit until the service is destroyed. */
public class RecogService extends Service {

	private final BusinessCardAPI api = new BusinessCardAPI();
	private int ReturnInitBuCard = -1; // 初始化返回值
	private int RecogReturn = -1; // 识别返回值
	private String time = ""; // 识别耗时(毫秒)
	private RecogParameterMessage rpm; // 最近一次识别参数, set by BuCardRecogImage before any result is read

	@Override
	public IBinder onBind(Intent intent) {
		return new recogBinder();
	}

	@Override
	public void onDestroy() {
		api.FreeBusinessCard();
		super.onDestroy();
	}

	public class recogBinder extends Binder {

		/** 授权并初始化识别核心; the code is kept for BuCardGetInit. */
		public int BuCardAuthAndInit(RecogParameterMessage rpm) {
			// Authorises the service's own api, which stays initialised for every later
			// recognition.
			ReturnInitBuCard = AuthService.initEngine(RecogService.this, api);
			return ReturnInitBuCard;
		}

		/** The code of the last BuCardAuthAndInit, -1 before any. */
		public int BuCardGetInit() {
			return ReturnInitBuCard;
		}

		/** 识别图像 rpm.lpFileName, timed in milliseconds. */
		public void BuCardRecogImage(RecogParameterMessage rpm) {
			RecogService.this.rpm = rpm;
			// The cut path is set before RecogImage, so the engine already has it during
			// recognition.
			if (rpm.isSaveCut) {
				api.SetSaveImagePath(rpm.cutPicturePath);
			}
			// Only RecogImage is timed; setting the save path and running enhancement fall outside
			// the measured milliseconds.
			long start = System.currentTimeMillis();
			RecogReturn = api.RecogImage(rpm.lpFileName, 24);
			time = String.valueOf(System.currentTimeMillis() - start);
			// Enhancement runs whatever RecogReturn was, and only when the target path is
			// non-empty.
			if (rpm.EnhancementPath != null && !rpm.EnhancementPath.equals("")) {
				api.CardEnhancement(rpm.lpFileName, rpm.EnhancementPath);
			}
		}

		/** 返回识别结果: each result as a map from its field's name to its text. */
		public ResultMessage BuCardReturnRecognitionResult() {
			ResultMessage resultMessage = new ResultMessage();
			resultMessage.data = new ArrayList<HashMap<String, String>>();
			String fieldName;
			// Field IDs are walked from 0 up to the first null name, so no ID after that is read.
			// Each result becomes its own one-entry map; for example, field "text" with three
			// results adds three maps in order.
			for (int fieldID = 0; (fieldName = api.ObtainFieldName(fieldID)) != null; fieldID++) {
				int count = api.ObtainResultCount(fieldID);
				for (int resultID = 0; resultID < count; resultID++) {
					HashMap<String, String> result = new HashMap<String, String>();
					result.put(fieldName, api.ObtainRecogResult(fieldID, resultID));
					resultMessage.data.add(result);
				}
			}
			resultMessage.time = time;
			resultMessage.RecogReturn = RecogReturn;
			resultMessage.ReturnInitBuCard = ReturnInitBuCard;
			// Authorisation and init are the same engine call here, so both report
			// ReturnInitBuCard.
			resultMessage.ReturnAuthority = ReturnInitBuCard;
			// ReturnGetVersionInfo is left unset unless the latest parameters asked for it.
			if (rpm.GetVersionInfo) {
				resultMessage.ReturnGetVersionInfo = api.ObtainVersionInfo();
			}
			resultMessage.lpFileName = rpm.lpFileName;
			return resultMessage;
		}
	}
}
