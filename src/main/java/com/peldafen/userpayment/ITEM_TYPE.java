/*
 * Lists three item kinds as lowercase constants, so their name() strings are lowercase.
 */
package com.peldafen.userpayment;

public enum ITEM_TYPE {
  consume,
  unconsume,
  subscription,
}
