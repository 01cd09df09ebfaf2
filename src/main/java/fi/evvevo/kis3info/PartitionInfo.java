/*
 * Shows used and total space for the system, data, cache and sdcard mounts, plus an optional
 * external sd-ext partition, as preference summaries filled once in onCreate. Each size string
 * comes from formatPartitionSize, which asks Utils for StatFs figures of the path.
 */
package fi.evvevo.kis3info;

import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceScreen;
import android.text.format.Formatter;

public class PartitionInfo extends PreferenceActivity {

  private Preference mSystemSize;
  private Preference mDataSize;
  private Preference mCacheSize;
  private Preference mSdcardSize;
  private Preference mSdextSize;

  @Override
  public void onCreate(final Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    addPreferencesFromResource(R.xml.partition_info);

    PreferenceScreen prefSet = getPreferenceScreen();
    mSystemSize = prefSet.findPreference("system_partition_info");
    mDataSize = prefSet.findPreference("data_partition_info");
    mCacheSize = prefSet.findPreference("cache_partition_info");
    mSdcardSize = prefSet.findPreference("sdcard_partition_info");
    mSdextSize = prefSet.findPreference("sdext_partition_info");
    // StatFs throws IllegalArgumentException for a path it cannot stat, and every step shares this
    // one try. A failure on /cache, for example, leaves /cache, /sdcard and sd-ext with their XML
    // summaries.
    try {
      mSystemSize.setSummary(formatPartitionSize("/system"));
      mDataSize.setSummary(formatPartitionSize("/data"));
      mCacheSize.setSummary(formatPartitionSize("/cache"));
      mSdcardSize.setSummary(formatPartitionSize("/sdcard"));

      // Try and find a sd-ext, if not found remove the preference.
      if (Utils.fileExists("/dev/block/mmcblk1p2")) {
        // Mount points are tried in this order and the first existing one wins; if the block
        // device exists but none of the three paths do, the entry keeps its XML title and summary.
        if (Utils.fileExists("/sd-ext")) {
          mSdextSize.setTitle("/sd-ext (EXT)");
          mSdextSize.setSummary(formatPartitionSize("/sd-ext"));
        } else if (Utils.fileExists("/data/sdext2")) {
          mSdextSize.setTitle("/data/sdext2 (EXT)");
          mSdextSize.setSummary(formatPartitionSize("/data/sdext2"));
        } else if (Utils.fileExists("/system/sd")) {
          mSdextSize.setTitle("/system/sd (EXT)");
          mSdextSize.setSummary(formatPartitionSize("/system/sd"));
        }
      } else {
        prefSet.removePreference(findPreference("sdext_partition_info"));
      }
    } catch (IllegalArgumentException e) {
      e.printStackTrace();
    }
  }

  /**
   * Builds "used / total", where used is total minus available: a 2000000000-byte partition with
   * 500000000 bytes available gives 1500000000 used, each number formatted by Formatter into a
   * readable unit. Each Utils call builds a fresh StatFs, so the path is statted three times.
   */
  private String formatPartitionSize(final String partitionPath) {
    String retStr = Formatter.formatFileSize(this,
        (Utils.getPartitionTotalBytes(partitionPath) -
            Utils.getPartitionAvailableBytes(partitionPath)));
    retStr += " / ";
    retStr += Formatter.formatFileSize(this, Utils.getPartitionTotalBytes(partitionPath));

    return retStr;
  }
}
