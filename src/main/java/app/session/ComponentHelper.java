/*
 * Returns the library service host and the media button receiver to their manifest default state,
 * but only when each is explicitly disabled; any other setting is left as it is, and a null
 * context does nothing.
 */
package app.session;

import android.content.ComponentName;
import android.content.Context;
import android.content.pm.PackageManager;

import com.rentedor.audioservice.Media3LibraryServiceHost;
import com.rentedor.audioservice.MediaButtonReceiver;

public abstract class ComponentHelper {

    public static void disableComponents(Context context, String logTag) {
        if (context == null) {
            return;
        }

        PackageManager manager = context.getPackageManager();
        disableComponent(manager, context, Media3LibraryServiceHost.class, logTag);
        disableComponent(manager, context, MediaButtonReceiver.class, logTag);
    }

    // Resets an explicitly disabled component back to its manifest default state.
    public static void disableComponent(PackageManager manager, Context context, Class<?> componentClass, String logTag) {
        ComponentName componentName = new ComponentName(context, componentClass);
        int state = manager.getComponentEnabledSetting(componentName);
        // Enabled, default and user-disabled states all return here, so only the plain disabled
        // state is reset.
        if (state != PackageManager.COMPONENT_ENABLED_STATE_DISABLED) {
            return;
        }

        // DONT_KILL_APP keeps the app process running while the new state is applied.
        manager.setComponentEnabledSetting(
                componentName,
                PackageManager.COMPONENT_ENABLED_STATE_DEFAULT,
                PackageManager.DONT_KILL_APP);
    }
}
