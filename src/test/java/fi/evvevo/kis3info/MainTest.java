/*
 * One test a job of the app, each started as the app starts it, then the rules the jobs rest on.
 * The device is set per test through Robolectric's system properties and StatFs figures.
 */
package fi.evvevo.kis3info;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.text.method.LinkMovementMethod;
import android.widget.TextView;
import java.io.File;
import java.nio.file.Files;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowSystemProperties;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MainTest {

  /**
   * Each test gets a fresh folder, which is removed afterwards.
   */
  @Rule
  public TemporaryFolder mFolder = new TemporaryFolder();

  /** Starts Main on a device with /data of the given size and the given property pairs. */
  private static Main start(final long dataBytes, final String... properties) {
    // Properties come as key, value pairs, so an odd count throws ArrayIndexOutOfBoundsException
    // on the missing value.
    for (int i = 0; i < properties.length; i += 2) {
      ShadowSystemProperties.override(properties[i], properties[i + 1]);
    }
    // Only /data is registered here, with no free blocks; 1073741824 bytes is 262144 blocks of
    // 4096.
    ShadowStatFs.registerStats("/data", (int) (dataBytes / ShadowStatFs.BLOCK_SIZE), 0, 0);
    // setup() drives Main through create, start and resume, so its device check has already run
    // when the test looks at it.
    return Robolectric.buildActivity(Main.class).setup().get();
  }

  /**
   * These values are the ones the tests expect to see as the bootloader and modem summaries, on a
   * 1 GiB /data.
   */
  private static Main startKis3() {
    return start(1073741824L, "ro.product.model", "ZTE Kis 3", "ro.boot.hwversion", "V1.0",
        "ro.cm.device", "kis3", "gsm.version.baseband", "B04");
  }

  private static String summary(final Main main, final String key) {
    // findPreference gives null for a row Main removed, so this helper is only used for rows that
    // are expected to be present.
    return main.findPreference(key).getSummary().toString();
  }

  @Test
  public void supportedModelShowsDetails() {
    Main main = startKis3();

    assertFalse(main.isFinishing());
    assertEquals("V1.0", summary(main, "key_bootloader_version"));
    assertEquals("B04", summary(main, "key_modem_version"));
    assertEquals(main.getString(R.string.info_partition_layout_openc),
        summary(main, "key_partition_layout"));
  }

  @Test
  public void unsupportedDeviceToastsAndFinishes() {
    // This model and device pair is expected to be rejected with the exit toast.
    Main main = start(1073741824L, "ro.product.model", "Kis3", "ro.product.device", "P821");

    assertEquals(main.getString(R.string.toast_exit), ShadowToast.getTextOfLatestToast());
    assertTrue(main.isFinishing());
  }

  @Test
  public void partitionMenuShowsUsedOfTotal() {
    Main main = startKis3();
    // Registering again after start overrides the /data figures, and these are what PartitionInfo
    // reads when it is created.
    for (String path : new String[] {"/system", "/data", "/cache", "/sdcard"}) {
      ShadowStatFs.registerStats(path, 1000, 250, 250);
    }

    shadowOf(main).clickMenuItem(R.id.menu_partition_info);
    Intent next = shadowOf(main).getNextStartedActivity();
    assertEquals(PartitionInfo.class.getName(), next.getComponent().getClassName());
    // Robolectric only records the started intent, so the activity is built from it by hand.
    PartitionInfo info = Robolectric.buildActivity(PartitionInfo.class, next).setup().get();

    for (String key : new String[] {"system", "data", "cache", "sdcard"}) {
      // With 1000 blocks and 250 free, 750 used blocks is 3072000 bytes, shown as 3.07 MB, and the
      // total of 4096000 bytes is shown as 4.10 MB, so MB here means a million bytes.
      assertEquals("3.07 MB / 4.10 MB",
          info.findPreference(key + "_partition_info").getSummary().toString());
    }
    // No sdext row is expected for these figures.
    assertNull(info.findPreference("sdext_partition_info"));
  }

  @Test
  public void aboutMenuShowsDialog() {
    Main main = startKis3();

    shadowOf(main).clickMenuItem(R.id.menu_about);
    AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
    assertEquals(main.getString(R.string.app_name), shadowOf(dialog).getTitle().toString());
    assertTrue(shadowOf(dialog).getMessage().toString()
        .contains(main.getString(R.string.app_version)));
    // The dialog must be closed with its button, and its message links must be clickable.
    assertFalse(shadowOf(dialog).isCancelable());
    assertTrue(((TextView) dialog.findViewById(android.R.id.message)).getMovementMethod()
        instanceof LinkMovementMethod);
  }

  @Test
  public void exitMenuFinishes() {
    Main main = startKis3();

    shadowOf(main).clickMenuItem(R.id.menu_exit);
    assertTrue(main.isFinishing());
  }

  @Test
  public void deviceNameAloneIsSupportedWithFallbacksAndCutoff() {
    // Only a device name is given, with no model or baseband, on /data of 1258291200 bytes, which
    // is 307200 blocks.
    Main main = start(1258291200L, "ro.product.device", "ZTE-V811", "ro.cm.device", "kis2");

    assertFalse(main.isFinishing());
    assertEquals(main.getString(R.string.info_unavailable),
        summary(main, "key_bootloader_version"));
    // Without a baseband property the modem row is expected to be removed rather than shown as
    // unavailable.
    assertNull(main.findPreference("key_modem_version"));
    assertEquals(main.getString(R.string.info_partition_layout_kis3),
        summary(main, "key_partition_layout"));
  }

  @Test
  public void readLinesJoinsAndTrimsOrGivesNull() throws Exception {
    File file = mFolder.newFile();
    // The file has a leading space, a trailing space and blank lines at the end.
    Files.writeString(file.toPath(), " FT5206\nfw 0x0c \n\n");

    assertEquals("FT5206\nfw 0x0c", Utils.readLines(file.getPath()));
    // A missing file is expected to give null rather than throw an exception.
    assertNull(Utils.readLines(new File(mFolder.getRoot(), "absent").getPath()));
  }
}
