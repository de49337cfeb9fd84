/*
 * Orders NameModel entries by the upper-cased first character of sortName, and places entries
 * whose sortName is null or blank before all others.
 */
package com.obtetor.common.views.pinnedheaderlistview;

import java.util.Comparator;

/**
 * 按排序名首字母排序
 * 
 */
public class PinyinComparator implements Comparator<NameModel> {

	public int compare(NameModel o1, NameModel o2) {
		int result =0;
		String py1 = o1.sortName;
		String py2 = o2.sortName;
		// 判断是否为空"" null null""
		if (isEmpty(py1) && isEmpty(py2)) {
			result = 0;
		} else if (isEmpty(py1)) {
			result = -1;
		} else if (isEmpty(py2)) {
			result = 1;
		} else {
			String str1 = "";
			String str2 = "";
			try {
				str1 = o1.sortName.toUpperCase().substring(0, 1);
				
				str2 = o2.sortName.toUpperCase().substring(0, 1);
				
			} catch (Exception e) {
				System.out.println("某个str为\" \" 空");
			}
			// Only one character is compared, so "apple" and "Avocado" tie at "A" and return 0,
			// while "beijing" against "Anhui" compares "B" with "A" and returns 1.
			result = str1.compareTo(str2);

		}
		return result;
	}

	private boolean isEmpty(String str) {
		return str == null || "".equals(str.trim());
	}
}
