/*
 * Declares an empty class with no fields or methods.
 */
package com.selbebex.supersub.model;

public class SupportGroupChat{
	
}
