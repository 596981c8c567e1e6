package com.fr.stable.cluster;

/**
 * The report template of a scheduled task sent to another cluster node.
 */
public interface ScheduleTemplateWorkBookProvider {
}
