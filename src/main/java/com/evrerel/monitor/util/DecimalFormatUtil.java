/*
 * Formats numbers as strings with fixed decimal patterns. Also converts decimal-degree coordinates
 * into degree-minute-second text with a hemisphere letter.
 */
package com.evrerel.monitor.util;

import java.math.BigDecimal;
import java.text.DecimalFormat;

public class DecimalFormatUtil {
	public static String format1(double v){
		DecimalFormat decFormat = new DecimalFormat("#.##");
		return decFormat.format(v);
	}
	
	public static String format2(double v){
		DecimalFormat decFormat = new DecimalFormat("0.0");
		return decFormat.format(v);
	}
	
	public static String format3(double v){
		DecimalFormat decFormat = new DecimalFormat("0.00");
		return decFormat.format(v);
	}
	
	public static String format4(double v){
		DecimalFormat decFormat = new DecimalFormat("0.000");
		return decFormat.format(v);
	}
	
	/**
	 * Takes whole degrees from the absolute value, then the fraction*60 as minutes and the
	 * minutes' fraction*60 as seconds. For example, -39.9042 gives 39°, then 0.9042*60 = 54.252
	 * gives 54′, then 0.252*60 = 15.12, producing "-39°54′15.1″S".
	 */
	public static String convertLatitudeToSexagesimal(double num){
		int du = (int)(Math.floor(Math.abs(num)));
		
		double temp = getdPoint(Math.abs(num))*60;
		int fen = (int)(Math.floor(temp));
		
		temp = getdPoint(temp)*60;
		double miao = temp;
		DecimalFormat df = new DecimalFormat("##0.0");
		
		if(num<0){
			return "-" + du + "°" + fen + "′" + df.format(miao) + "″"+ "S";
		}else{
			return du + "°" + fen + "′" + df.format(miao) + "″"+ "N";
		}
	}
	
	/**
	 * Same steps as the latitude version, ending in W or E.
	 */
	public static String convertLongitudeToSexagesimal(double num){
		int du = (int)(Math.floor(Math.abs(num)));
		
		double temp = getdPoint(Math.abs(num))*60;
		int fen = (int)(Math.floor(temp));
		
		temp = getdPoint(temp)*60;
		double miao = temp;
		DecimalFormat df = new DecimalFormat("##0.0");
		
		if(num<0){
			return "-" + du + "°" + fen + "′" + df.format(miao) + "″"+ "W";
		}else{
			return du + "°" + fen + "′" + df.format(miao) + "″"+ "E";
		}
	}
	
	/**
	 * Returns the fractional part of num, subtracted through BigDecimal values built from decimal
	 * strings, then narrowed to float precision.
	 */
	private static double getdPoint(double num){
		int fInt = (int)num;
		String s = Double.toString(num);
		BigDecimal b1 = new BigDecimal(s);
		String s1 = Integer.toString(fInt);
		BigDecimal b2 = new BigDecimal(s1);
		double dPoint = b1.subtract(b2).floatValue();
		return dPoint;
	}
}
