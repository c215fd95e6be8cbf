/*
 * Formats times for display: durations as zero-padded clock strings, today as a digit string,
 * parsed timestamps as a dotted date, and the gap between now and a parsed timestamp as one
 * localized unit plus a suffix. Timestamps are parsed with the pattern yyyy-MM-dd HH:mm:ss Z, and
 * on a parse failure the gap and date helpers return null instead of throwing.
 */
package common.lib.utility;

import android.common.lib.R;
import android.content.Context;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

public class CalendarUtil {

	/**
	 * @return MilliSecond 단위
	 */
	public static long getCurrentTime()
	{
		return System.currentTimeMillis();
	}
		
	public static String getTimeFromMillisecond(int time)
	{
		StringBuffer buf = new StringBuffer();
		
		// Example: 3723000 ms gives 1 hour, 2 minutes, 3 seconds, so 01:02:03; hours are not
		// wrapped at 24.
		int hours = time / (1000 * 60 * 60);
		int minutes = (time % (1000 * 60 * 60)) / (1000 * 60);
		int seconds = (time % (1000 * 60 * 60)) % (1000 * 60) / 1000;
		
		buf.append(String.format("%02d", hours))
		.append(":")
		.append(String.format("%02d", minutes))
		.append(":")
		.append(String.format("%02d", seconds));
		
		return buf.toString();
	}
	
	public static String getTimeFromSecond(int time)
	{
		StringBuffer buf = new StringBuffer();
		
		int hours = time / (60 * 60);
		int minutes = (time % (60 * 60)) / (60);
		int seconds = (time % (60 * 60)) % (60);
		
		// Hours appear only when non-zero: 125 gives 02:05, 3725 gives 01:02:05.
		if(hours > 0)
		{
			buf.append(String.format("%02d", hours))
			.append(":");			
		}
		
		buf.append(String.format("%02d", minutes))
		.append(":")
		.append(String.format("%02d", seconds));
		
		return buf.toString();
	}
	
	public static String getDate()
	{
		StringBuffer buf = new StringBuffer();
		
		Calendar cal = Calendar.getInstance(Locale.getDefault());

		int year = cal.get(Calendar.YEAR);
		// Calendar.MONTH counts from zero, hence the +1; year, month and day are joined with no
		// separators.
		int month = cal.get(Calendar.MONTH) + 1;
		int day = cal.get(Calendar.DATE);
		
		buf.append(String.format("%04d", year))
		.append(String.format("%02d", month))
		.append(String.format("%02d", day));
		
		return buf.toString();
	}
	
	public static String getTimeAgo(final Context context, String time) {
		long currentMillis = getCurrentTime();

		String ret = null;
		long localMillis;
		try {
			// A parse failure returns null; getGMTTime has already logged it.
			localMillis = getGMTTime(time);
		} catch (Exception e) {
			return ret;
		}

		ret = intervalTimeAgo(context, currentMillis, localMillis);
		return ret;

	}

	public static String getTimeRemain(final Context context, String time) {
		long currentMillis = getCurrentTime();

		String ret = null;
		long localMillis;
		try {
			localMillis = getGMTTime(time);
		} catch (Exception e) {
			return ret;
		}

		// Arguments are swapped against getTimeAgo, so the gap is the time still to come; a
		// timestamp already past is clamped to zero and reads as 0 seconds.
		ret = CalendarUtil.intervalTimeAgo(context, localMillis, currentMillis);
		return ret;

	}

