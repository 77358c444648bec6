/*
 * Has no fields or methods; only the type itself conveys anything.
 */
package com.belsaro.mdc.android.eventbus;

public class CloseAppEvent {
}
