/*
 * Click callbacks: right click is required, left and middle default to no-ops.
 */
package com.obtetor.common.views;

public abstract class AbstractButtonListener {
	
	public abstract void onRightClicked();
	
	public void onLeftClicked(){};
	
	public void onMiddleClicked(){};

}
