/*
 * Holds a process-wide debug logging flag, off by default; it is volatile so every thread sees
 * changes.
 */
package com.dalterio.framework.debug;

/**
 * 调试日志开关
 */
public class DebugSwitch {
    private static volatile boolean enabled = false;

    public static void setEnabled(boolean value) {
        enabled = value;
    }

    public static boolean isEnabled() {
        return enabled;
    }
}
