/*
 * Forwards incoming client-bound messages: stats snapshots and open-dashboard requests go to
 * KryptonStatsClientController, and server config snapshots go to RemoteServerConfig.
 */
package com.bradero.KryptonHybrid.client;

import com.bradero.KryptonHybrid.shared.network.payload.ServerConfigSnapshotPayload;
import com.bradero.KryptonHybrid.shared.network.payload.StatsSnapshotPayload;

public final class KryptonStatsClientPayloadRegistration {

   private KryptonStatsClientPayloadRegistration() {
   }

   public static void handleSnapshot(StatsSnapshotPayload payload) {
      KryptonStatsClientController.receiveSnapshot(payload);
   }

   public static void handleOpenDashboard() {
      KryptonStatsClientController.openOrRequestLatest();
   }

   public static void handleServerConfig(ServerConfigSnapshotPayload payload) {
      RemoteServerConfig.accept(payload);
   }
}
