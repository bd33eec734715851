/*
 * Holds one team's statistics as plain mutable fields that are filled through setters and read
 * through getters. No method computes or checks a value, so rank, points and the quest counts are
 * exactly what was set. The numeric fields start at 0, and the name starts at null.
 */
package com.dorvario.espotoquiz.model;

/**
 * The statistics of one team: points, correct, wrong and unfinished quests, steps and distance.
 */
public class StatisticsTeam {
    /**
     * Because id is a primitive, an unset id reads as 0 and cannot be told apart from a real id of
     * 0.
     */
    private int id;
    private String name;
    private int rank;
    private int points;
    private int correct;
    private int wrong;
    private int unfinished;
    private int steps;
    /**
     * Distance is the only fractional value; all other figures are whole numbers.
     */
    private double distance;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getRank() {
        return rank;
    }

    public void setRank(int rank) {
        this.rank = rank;
    }

    public int getPoints() {
        return points;
    }

    public void setPoints(int points) {
        this.points = points;
    }

    public int getCorrect() {
        return correct;
    }

    public void setCorrect(int correct) {
        this.correct = correct;
    }

    public int getWrong() {
        return wrong;
    }

    public void setWrong(int wrong) {
        this.wrong = wrong;
    }

    public int getUnfinished() {
        return unfinished;
    }

    public void setUnfinished(int unfinished) {
        this.unfinished = unfinished;
    }

    public int getSteps() {
        return steps;
    }

    public void setSteps(int steps) {
        this.steps = steps;
    }

    public double getDistance() {
        return distance;
    }

    public void setDistance(double distance) {
        this.distance = distance;
    }
}
