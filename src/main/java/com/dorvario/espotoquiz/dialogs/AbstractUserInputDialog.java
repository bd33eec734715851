package com.dorvario.espotoquiz.dialogs;

import com.dorvario.espotoquiz.listener.OnSubmitListener;

/**
 * Abstract Dialog to represent different use cases, when the user has to give another input, 
 * e.g. for getting a list of participants etc...
 * @param <UI>
 */
public abstract class AbstractUserInputDialog<UI> {
	
	/**
	 * Implementations report the outcome through onSubmitListener, and some report null when there
	 * is no answer.
	 */
	public abstract void show(OnSubmitListener<UI> onSubmitListener);
	
}
