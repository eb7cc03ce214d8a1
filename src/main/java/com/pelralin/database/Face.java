/*
 * Holds one row of the face table: the rm and face values it is looked up by and the modifyvalue
 * read with them.
 */
package com.pelralin.database;

/**
 * 回弹 实体
 */

public class Face {
	double face;
	double rm;
	double modifyvalue;

	public double getRm() {
		return rm;
	}

	public void setRm(double rm) {
		this.rm = rm;
	}

	public double getFace() {
		return face;
	}

	public void setFace(double face) {
		this.face = face;
	}

	public double getModifyvalue() {
		return modifyvalue;
	}

	public void setModifyvalue(double modifyvalue) {
		this.modifyvalue = modifyvalue;
	}

}
