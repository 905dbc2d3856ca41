/*
 * Static helpers that convert date strings in yyyyMM, yyyyMMdd, yyyyMMddHHmm and ISO-like forms to
 * epoch milliseconds, to other formats, and to month or day offsets, using Calendar arithmetic and
 * SimpleDateFormat. Most methods parse, shift a Calendar field and format again, some through
 * shared static formatters in the JVM default time zone and some through a new formatter per call.
 * A failed parse is printed and becomes null, 0, the current time or a later exception, depending
 * on the method. datePeriod uses timestamp2date and TimePeriodEnum to cut a range into
 * fixed-length periods.
 */
package com.jalnovia.fbds.common.util;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

public class DateUtil
{

	/**
	 * Shared by the static methods below and bound to the JVM default time zone; sdf_yyyyMMddHHmm
	 * backs timestamp2date, formatUTC and getSpecifiedDay8HourAfter, and sdf_yyyyMMddHHmmss is
	 * used by datePeriod.
	 */
	static SimpleDateFormat sdf_yyyyMM = new SimpleDateFormat("yyyyMM");
	static SimpleDateFormat sdf_yyyyMMdd = new SimpleDateFormat("yyyyMMdd");
	static DateFormat sdf_yyyyMMddHHmm = new SimpleDateFormat("yyyyMMddHHmm");
	static DateFormat sdf_yyyyMMddHHmmss = new SimpleDateFormat("yyyyMMddHHmmss");
	static DateFormat sdf_iso8601 = new SimpleDateFormat(
			"yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");

	/**
	 * 
	 * @param day
	 *            : eg, 20150604
	 * @return
	 */
	public  static  long  getDayTimestamp(String day) {
		// Gives the millisecond start of that day in the default zone; getDate returns null for an
		// unparsable day, and d.getTime() then throws NullPointerException.
		Date d = DateUtil.getDate(day, "yyyyMMdd");
		return d.getTime();		
	}		

	/**
	 * @param dateString
	 *            ，eg:20140801184606，get Date
	 * @param pattern
	 *            ，eg:yyyyMMddHHmmss
	 * @return
	 */
	public static Date getDate(String dateString, String pattern)
	{
		// The formatter is lenient by default, so "20141301" parses as 20150101 rather than
		// failing.
		SimpleDateFormat dateFormat = new SimpleDateFormat(pattern);
		Date dt = null;
		try
		{
			dt = dateFormat.parse(dateString);
		} catch (Exception ex)
		{
			System.out.println("Parse String to DateTime Wrong!!!");
		}
		return dt;
	}

  public static String lastMonth() {
      Calendar calendar = Calendar.getInstance();
      // In January this rolls back to December of the previous year.
      calendar.add(Calendar.MONTH, -1);
      return sdf_yyyyMM.format(calendar.getTime());
  }
  
  public static String getYesterday(){
	  Calendar cal = Calendar.getInstance();
	  cal.add(Calendar.DATE, -1);
	  return sdf_yyyyMMdd.format(cal.getTime());
  }
  
	public static String getTodayYYYYMMDD(){
		return sdf_yyyyMMdd.format(new Date());
	}
    
    public static String lastlastMonth() {
      Calendar calendar = Calendar.getInstance();
      calendar.setTime(new Date());
      // Rolls back into the previous year, e.g. February gives December, and a day past the end
      // of the target month is cut to its last day.
      calendar.add(Calendar.MONTH, -2);
      return sdf_yyyyMM.format(calendar.getTime());
  }
    
 
    //[start,end]
    public static List<String> getMonthPeriod(String startMonth,String endMonth){
    	// Builds the list newest first. Example: 201501 to 201503 adds 201503, then 201502 and
    	// 201501, and stops at 201412, giving [201503, 201502, 201501]; a start after the end
    	// still yields [endMonth].
    	List<String> resultList = new ArrayList<>();
    	int startMonthIntValue = Integer.parseInt(startMonth);
    	String lastMonth = getLastMonth(endMonth) ;
    	resultList.add(endMonth);
    	while(startMonthIntValue<=Integer.parseInt(lastMonth)){    		
    		resultList.add(String.valueOf(lastMonth));
    		lastMonth= getLastMonth(lastMonth);
    	}
    	
    	return resultList;
    }
    
 
    public static int day() {
        Calendar cal = Calendar.getInstance();
        return cal.get(Calendar.DATE);
    }
    
