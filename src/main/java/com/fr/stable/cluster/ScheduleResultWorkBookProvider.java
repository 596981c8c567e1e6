package com.fr.stable.cluster;

/**
 * The result of a scheduled report run on another cluster node.
 */
public interface ScheduleResultWorkBookProvider {
}
