/*
 * Holder with a single setter; the name starts null.
 */
package com.velrerix.wfm.common.entity;

/**
 * One privilege, identified by its name.
 */
public class Privilege {

    private String name;

    public void setName(String name) {
        this.name = name;
    }
}
