/*
 * Lists the three login kinds taken by the login, bind and unbind calls.
 */
package com.peldafen.userpayment;

public enum LOGIN_TYPE {
  DEVICE, FACEBOOK, GOOGLE_PLAY,
}
