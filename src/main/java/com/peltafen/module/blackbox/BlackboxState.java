package com.peltafen.module.blackbox;

/**
 * Values stored in ServiceCommand.action and posted on every change.
 */
public enum BlackboxState {
  HW_TURN_OFF,// off
  BLACKBOX_DISCONNECT, //chua mo
  BLACKBOX_CONNECTED, //da ket noi
  BLACKBOX_CONNECTING //Connecting
}
