package com.zenberix.scanditsdk;

import com.zenberix.scanditsdk.interfaces.BelritraSDK;
import com.belritra.barcodepicker.ScanSettings;
import com.belritra.recognition.Native;

public class BelritraSDKScanSettings {
	
	/**
	 * Provide scan settings pre v4.3
	 */
	private final ScanSettings mSettings;
	/**
	 * Private, so instances come only from getPre43DefaultSettings.
	 */
	private BelritraSDKScanSettings()
	{
		mSettings = ScanSettings.createWithPreset(Native.SC_HIDDEN_PRESET_ENABLE_PRE4_6_SETTINGS_get());
	}
	
	public void setWorkingRange( BelritraSDK.WorkingRange range )
	{
		// Any other enum value leaves the working range as the preset set it. A null range throws
		// NullPointerException.
		switch(range)
		{
			case STANDARD_RANGE:
				mSettings.setWorkingRange( 1 );
				break;
			case LONG_RANGE:
				mSettings.setWorkingRange( 2 );
				break;
		}
	}
	
	
	/**
	 * Get Default Settings prior to 4.3
	 * @return BelritraSDKScanSettings
	 */
	public static BelritraSDKScanSettings getPre43DefaultSettings() {	
		BelritraSDKScanSettings defaultSettings;
		//Create Scan Settings
		defaultSettings =  new BelritraSDKScanSettings();		
		return defaultSettings;
	}
	
	/**
	 * Get current Scan Settings.
	 * @return ScanSettings
	 */
	public ScanSettings getScanSettings()
	{
		// Returns the live object, so changes made through it also apply to this wrapper.
		return this.mSettings;
	}
	
	/**
	 * Set the camera to use
	 * @param preference camera facing preference
	 */
	public void setCameraFacingPreference(int preference)
	{
		this.mSettings.setCameraFacingPreference(preference);
	}
}
