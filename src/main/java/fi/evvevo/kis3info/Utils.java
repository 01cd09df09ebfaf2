/*
 * Static helpers for Main and PartitionInfo: a file existence check, a whole-file text reader and
 * StatFs-based partition size queries.
 */
package fi.evvevo.kis3info;

import android.os.StatFs;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;

public class Utils {

  public static boolean fileExists(final String filename) {
    File file = new File(filename);

    return file.exists();
  }

  /**
   * Joins all lines with newlines and then trims, so a one-line file loses its trailing newline;
   * any exception, such as a missing or unreadable file, is printed and null is returned.
   */
  public static String readLines(final String filepath) {
    try {
      BufferedReader buffreader =
          new BufferedReader(new FileReader(filepath),
              256);
      StringBuilder text = new StringBuilder();

      String line;
      while ((line = buffreader.readLine()) != null) {
        text.append(line);
        text.append("\n");
      }

      buffreader.close();

      return text.toString().trim();
    } catch (Exception e) {
      e.printStackTrace();

      return null;
    }
  }

  /**
   * Byte counts come from StatFs, which throws IllegalArgumentException if the path cannot be
   * statted; it is not caught here.
   */
  public static long getPartitionTotalBytes(final String partitionPath) {
    File partition = new File(partitionPath);
    StatFs fsStat = new StatFs(partition.getPath());

    return fsStat.getTotalBytes();
  }

  public static long getPartitionAvailableBytes(final String partitionPath) {
    File partition = new File(partitionPath);
    StatFs fsStat = new StatFs(partition.getPath());

    return fsStat.getAvailableBytes();
  }
}
