/*
 * Holds a user's email, mobile number and id as public strings.
 */
package com.dalterio.module.model;

public class Credentials {

    public String email;

    public String mobile;

    public String id;

}
