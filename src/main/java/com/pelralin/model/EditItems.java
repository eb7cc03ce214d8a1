/*
 * Groups the widgets of one input row with the table's summary labels and the current curve;
 * DialogTextWatcher reads this object from an EditText's tag. The fields are public and also have
 * plain getters and setters, and the watcher uses both.
 */
package com.pelralin.model;

import android.widget.EditText;
import android.widget.TableLayout;
import android.widget.TextView;

import com.jalvonor.object.QuxianObject;

public class EditItems {
    //当前测强曲线
    public QuxianObject cqqx;

    /**
     * edit1 to edit3 hold the readings that are averaged.
     */
    public EditText edit1;

    public EditText edit2;

    public EditText edit3;

    /**
     * Receives the formatted average of edit1 to edit3.
     */
    public EditText edit4;

    /**
     * Summary labels: textJz gets the mean, textMax the maximum, and textJc the maximum minus the
     * minimum.
     */
    public TextView textJz;

    public TextView textMax;

    public TextView textJc;

    /**
     * Scanned row by row from child 1, reading each row's child 4.
     */
    public TableLayout layoutTable;

    public EditText getEdit1() {
        return edit1;
    }

    public void setEdit1(EditText edit1) {
        this.edit1 = edit1;
    }

    public EditText getEdit2() {
        return edit2;
    }

    public void setEdit2(EditText edit2) {
        this.edit2 = edit2;
    }

    public EditText getEdit3() {
        return edit3;
    }

    public void setEdit3(EditText edit3) {
        this.edit3 = edit3;
    }

    public EditText getEdit4() {
        return edit4;
    }

    public void setEdit4(EditText edit4) {
        this.edit4 = edit4;
    }

    public TextView getTextJz() {
        return textJz;
    }

    public void setTextJz(TextView textJz) {
        this.textJz = textJz;
    }

    public TextView getTextMax() {
        return textMax;
    }

    public void setTextMax(TextView textMax) {
        this.textMax = textMax;
    }

    public TextView getTextJc() {
        return textJc;
    }

    public void setTextJc(TextView textJc) {
        this.textJc = textJc;
    }

    public TableLayout getLayoutTable() {
        return layoutTable;
    }

    public void setLayoutTable(TableLayout layoutTable) {
        this.layoutTable = layoutTable;
    }

    public QuxianObject getCqqx() {
        return cqqx;
    }

    public void setCqqx(QuxianObject cqqx) {
        this.cqqx = cqqx;
    }
}
