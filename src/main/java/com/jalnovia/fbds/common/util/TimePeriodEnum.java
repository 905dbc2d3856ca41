/*
 * Period lengths that DateUtil.datePeriod turns into one minute, hour or day.
 */
package com.jalnovia.fbds.common.util;

/**
 * scenario: datePeriod.  
 *
 */
public enum TimePeriodEnum
{
    MINUTE, HOUR, DAY
}
