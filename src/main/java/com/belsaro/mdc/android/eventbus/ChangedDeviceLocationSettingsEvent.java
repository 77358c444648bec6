/*
 * Carries no data, so receivers can only act on its type.
 */
package com.belsaro.mdc.android.eventbus;

public class ChangedDeviceLocationSettingsEvent {
}
