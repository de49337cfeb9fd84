package com.obtetor.shop.order.util;

import com.obtetor.common.log.CXLOG;
import com.obtetor.common.utils.MStringUtil;

import java.math.BigDecimal;

/**
 * 浮点数保留位数
 */

public class MNumberKeepDigits {

	/**
	 * new BigDecimal(double) takes the exact binary value, so 2.675 (stored slightly below) rounds
	 * to 2.67 even with HALF_UP.
	 */
	public static double doubleKeepDigits(int num,double number)
	{
		return new BigDecimal(number).setScale(num,BigDecimal.ROUND_HALF_UP).doubleValue();
	}
	
	public static float floatKeepDigits(int num,float number)
	{
		return new BigDecimal(number).setScale(num, BigDecimal.ROUND_HALF_UP).floatValue();
	}
	
	/**
	 * String.valueOf(double) always yields a decimal part, e.g. 12.0 becomes "12.0" and then "12".
	 */
	public static String doublePriceKeepDigits(double price){
		return priceKeepDigits(String.valueOf(price));
	}
	
	/**
	 * Strips trailing zeros: "12.00" gives "12", "12.50" gives "12.5", and "12.0" gives "12".
	 * Strings of three chars or fewer, such as "1.0", and whole numbers, such as "1000", are
	 * returned unchanged. Null gives "0".
	 */
	public static String priceKeepDigits(String price){
		if(price == null){
			return "0";
		}
		if(price.length() > 3 && price.contains("."))
		{
			String finalPrice;
			if("00".equals(price.subSequence(price.length()-2, price.length()))){
				finalPrice = price.replaceAll("\\.?0+$", "");
			}else if("0".equals(price.subSequence(price.length()-1, price.length()))){
				String[] pricelong = price.split("\\.");
				if(pricelong[1].length() == 1){
					finalPrice = (String) price.subSequence(0, price.length()-2);
				}else{
					finalPrice = (String) price.subSequence(0, price.length()-1);
				}
			}else{
				finalPrice = (String) price.subSequence(0, price.length());
			}
			price = finalPrice;
		}
		return price;
	}
	

	/**
	 * A price or amount sent as text; an empty or unreadable value counts as 0.
	 */
	public static double parseDouble(String value) {
		try {
			if (MStringUtil.isOK(value)) {
				return Double.parseDouble(value);
			}
		} catch (NumberFormatException e) {
			CXLOG.e("parse " + value + " " + e.toString());
		}
		return 0;
	}
}
