/*
 * Static helpers for a device protocol: a one-byte checksum over a byte array, and a clock-sync
 * string of yyMMddHHmmss followed by a two-digit weekday code. Neither keeps any state.
 */
package io.influx.ble.tools;

import android.text.TextUtils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class CheckOutUtils {
	/**
	 * 计算校验和
	 * 校验和最终值的计算方法为：
	 * 1、将所有字节相加得到校验和；
	 * 2、将校验和按位翻转：将1变成0，将0变成1；
	 * 3、将翻转后的值转换成二进制形式，取后8位二进制值；
	 * 4、重新将二进制值转换成十进制值，最终的得到的结果即为一个字节校验码；
	 * @param data
	 * @return
	 */
	public static int checkout(byte[] data){
		int checknum = 0;
		//1、将所有字节相加得到校验和；
		for (int i = 0; i < data.length; i++) {
			// Java bytes are signed, so 0xFF adds -1 and the sum can be negative; for {0x01, 0x02}
			// the sum is 3.
			checknum = checknum + data[i];
		}
		//2、将校验和转换成二进制形式，取后8位二进制值；
		String binary = Long.toBinaryString(checknum);
		System.out.println("二进制：" + binary);
		// ~checknum is widened to long, so a negative value prints as 64 bits; ~3 = -4 gives a
		// string ending in 11111100.
		String invertedBinary = Long.toBinaryString(~checknum);
		System.out.println("二进制2：" + invertedBinary);
		if (!(invertedBinary.length()<8)) {			
			invertedBinary = invertedBinary.substring(invertedBinary.length()-8);
		}			
		System.out.println("得到：" + invertedBinary);
		// The result is always 0 to 255 and equals (~sum) & 0xFF: 11111100 parses to 252, and an
		// empty array gives 255.
		checknum =  Integer.parseInt(invertedBinary, 2); //在此处将二进制校验值转换化十机制数并返回
		System.out.println("--------------  " + checknum);
		
		return checknum;
	}
	
	/**手机获取当前时间，  同步时间
	 * 返回 “yyMMddHHmmss” 加两位星期（周一为00，周日为06）组成的字符串
	 */
	public static String timeToBcd(){
		/**********************当前时间**************************/	
		SimpleDateFormat sDateFormat = new SimpleDateFormat("yyMMddHHmmss"); 
		String date = sDateFormat.format(new java.util.Date()); 
		/**********************当前星期**************************/
		String strWeek = null;  
		// Locale.US keeps the weekday name in English on any device language so the comparisons
		// below match; a Wednesday yields the suffix 02.
		SimpleDateFormat sE = new SimpleDateFormat("EEEE", Locale.US );
		String dateE = sE.format(new java.util.Date()); 
		if (TextUtils.equals("Monday", dateE)) {
			strWeek = "00";			
		}else if (TextUtils.equals("Tuesday",dateE)){
			strWeek = "01";				
		}else if (TextUtils.equals("Wednesday",dateE)){
			strWeek = "02";				
		}else if (TextUtils.equals( "Thursday",dateE)){
			strWeek = "03";				
		}else if (TextUtils.equals( "Friday",dateE)){
			strWeek = "04";				
		}else if (TextUtils.equals( "Saturday",dateE)){
			strWeek = "05";				
		}else if (TextUtils.equals( "Sunday",dateE)){
			strWeek = "06";				
		}
		
		return date + strWeek;
	}
}
