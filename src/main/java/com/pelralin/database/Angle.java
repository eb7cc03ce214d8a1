/*
 * Holds one row of the angle table: the rm and angle values and their modifyvalue.
 */
package com.pelralin.database;

public class Angle {

	double rm;
	double angle;
	double modifyvalue;
	
	public double getRm() {
		return rm;
	}
	public void setRm(double rm) {
		this.rm = rm;
	}
	public double getAngle() {
		return angle;
	}
	public void setAngle(double angle) {
		this.angle = angle;
	}
	public double getModifyvalue() {
		return modifyvalue;
	}
	public void setModifyvalue(double modifyvalue) {
		this.modifyvalue = modifyvalue;
	}
}
