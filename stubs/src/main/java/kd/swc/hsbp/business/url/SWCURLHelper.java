// Stand-in for the sibling module, written from the project's calls: the URL a form may hand to the
// browser; the stand-in has no signing, so it is the URL itself.
package kd.swc.hsbp.business.url;

public class SWCURLHelper {

    public static String getSafeUrl(String appId, String formId, String url) {
        return url;
    }
}