    public static int lastMonthMM() {
        Calendar cal = Calendar.getInstance();
        // Calendar.MONTH is zero-based, so in March this returns 2, the previous month's number,
        // and in January it returns 0.
        return cal.get(Calendar.MONTH);
    }
    
    public static String getLastMonth(String month) {
    	try {
    		Date date = sdf_yyyyMM.parse(month);
            Calendar calendar = Calendar.getInstance();
            calendar.setTime(date);
            // Leniency carries month -1 into the previous year: 201501 gives 201412. An unparsable
            // month returns null.
            calendar.set(Calendar.MONTH, calendar.get(Calendar.MONTH) -1);
            return sdf_yyyyMM.format(calendar.getTime());
		} catch (ParseException e) {			
			e.printStackTrace();
		}
        return null;
    }
    
    public static int lastlastMonthMM() {
        Calendar cal = Calendar.getInstance();
        // January returns -1 and February 0.
        return cal.get(Calendar.MONTH)-1;
    }
    public static int thisYear() {
        Calendar cal = Calendar.getInstance();
        return cal.get(Calendar.YEAR);
    }
    
    
	
    
    public static String currentMonth() {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(new Date());
        // Setting MONTH to its own value leaves the date as is, so this formats the current month.
        calendar.set(Calendar.MONTH, calendar.get(Calendar.MONTH));
        return sdf_yyyyMM.format(calendar.getTime());
    }
    
    
    public static String getSpecifiedDayBefore(String specifiedDay, int n) {
    	
    	
        Calendar c = Calendar.getInstance();
        Date date = null;
        try {
            // A failed parse leaves date null, and c.setTime(null) then throws
            // NullPointerException.
            date = new SimpleDateFormat("yyyyMMdd").parse(specifiedDay);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        c.setTime(date);
        int day = c.get(Calendar.DATE);
        // Leniency carries the day across months: 20150301 with n=1 gives 20150228; a negative n
        // moves forward.
        c.set(Calendar.DATE, day - n);

        String dayBefore = new SimpleDateFormat("yyyyMMdd").format(c.getTime());

        
        
        
        return dayBefore;
    }
    
    public static String getSpecifiedDayAfter(String specifiedDay) {
        Calendar c = Calendar.getInstance();
        Date date = null;
        try {
            date = new SimpleDateFormat("yyyyMMdd").parse(specifiedDay);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        c.setTime(date);
        int day = c.get(Calendar.DATE);
        // 20151231 gives 20160101.
        c.set(Calendar.DATE, day + 1);

        String dayAfter = new SimpleDateFormat("yyyyMMdd").format(c.getTime());
  
        return dayAfter;
    }
    
    
    public static String getSpecifiedDay8HourBefore(String specifiedDay) {
        Calendar c = Calendar.getInstance();
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyyMMddHHmm");
        try {
            Date date = simpleDateFormat.parse(specifiedDay);
           
        c.setTime(date);
        // HOUR is the 12-hour field, and leniency carries a negative value back: 201506040300 sets
        // HOUR to -5 and gives 201506031900, while 201506041500 gives 201506040700. On a failed
        // parse the current time is formatted.
        int hour = c.get(Calendar.HOUR);
        c.set(Calendar.HOUR, hour - 8);

        } catch (ParseException e) {
            e.printStackTrace();
        }
        return simpleDateFormat.format(c.getTime());
    }
    
    

    public static String getSpecifiedDay8HourAfter(String specifiedDay) {
        Calendar c = Calendar.getInstance();
        try {
        	SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");
        	 //设置时区 
        	simpleDateFormat.setTimeZone(TimeZone.getTimeZone("GMT"));
        	Date date = simpleDateFormat.parse(specifiedDay);
	       c.setTime(date);
	       // Parsed as GMT but formatted in the default zone, so with a UTC+8 default
	       // "2015-06-04T10:00:00.000Z" gives "201506041800"; a failed parse formats the current
	       // time.
	       return sdf_yyyyMMddHHmm.format(c.getTime());

        } catch (ParseException e) {
            e.printStackTrace();
        }
        return sdf_yyyyMMddHHmm.format(c.getTime());
    }
    
    
    public static String formatUTC(String specifiedDay) {
        Calendar c = Calendar.getInstance();
        try {
        	SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");
        	// With no zone set the 'Z' is only a literal and the clock fields carry over:
        	// "2015-06-04T10:00:00.000Z" gives "201506041000".
        	Date date = simpleDateFormat.parse(specifiedDay);
	       c.setTime(date);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return sdf_yyyyMMddHHmm.format(c.getTime());
    }
    
    /**
     * 
     * @param dateStr like 201411132359, parsed as UTC
     * @return
     */
    public static long date2timestamp(String dateStr) {
    	DateFormat sdf = new SimpleDateFormat("yyyyMMddHHmm");
    	sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
        try {
            Date d = sdf.parse(dateStr);
            
            return  d.getTime();
        }
        catch(Exception e) {
            e.printStackTrace();
            // 0 is also the result for "197001010000", so it does not mark failure on its own.
            return 0L;
        }
    }

    /**
     * 
     * @param timestamp
     * @return yyyyMMddHHmm in the default time zone
     */
    public static String timestamp2date(long timestamp) {
       
        
        try {            
            // Formats in the default zone, so it inverts date2timestamp only when that zone is
            // UTC.
            return sdf_yyyyMMddHHmm.format(new Date(timestamp));
        }
        catch(Exception e) {
            e.printStackTrace();
            return "";
        }
    }

    
    /**
     * Splits [startTime, endTime] into consecutive periods,
     * each entry is "periodStart\tperiodEnd".
     * @param startTime : eg, 201409010800
     * @param endTime: eg, 201409080800
     * @param timePeriodEnum : day, hour, minute
     * @return
     */
    public static List<String> datePeriod(String startTime, String endTime, TimePeriodEnum timePeriodEnum) 
    {
        List<String> dateRangeList = new ArrayList<String>();
        long start = 0;
        long end = 0;
        long periodLong = 1000; //millisecond
        
        try {
            // "00" adds seconds so yyyyMMddHHmm inputs fit the seconds pattern; a failed parse
            // leaves the value at 0.
            start = sdf_yyyyMMddHHmmss.parse(startTime + "00").getTime();
            end = sdf_yyyyMMddHHmmss.parse(endTime+"00").getTime();
        } catch (ParseException e) {
            e.printStackTrace();
        }
        
        switch (timePeriodEnum) {
        case DAY:
    			periodLong = periodLong*60*60*24;
        		break;
        case HOUR:
        		periodLong = periodLong*60*60;
        		break;
        case MINUTE: 
        	    periodLong = periodLong*60;
        		break;
        default:
        		return dateRangeList;
        }
       

        long head=start;
        // Example with HOUR from 201409010800 to 201409011000: the first step only sets head, then
        // "201409010800\t201409010900" and "201409010900\t201409011000" are added; a trailing part
        // shorter than one period is dropped.
        for(long i=start; i<=end; i+=periodLong) {
        	if(head != i){
                dateRangeList.add(DateUtil.timestamp2date(head) + "\t"
                        + DateUtil.timestamp2date(i));
                head = i;
        	}  
        }
        return dateRangeList;

    }

    public static void main(String args[])
	{
	}
	
}
