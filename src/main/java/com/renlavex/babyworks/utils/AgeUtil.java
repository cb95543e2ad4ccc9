/*
 * Computes a baby's age between two dates written as year, month, day with "-" or "/" separators.
 * getAge subtracts the dates field by field, using isHave to find the previous month's length when
 * days must be borrowed. It returns a label plus approximate day, year and month totals. countDays
 * parses both dates and counts days inclusively. All methods are static and stateless.
 */
package com.renlavex.babyworks.utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class AgeUtil {
	/**
	 * Linear scan: true as soon as any element equals s; an empty array gives false.
	 */
	public static boolean isHave(int[] strs, int s) {
		for (int i = 0; i < strs.length; i++) {
			if (strs[i] == s) {
				return true;
			} else {
				continue;
			}
		}
		return false;
	}
	/**
	 * 计算多少岁多少月多少天
	 * @param birthday
	 * @param currentTime
	 * @return obj[0] - 年龄，string
	 * 			obj[1] - 宝宝生日到当前时间经过的天数，int
	 * 			obj[2] - 宝宝生日到当前时间过了几年
	 * 			obj[3] - 宝宝生日到当前时间过了总的月数
	 */
	public static Object[] getAge(String birthday, String currentTime) {
		Object[] obj = new Object[4];
		
		int[] da = { 1, 3, 5, 7, 8, 10, 12 };
		int[] xiao = { 4, 6, 9, 11 };

		String result;
		String[] birth;
		// The separator is chosen per string, so the two dates may use different ones; parts are
		// read as year, month, day, and a non-numeric part throws.
		if(birthday.indexOf("/") == -1){
			birth = birthday.split("-");
		}else{
			birth = birthday.split("/");
		}
		String[] current;
		if(currentTime.indexOf("/") == -1){
			current = currentTime.split("-");
		}else{
			current = currentTime.split("/");
		}
		
		int birth_day = Integer.parseInt(birth[2].trim());
		int birth_month = Integer.parseInt(birth[1].trim());
		int birth_year = Integer.parseInt(birth[0].trim());

		int current_day = Integer.parseInt(current[2].trim());
		int current_month = Integer.parseInt(current[1].trim());
		int current_year = Integer.parseInt(current[0].trim());

		int total_months;
		int total_days;
		if (birth_year > current_year || (birth_year == current_year && birth_month > current_month)
				|| (birth_year == current_year && birth_month == current_month && birth_day > current_day)) {
			result = "未出生";
			
			// 第一个为Age，string
			obj[0] = result;
			// 第二个为Age_days，总的天数，其中以year为单位的时候，一年为365天；以month为单位的时候，一月为30天； date = year * 365 + month * 30 + date
			obj[1] = 0;
			// 第三个为宝宝年龄
			obj[2] = 0;
			// 第四个为宝宝总月数：year*12 + month
			obj[3] = 0;
		} else {

			int year;
			int month;
			int date = 0;
			// No day borrow is needed here; a later birth month borrows a year instead, e.g.
			// 2019-11-05 to 2020-03-08 gives 0 years, 3+12-11=4 months, 3 days.
			if (birth_day <= current_day) {
				date = current_day - birth_day;
				if (birth_month <= current_month) {
					month = current_month - birth_month;
					year = current_year - birth_year;
				} else {
					month = current_month + 12 - birth_month;
					year = current_year - 1 - birth_year;
				}
			} else {
				// 借上一个月的天数
				int flag = current_month - 1;
				// flag is the month before the current one, wrapping January to December, and its
				// length is added, e.g. 2019-05-20 to 2020-03-10 borrows leap February 2020:
				// date=10+29-20=19.
				if (flag == 0)
					flag = 12;
				if (isHave(da, flag))
					date = current_day + 31 - birth_day;
				else if (isHave(xiao, flag))
					date = current_day + 30 - birth_day;
				else if (flag == 2) {
					if (((current_year % 4 == 0) && (current_year % 100 != 0))
							|| (current_year % 400 == 0))
						date = current_day + 29 - birth_day;
					else
						date = current_day + 28 - birth_day;
				}
	
				// The borrowed month costs one from the month difference: in that example
				// month=3+12-1-5=9 and year=0, so the label is "9月19天".
				if (birth_month < current_month) {
					month = current_month - 1 - birth_month;
					year = current_year - birth_year;
				} else {
					month = current_month + 12 - 1 - birth_month;
					year = current_year - 1 - birth_year;
				}
				// February can be too short to lend from (born on the 30th or 31st, today early in
				// March): the month is not full yet, so January's 31 days are borrowed as well.
				if (date < 0) {
					date += 31;
					month--;
				}
	
			}
			// Under one month the label shows date+1, counting the birthday as day one, so equal
			// dates give "1天"; once year is nonzero all three parts appear even when zero.
			if (year == 0) {
	
				if (month == 0) {
					result = (date + 1) + "天";
				} else {
					if (date == 0) {
						result = month + "月";
					} else
						result = month + "月" + date + "天";
				}
			} else {
				result = year + "岁" + month +"月" + date + "天";
			}
			
			// 第一个为Age，string
			obj[0] = result;
			
			// 第四个为宝宝总月数：year*12 + month
			total_months = year * 12 + month;
			// 第二个为Age_days，总的天数，其中以year为单位的时候，一年为365天；以month为单位的时候，一月为30天； date = year * 365 + month * 30 + date
			if (total_months == 0)
				total_days = date + 1;
			else
				total_days = year * 365 + month * 30 + date;
			// Below one month the day count matches the label's date+1; otherwise 9 months 19 days
			// gives 9*30+19=289.
			obj[1] = total_days;
			
			// 第三个为宝宝年龄
			obj[2] = year;
			
			// 第四个为宝宝总月数：year*12 + month
			obj[3] = total_months;
			
		}
		
		return obj;
		

	}
	/**
	 * 计算两个日期相差天数
	 */
	public static int  countDays(String startDate, String endDate) { 
		Long betweenDays = 0L;
		SimpleDateFormat startDateFormatter;
		if(startDate.indexOf("/") == -1){
			startDateFormatter = new SimpleDateFormat("yyyy-MM-dd");
		}else{
			startDateFormatter = new SimpleDateFormat("yyyy/MM/dd");
		}
		SimpleDateFormat endDateFormatter;
		if(endDate.indexOf("/") == -1){
			endDateFormatter = new SimpleDateFormat("yyyy-MM-dd");
		}else{
			endDateFormatter = new SimpleDateFormat("yyyy/MM/dd");
		}
	    try { 
	        Date date1 = startDateFormatter.parse(startDate); 
	        Date date2 = endDateFormatter.parse(endDate); 
	        // Rounded, since a day across a daylight-saving change lasts 23 or 25 hours.
	        betweenDays = Math.round((date2.getTime() - date1.getTime())/(60 * 60 * 24 * 1000.0)); 
	    } catch (ParseException e) { 
	        e.printStackTrace(); 
	    } 
	    // Adding one makes the count inclusive: 2020-03-01 to 2020-03-10 gives 9+1=10; a parse
	    // failure leaves betweenDays at 0 and returns 1.
	    return betweenDays.intValue()+1;
	}
}
