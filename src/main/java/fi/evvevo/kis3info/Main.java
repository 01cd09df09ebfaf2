/*
 * Shows a settings-style screen of hardware and firmware details, filled once in onCreate from
 * system properties, the size of /data and /proc/driver text files read through Utils. Each value
 * goes into the summary of a preference looked up by key from the main preference XML. A
 * preference whose source file is absent keeps whatever summary the XML gives it. The options menu
 * opens PartitionInfo, shows an about dialog or closes the activity.
 */
package fi.evvevo.kis3info;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.SystemProperties;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceCategory;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.widget.TextView;
import android.widget.Toast;

public class Main extends PreferenceActivity {

  /**
   * Preferences from the main XML, cached by onCreate; each one's summary is overwritten with the
   * value read for it.
   */
  private Preference mBootloaderVersion;
  private Preference mModemVersion;
  private Preference mPartitionLayout;
  private Preference mAccelerometer;
  private Preference mAlsprx;
  private Preference mCamera;
  private Preference mEmmc;
  private Preference mLcd;
  private Preference mTouchscreen;

  @Override
  public void onCreate(final Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // Must come before any findPreference call, since the keys below only exist once this XML is
    // inflated.
    addPreferencesFromResource(R.xml.main);

    if (!isDeviceSupported()) {
      Toast.makeText(getApplicationContext(), R.string.toast_exit, Toast.LENGTH_LONG).show();

      // finish() only marks the activity to close and does not return, so the lookups below still
      // run on an unsupported device.
      finish();
    }

    PreferenceCategory variant = (PreferenceCategory) findPreference("key_variant");
    PreferenceCategory component = (PreferenceCategory) findPreference("key_component");

    mBootloaderVersion = findPreference("key_bootloader_version");
    mModemVersion = findPreference("key_modem_version");
    mPartitionLayout = findPreference("key_partition_layout");
    mAccelerometer = findPreference("key_accelerometer");
    mAlsprx = findPreference("key_alsprx");
    mCamera = findPreference("key_camera");
    mEmmc = findPreference("key_emmc");
    mLcd = findPreference("key_lcd");
    mTouchscreen = findPreference("key_touchscreen");

    // The second argument is the fallback text shown when the property is unset.
    mBootloaderVersion.setSummary(SystemProperties.get("ro.boot.hwversion",
        getString(R.string.info_unavailable)));

    // The modem entry is kept only when the ROM reports the device as kis3; otherwise it is
    // removed from its category so no empty row shows.
    if (SystemProperties.get("ro.cm.device").equals("kis3")) {
      mModemVersion.setSummary(SystemProperties.get("gsm.version.baseband",
          getString(R.string.info_unavailable)));
    } else {
      variant.removePreference(variant.findPreference("key_modem_version"));
    }

    // The layout is judged from the total size of /data alone: a /data of 1073741824 bytes is
    // below the 1258291200 cutoff and gets the openc text, while anything at or above it gets the
    // kis3 text. StatFs throws IllegalArgumentException if /data cannot be statted, and it is not
    // caught here.
    if (Utils.getPartitionTotalBytes("/data") < 1258291200L) {
      mPartitionLayout.setSummary(getString(R.string.info_partition_layout_openc));
    } else {
      mPartitionLayout.setSummary(getString(R.string.info_partition_layout_kis3));
    }

    if (Utils.fileExists("/proc/driver/accel")) {
      // readLines trims, so a file holding 0x33 plus a newline still matches. The literal goes
      // first, so a null from a failed read falls to the else branch, which shows whatever the
      // second read returns.
      if ("0x33".equals(Utils.readLines("/proc/driver/accel"))) {
        mAccelerometer.setSummary("STMicroelectronics LIS3DH - 0x33");
      } else {
        mAccelerometer.setSummary(Utils.readLines("/proc/driver/accel"));
      }
    }

    if (Utils.fileExists("/proc/driver/alsprx")) {
      // Same pattern as the accelerometer: the known id gets a readable part name, and any other
      // content is shown raw.
      if ("0x39".equals(Utils.readLines("/proc/driver/alsprx"))) {
        mAlsprx.setSummary("TAOS TMD277X - 0x39");
      } else {
        mAlsprx.setSummary(Utils.readLines("/proc/driver/alsprx"));
      }
    }

    // The camera, eMMC, LCD and touchscreen entries show the trimmed file text as is; when a file
    // is missing, the XML summary stays.
    if (Utils.fileExists("/proc/driver/camera_id_back")) {
      mCamera.setSummary(Utils.readLines("/proc/driver/camera_id_back"));
    }

    if (Utils.fileExists("/proc/driver/emmc")) {
      mEmmc.setSummary(Utils.readLines("/proc/driver/emmc"));
    }

    if (Utils.fileExists("/proc/driver/lcd_id")) {
      mLcd.setSummary(Utils.readLines("/proc/driver/lcd_id"));
    }

    if (Utils.fileExists("/proc/driver/ts_information")) {
      mTouchscreen.setSummary(Utils.readLines("/proc/driver/ts_information"));
    }
  }

