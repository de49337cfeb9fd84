/*
 * Callback that reports an integer list view position to its implementer.
 */
package com.obtetor.common.views;

public interface AbstractListViewListen {
	
	void listViewListen(int pos);
}
