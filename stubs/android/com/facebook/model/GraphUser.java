/*
 * Stand-in for the Facebook SDK's GraphUser: the user's fields that the app reads.
 */
package com.facebook.model;

public interface GraphUser extends GraphObject {
    String getFirstName();

    String getLastName();

    String getBirthday();
}
