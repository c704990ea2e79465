package com.bravirix.oversea.comm;

/**
 * The network error dialog slot of a DialogManager.
 */
public final class NetDialog {
}
