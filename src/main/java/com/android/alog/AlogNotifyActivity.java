package com.android.alog;

import android.app.Activity;
import android.os.Bundle;

/**
 * The SDK's notice screen. The code only switches this component on and off (DeviceInfoUtil,
 * ReceiverApplicationUpdate); it shows nothing of its own and closes at once.
 */
public class AlogNotifyActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        finish();
    }
}
