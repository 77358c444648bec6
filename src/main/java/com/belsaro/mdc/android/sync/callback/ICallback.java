package com.belsaro.mdc.android.sync.callback;

/**
 * Marker for the result callbacks of the sync layer. It declares nothing: each callback defines
 * its own onSuccess/onFailure signatures.
 */
public interface ICallback {
}
