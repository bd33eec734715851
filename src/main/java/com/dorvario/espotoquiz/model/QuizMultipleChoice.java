package com.dorvario.espotoquiz.model;

/**
 * One option of a multiple choice question and whether it is checked.
 */
public class QuizMultipleChoice {
    /**
     * Fixed once made; only the checked state changes.
     */
    private final String name;
    /**
     * Every option starts unchecked.
     */
    private boolean checked = false;

    public QuizMultipleChoice(String displayName) {
        this.name = displayName;
    }

    public String getName() {
        return name;
    }

    public boolean isChecked() {
        return checked;
    }

    public void setChecked(boolean isChecked) {
        this.checked = isChecked;
    }

    public void toggleChecked() {
        checked = !checked;
    }
}
