/*
 * Holds a team for two uses: a highscore entry with a place and points, and a selectable list
 * entry with checked and enabled flags. The natural order sorts by place ascending, so place 1
 * comes first. The points are kept as text.
 */
package com.dorvario.espotoquiz.model;

/**
 * A team of the highscore (ordered by place) or of a chat room's team list.
 */
public class Team implements Comparable<Team> {
    /**
     * Id and place are boxed, so they stay null until set; the three-argument constructor never
     * sets a place.
     */
    private Integer id;
    private Integer platz;
    private String name;
    private String punkte;
    private boolean dummy = false;
    private boolean checked = false;
    private boolean enabled = true;

    public Team() {
    }

    public Team(int id, String name, boolean checked) {
        this.id = id;
        this.name = name;
        this.checked = checked;
    }

    /**
     * Returns null when no id was set, so unboxing the result to int would throw.
     */
    public Integer getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public Integer getPlatz() {
        return platz;
    }

    public void setPlatz(int platz) {
        this.platz = platz;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPunkte() {
        return punkte;
    }

    public void setPunkte(String punkte) {
        this.punkte = punkte;
    }

    public boolean isDummy() {
        return dummy;
    }

    public void setDummy(boolean dummy) {
        this.dummy = dummy;
    }

    public boolean isChecked() {
        return checked;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }

    public void toggleChecked() {
        checked = !checked;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    /**
     * Teams without a place go last.
     */
    @Override
    public int compareTo(Team another) {
        // A missing place counts as Integer.MAX_VALUE. Example: places 2 and null compare as 2
        // against MAX_VALUE, so place 2 sorts first, and two teams without a place compare equal.
        int place = platz == null ? Integer.MAX_VALUE : platz;
        int anotherPlace = another.platz == null ? Integer.MAX_VALUE : another.platz;
        // Integer.compare is used because subtracting MAX_VALUE from a place could overflow.
        return Integer.compare(place, anotherPlace);
    }

    @Override
    public String toString() {
        // The checked and enabled flags are left out of this text.
        return "Team{id=" + id + ", platz=" + platz + ", name=" + name + ", punkte=" + punkte + ", dummy=" + dummy + "}";
    }
}
