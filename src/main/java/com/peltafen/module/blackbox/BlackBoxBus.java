/*
 * Static front for the default EventBus. register skips subscribers already registered, which
 * avoids the exception EventBus throws on a double registration, and unregister skips subscribers
 * not registered. The typed post overloads all forward to the same bus and fix which event types
 * pass through this class.
 */
package com.peltafen.module.blackbox;

import org.greenrobot.eventbus.EventBus;

import unnamed.BlackBoxFrame;
import unnamed.BlackBoxServiceEvent;
import unnamed.Result2;
import unnamed.ValueHolder;

public class BlackBoxBus {
  public static void register(Object subscriber) {
    if (!EventBus.getDefault().isRegistered(subscriber))
      EventBus.getDefault().register(subscriber);
  }

  public static void unregister(Object subscriber) {
    if (EventBus.getDefault().isRegistered(subscriber))
      EventBus.getDefault().unregister(subscriber);
  }

  public static void post(BlackBoxFrame event) {
    EventBus.getDefault().post(event);
  }

  public static void post(ValueHolder event) {
    EventBus.getDefault().post(event);
  }

  public static void post(BlackBoxServiceEvent event) {
    EventBus.getDefault().post(event);
  }

  public static void post(Result2 event) {
    EventBus.getDefault().post(event);
  }

  public static void post(ServiceCommand event) {
    EventBus.getDefault().post(event);
  }
}
