/*
 * Click callback that receives an integer position.
 */
package com.obtetor.common.views;

public interface IPicSwitchOnclickListener {

	public void onclick(int postion);
}
