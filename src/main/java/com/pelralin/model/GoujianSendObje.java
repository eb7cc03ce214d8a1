/*
 * Holds a list of strings that MainService turns into JSON for its batch build posts.
 */
package com.pelralin.model;

import java.util.ArrayList;
import java.util.List;

public class GoujianSendObje {
    private List<String> goujianList = new ArrayList<String>();

    public List<String> getGoujianList() {
        return goujianList;
    }

    public void setGoujianList(List<String> goujianList) {
        this.goujianList = goujianList;
    }
}
