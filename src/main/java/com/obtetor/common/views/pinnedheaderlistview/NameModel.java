package com.obtetor.common.views.pinnedheaderlistview;

/**
 * An entry sorted by PinyinComparator, which compares the first letter of sortName.
 */
public class NameModel {
	public String sortName;
}
