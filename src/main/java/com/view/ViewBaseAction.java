/*
 * Two-method contract that the filter panel views implement for showing and hiding.
 */
package com.view;

public interface ViewBaseAction {
	/**
	 * 显示
	 */
	public void show();
	/**
	 * 隐藏
	 */
	public void hide();
}
