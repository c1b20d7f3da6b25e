/*
 * Activity whose only behavior is showing the activity_main layout when it is created.
 */
package kernel.BusinessCard.android;

import android.app.Activity;
import android.os.Bundle;

public class WintoneBuCardMainActivity extends Activity {


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.activity_main);
	}
	

}
