/*
 * Extends a multiple-choice option with a vote whose meaning depends on VotingType and is held in
 * the single integer marks. For MC, marks mirrors the checked state as 0 or 1. For Thumbs, 0, 1
 * and 2 show neutral, up and down icons. For Smileys, 1 to 3 show sad, neutral and happy icons.
 * For Stars, marks counts up to 5. setType must be called first, because most methods call
 * type.equals, which throws NullPointerException on a null type.
 */
package com.dorvario.espotoquiz.model;

import android.content.Context;
import android.graphics.drawable.Drawable;

import androidx.core.content.ContextCompat;

import com.dorvario.espotoquiz.R;
import com.dorvario.espotoquiz.enums.VotingType;

public class QuizVoting extends QuizMultipleChoice {
    private int marks = 0;

    private VotingType type;

    public QuizVoting(String displayName) {
        super(displayName);
    }

    @Override
    public void setChecked(boolean isChecked) {
        super.setChecked(isChecked);
        if (type.equals(VotingType.MC)) {
            if (isChecked) {
                marks = 1;
            } else {
                marks = 0;
            }
        }
    }

    @Override
    public void toggleChecked() {
        super.toggleChecked();
        if (type.equals(VotingType.MC)) {
            if (isChecked()) {
                marks = 1;
            } else {
                marks = 0;
            }
        }
    }

    public VotingType getType() {
        return type;
    }

    public void setType(VotingType type) {
        this.type = type;
    }

    /**
     * MC and Stars report marks as is, while Thumbs and Smileys report 1 for any non-zero mark. A
     * thumbs-down (2) therefore also counts as 1.
     */
    public int getVotes() {
        switch (type) {
            case MC:
                return marks;
            case Thumbs:
                if (marks > 0) {
                    return 1;
                } else {
                    return 0;
                }
            case Stars:
                return marks;
            case Smileys:
                if (marks > 0) {
                    return 1;
                } else {
                    return 0;
                }
        }
        return 0;
    }

    public int getMarks() {
        return marks;
    }

    public void setMarks(int marks) {
        this.marks = marks;

        // For MC the checked state follows, and the overridden setChecked then rewrites marks to 0
        // or 1. So setMarks(3) leaves marks at 1.
        if (type.equals(VotingType.MC)) {
            if (marks == 0) {
                setChecked(false);
            } else {
                setChecked(true);
            }
        }
    }

    /**
     * Thumbs maps -1 to 2 and 1 to 1; Smileys maps -1, 0 and 1 to 1, 2 and 3. Any other raw value
     * becomes 0 for those types, and MC or Stars pass the value straight to setMarks.
     */
    public void setRawMarks(int rawMarks) {
        if (type.equals(VotingType.Thumbs)) {
            if (rawMarks == -1) {
                marks = 2;
            } else if (rawMarks == 1) {
                marks = 1;
            } else {
                marks = 0;
            }
        } else if (type.equals(VotingType.Smileys)) {
            if (rawMarks == -1) {
                marks = 1;
            } else if (rawMarks == 0) {
                marks = 2;
            } else if (rawMarks == 1) {
                marks = 3;
            } else {
                marks = 0;
            }
        } else {
            setMarks(rawMarks);
        }
    }

    public void addMark() {
        // Counts up and wraps from the maximum to 0; a value above the maximum set through
        // setMarks stays unchanged. For Stars, 4 goes to 5 and 5 goes to 0.
        if (marks < maxMarks())
            marks++;
        else if (marks == maxMarks())
            marks = 0;

        if (type.equals(VotingType.MC)) {
            if (marks == 0) {
                setChecked(false);
            } else {
                setChecked(true);
            }
        }

        // A wrap to 0 is bumped back to 1, so Smileys cycles 1, 2, 3, 1 and Thumbs cycles 1, 2, 1.
        if (type.equals(VotingType.Thumbs) || type.equals(VotingType.Smileys)) {
            if (marks == 0) {
                marks = 1;
            }
        }
    }

    public Drawable getDrawableByVote(Context context) {
        // Only Thumbs gets an icon here: 0 is neutral, 1 is up and any other value is down.
        if (type.equals(VotingType.Thumbs)) {
            if (getMarks() == 0) {
                return ContextCompat.getDrawable(context, R.drawable.thumb_neutral);
            } else if (getMarks() == 1) {
                return ContextCompat.getDrawable(context, R.drawable.thumb_up);
            } else {
                return ContextCompat.getDrawable(context, R.drawable.thumb_down);
            }
        } else {
            return null;
        }
    }

    /**
     * mark is the slot being drawn, from 1 to 3. The slot equal to the current marks gets the
     * filled icon and the others get the _null variant; any other slot or type gives null.
     */
    public Drawable getSmileyDrawableByVote(Context context, int mark) {
        if (type.equals(VotingType.Smileys)) {
            if (mark == 1) {
                if (getMarks() == 1) {
                    return ContextCompat.getDrawable(context, R.drawable.smiley_sad);
                } else {
                    return ContextCompat.getDrawable(context, R.drawable.smiley_sad_null);
                }
            } else if (mark == 2) {
                if (getMarks() == 2) {
                    return ContextCompat.getDrawable(context, R.drawable.smiley_neutral);
                } else {
                    return ContextCompat.getDrawable(context, R.drawable.smiley_neutral_null);
                }
            } else if (mark == 3) {
                if (getMarks() == 3) {
                    return ContextCompat.getDrawable(context, R.drawable.smiley_happy);
                } else {
                    return ContextCompat.getDrawable(context, R.drawable.smiley_happy_null);
                }
            }
        }

        return null;
    }

    /**
     * This is the value addMark wraps at; a null type yields 0 here instead of throwing.
     */
    private int maxMarks() {
        if (type == null)
            return 0;

        switch (type) {
            case MC:
                return 1;
            case Thumbs:
                return 2;
            case Stars:
                return 5;
            case Smileys:
                return 3;
        }

        return 0;
    }

    @Override
    public String toString() {
        return "[name: " + getName()
                + ", votingType: " + type
                + ", marks: " + marks
                + ", isChecked: " + isChecked()
                + "]";
    }
}
