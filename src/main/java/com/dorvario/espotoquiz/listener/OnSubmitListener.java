/*
 * Callback that receives the submitted instance of the UI type.
 */
package com.dorvario.espotoquiz.listener;

public interface OnSubmitListener<UI> {
	void onSubmit(UI instance);
}
