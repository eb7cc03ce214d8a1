/*
 * Contract for screens that MainService updates: refresh receives a status code, then the reply.
 */
package com.pelralin.logic;

public interface IActivity {
    public void init();
    public void refresh(Object ...param);
}
