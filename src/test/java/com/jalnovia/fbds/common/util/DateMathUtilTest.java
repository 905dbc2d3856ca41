/*
 * Pins the behaviour of DateUtil and MathUtil with fixed inputs and expected strings, and the
 * timestamp cases depend on the UTC zone. The last test loads a second copy of MathUtil under a
 * German default locale. It checks that the decimal output still uses a point rather than a comma.
 */
package com.jalnovia.fbds.common.util;

import static org.junit.Assert.assertEquals;

import java.net.URL;
import java.net.URLClassLoader;
import java.util.Arrays;
import java.util.Locale;

import org.junit.Test;

// surefire runs with -Duser.timezone=UTC
public class DateMathUtilTest {

	@Test
	public void datePeriodPairsNeighbouringBoundariesAndDropsPartialTail() {
		// Hourly boundaries from 08:00 to 10:30 give the pairs 08–09 and 09–10. The 10:00–10:30
		// remainder is not a full hour, so it is dropped.
		assertEquals(Arrays.asList("201409010800\t201409010900", "201409010900\t201409011000"),
				DateUtil.datePeriod("201409010800", "201409011030", TimePeriodEnum.HOUR));
		assertEquals(Arrays.asList("201412310000\t201501010000"),
				DateUtil.datePeriod("201412310000", "201501010000", TimePeriodEnum.DAY));
	}

	@Test
	public void monthPeriodRunsNewestFirstAcrossYear() {
		// The months from 201411 to 201502 are listed newest first, crossing back into the
		// previous year.
		assertEquals(Arrays.asList("201502", "201501", "201412", "201411"), DateUtil.getMonthPeriod("201411", "201502"));
	}

	@Test
	public void dayBeforeAndAfterCrossMonthEnds() {
		// Five days before 4 March 2015 is 27 February, since February 2015 has 28 days.
		assertEquals("20150227", DateUtil.getSpecifiedDayBefore("20150304", 5));
		assertEquals("20160101", DateUtil.getSpecifiedDayAfter("20151231"));
	}

	@Test
	public void isoTimestampsReadMilliseconds() {
		assertEquals("201506041047", DateUtil.formatUTC("2015-06-04T10:47:06.999Z"));
		assertEquals("201506041047", DateUtil.getSpecifiedDay8HourAfter("2015-06-04T10:47:06.999Z"));
	}

	@Test
	public void timestampConversions() {
		// 1415923140000 ms is 2014-11-13 23:59 UTC, and unparsable text gives 0 rather than an
		// exception.
		assertEquals(1415923140000L, DateUtil.date2timestamp("201411132359"));
		assertEquals("201411132359", DateUtil.timestamp2date(1415923140000L));
		assertEquals(0L, DateUtil.date2timestamp("bad"));
	}

	@Test
	public void mathRounding() {
		assertEquals(0.12, MathUtil.twoDecimal(0.125), 0);
		// numericParser keeps one decimal place, and NaN, infinities, non-numbers and empty text
		// all give "0.0".
		assertEquals("3.1", MathUtil.numericParser("3.14159"));
		assertEquals("0.0", MathUtil.numericParser("NaN"));
		assertEquals("0.0", MathUtil.numericParser("-Infinity"));
		assertEquals("0.0", MathUtil.numericParser("abc"));
		assertEquals("0.0", MathUtil.numericParser(""));
	}

	@Test
	public void mathKeepsTheDecimalPointInACommaLocale() throws Exception {
		Locale locale = Locale.getDefault();
		Locale.setDefault(Locale.GERMANY);
		// a fresh copy of MathUtil builds its formats under the German locale
		try (URLClassLoader loader = new URLClassLoader(new URL[] { MathUtil.class.getProtectionDomain().getCodeSource().getLocation() }, null)) {
			Class<?> math = loader.loadClass(MathUtil.class.getName());
			assertEquals(1.5, math.getMethod("twoDecimal", double.class).invoke(null, 1.5));
			assertEquals("3.1", math.getMethod("numericParser", String.class).invoke(null, "3.14"));
		} finally {
			// Restores the default locale so that later tests in the same JVM see the original
			// one.
			Locale.setDefault(locale);
		}
	}
}
