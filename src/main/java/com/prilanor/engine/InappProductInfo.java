/*
 * Holds a product identifier string in a single public field.
 */
package com.prilanor.engine;

public class InappProductInfo {
	public String productId;
}
