/*
 * A Robolectric lifecycle plugin that clears Picasso's static singleton before every test's
 * application state is set up, except the first.
 */
package testsupport;

import com.squareup.picasso.Picasso;

import org.robolectric.pluginapi.TestEnvironmentLifecyclePlugin;
import org.robolectric.util.ReflectionHelpers;

/**
 * Each test is a new start of the app, but Robolectric keeps one class loader for all of them, so
 * the singleton that QuisqueApplication.onCreate sets once per process is cleared before the next
 * test's application is created. Before the first start Picasso is not loaded yet (and can't be:
 * it needs the main looper), so there is nothing to clear.
 */
public final class NewProcess implements TestEnvironmentLifecyclePlugin {

    private static boolean started;

    @Override
    public void onSetupApplicationState() {
        // started is static and so lives for the whole run; it is false only on the very first
        // call.
        if (started) {
            ReflectionHelpers.setStaticField(Picasso.class, "singleton", null);
        }
        started = true;
    }
}
