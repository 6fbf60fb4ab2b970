/*
 * Reading modes, each carrying a mutable enabled flag; since constants are singletons, the flag is
 * shared app-wide.
 */
package com.selnedor.dvarmalchus.core;

public enum ReadingMode {
    SingleFile, Tehilim, Today, RestOfWeek;

    boolean enabled = true;

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public boolean isEnabled() {
        return this.enabled;
    }
}
