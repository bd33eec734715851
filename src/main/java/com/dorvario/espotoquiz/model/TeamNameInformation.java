/*
 * Carries a team name and a change answer, ANSWER_NO by default.
 */
package com.dorvario.espotoquiz.model;

public class TeamNameInformation {
    public static int ANSWER_NO = -1;
    public static int ANSWER_YES = 1;
    public static int ANSWER_LATER = 0;
    public int want_to_change = ANSWER_NO;
    public String teamname;
}
