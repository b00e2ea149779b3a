/*
 * Delivers an async result: success with the typed value, or fail with a State.
 */
package com.peldafen.userpayment;

public interface SDKCallback<T> {
  void success(T result);
  void fail(State state);
}
