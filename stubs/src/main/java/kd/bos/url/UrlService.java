// Stand-in for the host platform, written from the project's calls: the URL of a stored attachment, a
// file: URL naming the stored file.
package kd.bos.url;

import kd.bos.fileservice.FileService;

public class UrlService {

    public static String getAttachmentFullUrl(String path) {
        return FileService.localPath(path).toUri().toString();
    }
}
