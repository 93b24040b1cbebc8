// Stand-in for the host platform, written from the project's calls: a text check.
package kd.bos.fs.util;

public class StringUtils {

    public static boolean isEmpty(String value) {
        return value == null || value.isEmpty();
    }
}
