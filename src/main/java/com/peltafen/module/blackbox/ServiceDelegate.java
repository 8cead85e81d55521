package com.peltafen.module.blackbox;

import android.content.Intent;

import unnamed.AbstractRequest;
import unnamed.BlackBoxServiceEvent;

/**
 * Delegate for BlackBoxService, handles messages from the message bus. <br/>
 * @see BlackBoxService
 */
public interface ServiceDelegate {
  /**
   * BlackBoxService passes only non-null payloads here.
   */
  void onMessage(AbstractRequest payload);
  void onServiceEvent(BlackBoxServiceEvent event);
  int handleIntent(Intent intent);
  void onTaskRemoved(Intent rootIntent);
  void onCommand(int command, Object value);
  void onDestroy();
}
