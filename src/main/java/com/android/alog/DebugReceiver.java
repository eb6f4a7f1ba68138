/*
 * Toggles the library's debug mode from a broadcast on Android Q or later. It acts only when the
 * action matches, the enable extra is present and the password extra equals the expected string.
 */
package com.android.alog;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

public class DebugReceiver extends BroadcastReceiver {
  @Override public void onReceive(Context context, Intent intent) {
    DebugLog.logInfo("DebugReceiver","onReceive(): " + intent);
    boolean bEnable;
    String strPassword;

    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
      if ("com.lanretix.android.alog.action.DEBUG".equals(intent.getAction())) {
        if(intent.hasExtra("com.lanretix.android.alog.extra.ENABLE_DEBUG_INTENT")) {
          bEnable = intent.getBooleanExtra("com.lanretix.android.alog.extra.ENABLE_DEBUG_INTENT", false);
          DebugLog.logInfo("DebugReceiver", "onReceive(): " + intent);
          DebugLog.logInfo("DebugReceiver", "onReceive(): Enable debug intent = " + bEnable);
          strPassword = intent.getStringExtra("com.lanretix.android.alog.extra.DEBUG_PASSWORD");
          // A missing password extra gives null and fails this check; on a match, the flag is
          // applied both in memory and to the stored preference.
          if("DEBUG_PASSWORD_PLACEHOLDER".equals(strPassword)) {
            BroadcastMessages.setDebugEnabled(bEnable);
            AlogPreferenceUtil.setEnableDebugIntent(context, bEnable);
          } else {
            DebugLog.logInfo("DebugReceiver", "onReceive(): Password is incorrect.");
          }
        }
      }
    }
  }
}
