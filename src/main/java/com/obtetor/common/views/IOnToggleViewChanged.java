/*
 * Callback that receives the new checked state of a toggle.
 */
package com.obtetor.common.views;

public interface IOnToggleViewChanged {

	void onChange(boolean isChecked);
}
