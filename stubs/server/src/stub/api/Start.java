/*
 * The start: starts the API server stand-in, then, under Robolectric (the app's host here),
 * launches the activity that the manifest names as MAIN/LAUNCHER and prints what its screen shows.
 * Run from the project root: mvn -q test-compile exec:exec
 */
package stub.api;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

public class Start {
    public static void main(String[] args) throws Exception {
        ApiServer server = ApiServer.start(args.length > 0 ? Integer.parseInt(args[0]) : 0);
        System.setProperty("js.api", server.baseUrl());
        System.out.println("API server at " + server.baseUrl());
        Result result = new JUnitCore().run(Launch.class);
        result.getFailures().forEach(f -> System.out.println(f.getTrace()));
        server.stop();
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    /** The host's part: find the launcher by its intent, start it, print its screen. */
    @RunWith(RobolectricTestRunner.class)
    public static class Launch {
        @Test
        public void launch() throws Exception {
            Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                    .setPackage(RuntimeEnvironment.getApplication().getPackageName());
            ResolveInfo info = RuntimeEnvironment.getApplication().getPackageManager().queryIntentActivities(intent, 0).get(0);
            intent.setClassName(info.activityInfo.packageName, info.activityInfo.name);
            Activity activity = Robolectric.buildActivity(Class.forName(info.activityInfo.name).asSubclass(Activity.class), intent).setup().get();
            System.out.println("Started " + info.activityInfo.name + ", its screen shows:");
            print(activity.getWindow().getDecorView(), false);
        }

        /** Each shown text, in brackets where it or a view around it takes taps; a tappable view without text by its id. */
        private static void print(View view, boolean tappable) {
            if (view.getVisibility() != View.VISIBLE) {
                return;
            }
            tappable |= view.isClickable();
            if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
                String text = ((TextView) view).getText().toString();
                System.out.println(tappable ? "  [" + text + "]" : "  " + text);
            } else if (view.isClickable() && view.getId() != View.NO_ID) {
                System.out.println("  [" + view.getResources().getResourceEntryName(view.getId()) + "]");
            }
            if (view instanceof ViewGroup) {
                for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                    print(((ViewGroup) view).getChildAt(i), tappable);
                }
            }
        }
    }
}
