// Stand-in for the host platform, written from the project's calls: the storage path of an attachment,
// in a folder of its own so that files of the same name do not meet.
package kd.bos.util;

import java.util.UUID;

public class FileNameUtils {

    public static String getAttachmentFileName(String tenantId, String accountId, String appId, String fileName) {
        return "/" + tenantId + "/" + accountId + "/" + appId + "/" + UUID.randomUUID() + "/" + fileName;
    }
}
