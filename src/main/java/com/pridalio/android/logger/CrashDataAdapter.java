/*
 * Supplies the extra user fields attached to a crash log.
 */
package com.pridalio.android.logger;

import java.util.Map;

/**
 * Gives the fields that a crash log carries besides the crash itself.
 */
public interface CrashDataAdapter {
    Map<String, Object> getUserFields();
}
