/*
 * Holds an rm and dm pair with the result read into fcu from a table's modifyvalue column.
 */
package com.pelralin.database;

public class Fcu {
	double rm;
	double dm;
	double fcu;
	public double getRm() {
		return rm;
	}
	public void setRm(double rm) {
		this.rm = rm;
	}
	public double getDm() {
		return dm;
	}
	public void setDm(double dm) {
		this.dm = dm;
	}
	public double getFcu() {
		return fcu;
	}
	public void setFcu(double fcu) {
		this.fcu = fcu;
	}
	
}
