/*
 * Plain mutable holder for a provider's name parts; no full name is built here, so either part may
 * be null when read.
 */
package com.velrerix.wfm.common.entity;

/**
 * One provider of the providers list: first and last name, null until set.
 */
public class ProvidersItem {

    private String firstName;
    private String lastName;

    public String getFirstName() {
        return firstName;
    }

    public void setFirstName(String firstName) {
        this.firstName = firstName;
    }

    public String getLastName() {
        return lastName;
    }

    public void setLastName(String lastName) {
        this.lastName = lastName;
    }
}
