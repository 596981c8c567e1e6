/*
 * Creates attachment IDs from a random UUID string, which goes through ClusterManager.clusterHelp
 * only when cluster mode is configured on; otherwise the plain UUID string is returned.
 */
package com.fr.web.core.A;

import com.fr.file.ClusterConfigManager;
import com.fr.stable.AttachmentIDCreator;
import com.fr.stable.core.UUID;
import com.fr.web.cluster.ClusterManager;

public class ClusterAttachmentIdCreator implements AttachmentIDCreator {
    public String createID() {
        String id = UUID.randomUUID().toString();
        if (ClusterConfigManager.getInstance().isUseCluster()) {
            id = ClusterManager.clusterHelp(id);
        }
        return id;
    }
}
