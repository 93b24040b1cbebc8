// Stand-in for the sibling module, written from the project's calls: a user text with its resource id
// and project key.
package kd.swc.hsbp.common.entity;

import kd.bos.dataentity.resource.ResManager;

public class SWCI18NParam {

    private final String text;
    private final String resourceId;
    private final String projectKey;

    public SWCI18NParam(String text, String resourceId, String projectKey) {
        this.text = text;
        this.resourceId = resourceId;
        this.projectKey = projectKey;
    }

    public String getDescription() {
        return ResManager.loadKDString(text, resourceId, projectKey);
    }
}
