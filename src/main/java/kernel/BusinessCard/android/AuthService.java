/*
 * Runs one licence check through a bound service. Each getBuCardAuth builds its own
 * BusinessCardAPI, authorises it and frees it before returning the code. The static initEngine
 * holds the single set of authorisation arguments, so RecogService, which keeps its engine alive,
 * authorises exactly the same way.
 */
package kernel.BusinessCard.android;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;
import android.telephony.TelephonyManager;

import com.kernal.lisence.Common;
import com.kernal.lisence.DeviceFP;

/** 授权Service: BuCardBean binds it for one licence check. */
public class AuthService extends Service {

	/**
	 * The engine's authorisation, shared with RecogService: the device's TelephonyManager and the
	 * engine's data folder, beside bucard.cfg (see BuCardBean.readtxt).
	 */
	static int initEngine(Context context, BusinessCardAPI api) {
		TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		// Uses mode 0 with the AndroidWT folder. If getSDPath gives null, string concatenation
		// turns the folder into "null/AndroidWT" rather than failing here.
		return api.InitBusinessCard(0, new Common().getSDPath() + "/AndroidWT", telephonyManager, new DeviceFP());
	}

	@Override
	public IBinder onBind(Intent intent) {
		return new authBinder();
	}

	public class authBinder extends Binder {

		/**
		 * Runs the engine's authorisation and frees the engine again. 0 means licensed; any other
		 * value is the engine's refusal code.
		 */
		public int getBuCardAuth(AuthParameterMessage apm) {
			BusinessCardAPI api = new BusinessCardAPI();
			int ReturnAuthority = initEngine(AuthService.this, api);
			// The code is captured before the free, so nothing is held between calls.
			api.FreeBusinessCard();
			return ReturnAuthority;
		}
	}
}
