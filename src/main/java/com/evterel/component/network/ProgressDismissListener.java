/*
 * Called when the loading dialog is dismissed, so the request can stop.
 */
package com.evterel.component.network;

public interface ProgressDismissListener {
    void onProgressDismiss();
}
