/*
 * The app's start: runs it in Robolectric as a phone would, with the device described by the
 * properties file given as -Ddevice, and prints what the screen shows. -Dmenu selects that item of
 * the options menu and prints what it led to. Asserts nothing.
 */
package fi.evvevo.kis3info;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceGroup;
import java.io.FileReader;
import java.util.Properties;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowSystemProperties;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class Launch {

  @Test
  public void launch() throws Exception {
    Properties device = new Properties();
    // The path given as -Ddevice is read as a Java properties file, and that file alone describes
    // the device for this run.
    try (FileReader reader = new FileReader(System.getProperty("device"))) {
      device.load(reader);
    }
    for (String key : device.stringPropertyNames()) {
      // A key such as "/data.total" names a mount path, and its ".available" partner must also be
      // present, otherwise Long.parseLong(null) throws NumberFormatException.
      if (key.endsWith(".total")) {
        String path = key.substring(0, key.length() - ".total".length());
        // Byte counts become whole blocks with any remainder dropped; with the 4096-byte blocks
        // that the tests' figures imply, 1073741824 bytes becomes 262144 blocks.
        int available = (int) (Long.parseLong(device.getProperty(path + ".available")) /
            ShadowStatFs.BLOCK_SIZE);
        // Total, free and available blocks are registered for the path, with free set equal to
        // available.
        ShadowStatFs.registerStats(path,
            (int) (Long.parseLong(device.getProperty(key)) / ShadowStatFs.BLOCK_SIZE), available,
            available);
      } else if (!key.endsWith(".available")) {
        ShadowSystemProperties.override(key, device.getProperty(key));
      }
    }

    // Starting from the package's launch intent picks whichever activity the manifest marks as the
    // launcher, just as a phone's home screen does.
    Activity activity = start(RuntimeEnvironment.getApplication().getPackageManager()
        .getLaunchIntentForPackage("fi.evvevo.kis3info"));
    // Without -Dmenu the run ends after printing the first screen.
    String menu = System.getProperty("menu");
    if (menu == null) {
      return;
    }

    System.out.println("menu: " + menu);
    // The menu value is an id resource name such as "menu_about", and it is resolved to the id
    // that the menu uses.
    shadowOf(activity).clickMenuItem(
        activity.getResources().getIdentifier(menu, "id", activity.getPackageName()));
    AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
    Intent next = shadowOf(activity).getNextStartedActivity();
    // A dialog is reported first, so if the item both showed a dialog and started an activity,
    // only the dialog is printed.
    if (dialog != null) {
      System.out.println("dialog: " + shadowOf(dialog).getTitle());
      System.out.println(shadowOf(dialog).getMessage());
      System.out.println("cancelable: " + shadowOf(dialog).isCancelable());
    } else if (next != null) {
      start(next);
    } else {
      // If the item neither showed a dialog nor started an activity, the only visible outcome is
      // whether it finished the activity.
      System.out.println(activity.getLocalClassName() + " finishing: " + activity.isFinishing());
    }
  }

  /** Starts the activity that the intent names and prints its rows, toast and finishing state. */
  private static Activity start(final Intent intent) throws ClassNotFoundException {
    // The class named by the intent is loaded by reflection, and setup() runs the lifecycle
    // through to resumed, so onCreate's checks and toasts have already happened.
    Activity activity = Robolectric.buildActivity(
        Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent)
        .setup().get();
    System.out.println("== " + activity.getLocalClassName());
    // This cast expects every started activity to be a PreferenceActivity, otherwise it throws
    // ClassCastException.
    print(((PreferenceActivity) activity).getPreferenceScreen(), "");
    if (ShadowToast.getTextOfLatestToast() != null) {
      System.out.println("toast: " + ShadowToast.getTextOfLatestToast());
    }
    System.out.println(activity.getLocalClassName() + " finishing: " + activity.isFinishing());
    return activity;
  }

  private static void print(final PreferenceGroup group, final String indent) {
    for (int i = 0; i < group.getPreferenceCount(); i++) {
      Preference row = group.getPreference(i);
      System.out.println(indent + row.getTitle() +
          (row.getSummary() == null ? "" : ": " + row.getSummary()));
      // Nested groups are walked recursively, each level indented two more spaces.
      if (row instanceof PreferenceGroup) {
        print((PreferenceGroup) row, indent + "  ");
      }
    }
  }
}
