/*
 * Decides whether one dotted numeric build number is strictly newer than another, comparing
 * component counts first and then the components left to right. Null, empty or unparsable input is
 * never reported as newer.
 */
package jetbrains.youtrack.maintenance.updates;

import org.apache.commons.lang.math.NumberUtils;

public class BuildCompareUtil {

  public static boolean isNewer(Build build, String oldBuild) {
    return isNewer(build.getVersion(), oldBuild);
  }

  public static boolean isNewer(String build, String oldBuild) {
    if (build == null || build.length() == 0 || oldBuild == null || oldBuild.length() == 0) {
      return false;
    }
    int[] newBuildComponents = parseBuild(build);
    int[] oldBuildComponents = parseBuild(oldBuild);
    if (newBuildComponents == null || oldBuildComponents == null) {
      return false;
    }
    // a build number with more components is considered newer
    if (newBuildComponents.length > oldBuildComponents.length) {
      return true;
    }
    if (newBuildComponents.length < oldBuildComponents.length) {
      return false;
    }
    for(int i = 0; i < newBuildComponents.length; i++) {
      // For "1.10" against "1.9", the second step gives 10 - 9 = 1, so the result is true; equal
      // builds fall through to false.
      int cmp = newBuildComponents[i] - oldBuildComponents[i];
      if (cmp > 0) {
        return true;
      }
      if (cmp < 0) {
        return false;
      }
    }
    return false;
  }

  // returns null if any dot-separated component is not a non-negative number
  private static int[] parseBuild(String build) {
    final String[] components = build.split("\\.");
    final int[] result = new int[components.length];
    for(int i = 0; i < components.length; i++) {
      // An empty component, as in "1..2", also yields -1 and makes the whole parse return null.
      final int num = NumberUtils.toInt(components[i], -1);
      if (num == -1) {
        return null;
      }
      result[i] = num;
    }
    return result;
  }
}
