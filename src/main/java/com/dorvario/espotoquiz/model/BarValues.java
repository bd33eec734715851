/*
 * Holds one named entry with an image resource id and three double values, for the other team, my
 * team and a total; the constructor sets every field and the getters only read them.
 */
package com.dorvario.espotoquiz.model;

public class BarValues {
	private String name;
	private int imageResource;
	private double otherTeam;
	private double myTeam;
	private double total;

	public BarValues(String name, int imageResource, double otherTeam, double myTeam, double total) {
		this.name = name;
		this.imageResource = imageResource;
		this.otherTeam = otherTeam;
		this.myTeam = myTeam;
		this.total = total;
	}

	public int getImageResource() {
		return imageResource;
	}

	public String getName() {
		return name;
	}

	public double getOtherTeam() {
		return otherTeam;
	}

	public double getMyTeam() {
		return myTeam;
	}

	public double getTotal() {
		return total;
	}

	@Override
	public String toString() {
		// Debug text listing every field in declaration order, e.g. [name: A, imageRes: 7,
		// otherTeam: 1.0, myTeam: 2.0, total: 3.0].
		return "[name: " + name + ", " +
		       "imageRes: " + imageResource + ", " +
		       "otherTeam: " + otherTeam + ", " +
		       "myTeam: " + myTeam + ", " +
		       "total: " + total + "]";
	}
}
