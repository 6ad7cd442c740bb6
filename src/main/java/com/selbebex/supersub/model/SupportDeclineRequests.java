/*
 * Declares a class holding a single private string field.
 */
package com.selbebex.supersub.model;

public class SupportDeclineRequests {

	private String name;
	
}
