package com.cysaria.health.ecgcollector.ui.activities;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;

import com.ftdi.j2xx.D2xxManager;
import com.cysaria.health.common.mvp.BasePresenter;
import com.cysaria.health.common.ui.activities.BaseActivity;
import com.cysaria.health.ecgcollector.R;
import com.cysaria.health.ecgcollector.ui.fragments.DeviceDectectFragment;

/**
 * Hosts DeviceDectectFragment, which is handed the FTDI D2xx manager and the patient's case
 * record.
 */
public class CollectionECGDataActivity extends BaseActivity {

	public static D2xxManager ftD2xx = null;
	private static DeviceDectectFragment deviceFragment = null;

	public static int currect_index = 0;
	public static int old_index = -1;

	@Override
	protected BasePresenter initPresenter() {
		return null;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		try {
			// Obtained before super.onCreate and before the fragment is built, because the
			// fragment receives it. On D2xxException only the stack trace is printed, and the
			// fragment reports the missing driver.
			ftD2xx = D2xxManager.getInstance(this);
		} catch (D2xxManager.D2xxException ex) {
			ex.printStackTrace();
		}
		
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_collection_data);
		
		setupD2xxLibrary();
		setDeviceFragment();
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		deviceFragment = null;
	}

	private void setDeviceFragment() {
		Intent intent = getIntent();
		FragmentManager fm = getSupportFragmentManager();
	
		FragmentTransaction transaction = fm.beginTransaction();

		// The record is read as a Parcelable under "patient". The fragment replaces whatever
		// R.id.details holds.
		deviceFragment = new DeviceDectectFragment(this, ftD2xx, intent.getParcelableExtra("patient"));
		transaction.replace(R.id.details, deviceFragment);
		transaction.commit();
	}
	
	private void setupD2xxLibrary() {
		// register the collector's USB vendor/product id with the FTDI driver
		if (ftD2xx != null && ftD2xx.setVIDPID(0x0403, 0xada1) != true) {
			Log.i("ftd2xx-java", "setVIDPID Error");
		}
	}

}