	public static String intervalTimeAgo(Context context, long compareATime, long compareBTime) {
		StringBuilder sb = new StringBuilder();
		// Negative gaps become zero. The gap is read as a moment after the epoch in GMT so each
		// field counts whole units; day of month is one-based, hence the -1.
		long diffMillis = Math.max(0, compareATime - compareBTime);
		Calendar diff = Calendar.getInstance(TimeZone.getTimeZone("GMT"));
		diff.setTimeInMillis(diffMillis);

		int year = diff.get(Calendar.YEAR) - 1970;
		int month = diff.get(Calendar.MONTH);
		int day = diff.get(Calendar.DAY_OF_MONTH) - 1;
		int hour = diff.get(Calendar.HOUR_OF_DAY);
		int minute = diff.get(Calendar.MINUTE);
		int second = diff.get(Calendar.SECOND);
		// Only the largest non-zero unit is shown. Example: 90061000 ms is 1 day 1 hour 1 minute 1
		// second, so DAY_OF_MONTH is 2, day is 1, and the result is 1 followed by the time_day
		// string. Months follow the calendar, so 40 days already count as 1 month.
		if (year > 0) {
			sb.append(year);
			sb.append(context.getResources().getString(R.string.time_year));
		} else if (month > 0) {
			sb.append(month);
			sb.append(context.getResources().getString(R.string.time_month));
		} else if (day > 0) {
			sb.append(day);
			sb.append(context.getResources().getString(R.string.time_day));
		} else if (hour > 0) {
			sb.append(hour);
			sb.append(context.getResources().getString(R.string.time_hour));
		} else if (minute > 0) {
			sb.append(minute);
			sb.append(context.getResources().getString(R.string.time_minute));
		} else {
			sb.append(second);
			sb.append(context.getResources().getString(R.string.time_second));
		}

		// The time_att string follows a space in every case, including a zero gap.
		sb.append(" " + context.getResources().getString(R.string.time_att));

		return sb.toString();
	}

	public static String getPubDate(Context context, String time) {
		String ret = null;
		long localMillis;
		try {
			DateFormat dateFormate = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss Z", Locale.getDefault());
			Date date = dateFormate.parse(time);
			localMillis = date.getTime();
		} catch (Exception e) {
			return ret;
		}

		// Read back in the default time zone, so the printed day is the local day of the instant,
		// which can differ from the day written in the input.
		Calendar pubDate = Calendar.getInstance(Locale.getDefault());
		pubDate.setTimeInMillis(localMillis);

		ret = String.format(Locale.getDefault(),
				"%04d.%02d.%02d",
				pubDate.get(Calendar.YEAR),
				(pubDate.get(Calendar.MONTH) + 1),
				pubDate.get(Calendar.DAY_OF_MONTH));

		return ret;
	}

	public static String getMonthString(Context context, int month) {
		String ret = null;

		// Month is one-based: 1 to 12 pick array entries 0 to 11, and any other value returns
		// null.
		switch (month) {
		case 1:
			ret = context.getResources().getStringArray(R.array.monthOfYear)[0];
			break;
		case 2:
			ret = context.getResources().getStringArray(R.array.monthOfYear)[1];
			break;
		case 3:
			ret = context.getResources().getStringArray(R.array.monthOfYear)[2];
			break;
		case 4:
			ret = context.getResources().getStringArray(R.array.monthOfYear)[3];
			break;
		case 5:
			ret = context.getResources().getStringArray(R.array.monthOfYear)[4];
			break;
		case 6:
			ret = context.getResources().getStringArray(R.array.monthOfYear)[5];
			break;
		case 7:
			ret = context.getResources().getStringArray(R.array.monthOfYear)[6];
			break;
		case 8:
			ret = context.getResources().getStringArray(R.array.monthOfYear)[7];
			break;
		case 9:
			ret = context.getResources().getStringArray(R.array.monthOfYear)[8];
			break;
		case 10:
			ret = context.getResources().getStringArray(R.array.monthOfYear)[9];
			break;
		case 11:
			ret = context.getResources().getStringArray(R.array.monthOfYear)[10];
			break;
		case 12:
			ret = context.getResources().getStringArray(R.array.monthOfYear)[11];
			break;
		}
		return ret;
	}

	/**
	 * Z in the pattern expects an RFC 822 offset such as +0900; parse errors go to
	 * Util.showStackTrace and are rethrown.
	 */
	public static long getGMTTime(String time) throws Exception {
		long localMillis = 0;
		try {
			DateFormat dateFormate = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss Z", Locale.getDefault());
			Date date = dateFormate.parse(time);
			localMillis = date.getTime();
		} catch (Exception e) {
			Util.showStackTrace(e.getMessage(), true);
			throw e;
		}

		return localMillis;
	}

}
