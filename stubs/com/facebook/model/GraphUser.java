/*
 * Stand-in for the Facebook SDK's GraphUser: the signed-in user as a Graph API answer.
 */
package com.facebook.model;

public interface GraphUser extends GraphObject {
}
