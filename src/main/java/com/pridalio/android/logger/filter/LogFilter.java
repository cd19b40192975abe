/*
 * A named rule whose name reaches listeners through onFilter.
 */
package com.pridalio.android.logger.filter;

/**
 * A rule that keeps log entries from the collector; listeners hear its name.
 */
public interface LogFilter {
    String getName();
}
