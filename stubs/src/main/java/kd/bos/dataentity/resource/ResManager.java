// Stand-in for the host platform, written from the project's calls: a user text by resource id; the
// text given is the text shown, with {0}, {1}, ... replaced by the arguments.
package kd.bos.dataentity.resource;

public class ResManager {

    public static String loadKDString(String text, String resourceId, String projectKey, Object... args) {
        String result = text;
        for (int i = 0; args != null && i < args.length; i++) {
            result = result.replace("{" + i + "}", String.valueOf(args[i]));
        }
        return result;
    }
}
