/*
 * Callback interface with one argument-free click method.
 */
package com.obtetor.common.views;

public interface IRetryOnClickListener {

	public void onClick();
}
