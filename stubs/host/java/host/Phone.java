// The start command: Robolectric stands in for the phone that runs the app.
package host;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

/**
 * The start command, the host's part: Robolectric plays the phone. It puts external storage on
 * the folder given as -Dvideos, starts the launcher activity that the manifest names and prints
 * what the screen shows. Run: mvn -q test -Dtest=Phone -Dvideos=FOLDER
 */
@RunWith(RobolectricTestRunner.class)
public class Phone {
    @Test
    public void start() throws Exception {
        Host.install(RuntimeEnvironment.getApplication(),
                new File(System.getProperty("videos", ".")).getAbsoluteFile());
        Activity activity = launch();
        System.out.println(title(activity));
        for (String row : rows(list(activity))) {
            System.out.println(row);
        }
    }

    /** Starts the launcher activity that the manifest names and waits for its list. */
    public static Activity launch() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Class<? extends Activity> launcher =
                Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
        return waitForList(Robolectric.buildActivity(launcher, launch).setup().get());
    }

    /** Waits until the screen's list has its adapter, which its background loader sets. */
    public static Activity waitForList(final Activity activity) throws Exception {
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return list(activity).getAdapter() != null;
            }
        });
        return activity;
    }

    /** Runs the main looper until done, letting background tasks finish (20 s at most). */
    public static void waitFor(Callable<Boolean> done) throws Exception {
        for (int i = 0; i < 400 && !done.call(); i++) {
            Thread.sleep(50);
            shadowOf(getMainLooper()).idle();
        }
    }

    public static CharSequence title(Activity activity) {
        return ((Toolbar) activity.findViewById(com.caldanor.videotomp3.R.id.toolbar)).getTitle();
    }

    public static ListView list(Activity activity) {
        return find(activity.getWindow().getDecorView(), ListView.class);
    }

    /** Each row's texts, joined by " | ". */
    public static List<String> rows(ListView list) {
        List<String> rows = new ArrayList<String>();
        ListAdapter adapter = list.getAdapter();
        for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
            StringBuilder row = new StringBuilder();
            texts(adapter.getView(i, null, list), row);
            rows.add(row.toString());
        }
        return rows;
    }

    private static void texts(View view, StringBuilder out) {
        if (view instanceof TextView) {
            out.append(out.length() > 0 ? " | " : "").append(((TextView) view).getText());
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts(((ViewGroup) view).getChildAt(i), out);
            }
        }
    }

    private static <T extends View> T find(View view, Class<T> type) {
        if (type.isInstance(view)) {
            return type.cast(view);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                T found = find(((ViewGroup) view).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