  @Override
  public boolean onCreateOptionsMenu(final Menu menu) {
    MenuInflater inflater = getMenuInflater();
    inflater.inflate(R.menu.main_menu, menu);

    // Returning true makes the inflated menu visible.
    return true;
  }

  @Override
  public boolean onOptionsItemSelected(final MenuItem item) {
    final Intent intentPartitions;
    AlertDialog.Builder aboutDialog;

    switch (item.getItemId()) {
      case R.id.menu_partition_info:
        intentPartitions = new Intent(this, PartitionInfo.class);
        startActivity(intentPartitions);

        return true;
      case R.id.menu_about:
        aboutDialog = new AlertDialog.Builder(this);
        aboutDialog.setTitle(getResources().getString(R.string.app_name));
        // The about text is an HTML string resource with the app version substituted into it, so
        // it can carry links.
        aboutDialog.setMessage(Html.fromHtml(getResources().getString(R.string.menu_about_msg,
            getResources().getString(R.string.app_version))));
        // The dialog can only be closed by its OK button; the empty listener is enough because the
        // button dismisses the dialog itself.
        aboutDialog.setCancelable(false);
        aboutDialog.setPositiveButton(getResources().getString(android.R.string.ok),
            new DialogInterface.OnClickListener() {
              public void onClick(final DialogInterface dialog, final int id) {
              }
            });

        // The message TextView only exists once show() has built the dialog, so link handling is
        // set afterwards; without LinkMovementMethod, links would render but not respond to taps.
        AlertDialog alert = aboutDialog.show();
        ((TextView) alert.findViewById(android.R.id.message))
            .setMovementMethod(LinkMovementMethod.getInstance());
        return true;
      case R.id.menu_exit:
        finish();

        return true;
      default:
        // Items not handled here go to the base class.
        return super.onOptionsItemSelected(item);
    }
  }

  /**
   * Returns true when the model name or the device name exactly equals one of the listed strings;
   * the comparison is case-sensitive, so a name reported in other casing is rejected.
   */
  private boolean isDeviceSupported() {
    boolean retVal = false;

    if (SystemProperties.get("ro.product.model").equals("ZTE Kis 3") ||
        SystemProperties.get("ro.product.model").equals("Kis 3") ||
        SystemProperties.get("ro.product.model").equals("ZTE V811W") ||
        SystemProperties.get("ro.product.model").equals("MEO Smart A16") ||
        SystemProperties.get("ro.product.model").equals("MOCHE SMART A16") ||
        SystemProperties.get("ro.product.model").equals("Beeline Smart2") ||
        SystemProperties.get("ro.product.device").equals("ZTE-P821E10") ||
        SystemProperties.get("ro.product.device").equals("P821E10") ||
        SystemProperties.get("ro.product.device").equals("ZTE-V811")) {
      retVal = true;
    }

    return retVal;
  }
}
