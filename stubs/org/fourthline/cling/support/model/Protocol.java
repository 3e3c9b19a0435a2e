/*
 * Stand-in for Cling's org.fourthline.cling.support.model.Protocol (Cling can't be had here): the
 * transport protocol of a media resource.
 */
package org.fourthline.cling.support.model;

public enum Protocol {
	HTTP_GET
}
