package com.bravirix.oversea.business;

/**
 * A holder class for a singleton
 */
public abstract class InstanceHolder {
    /**
     * Created once, when this class is first loaded, and shared by all callers.
     */
    public static final CTIPayManager sharedInstance = new CTIPayManager();
}
