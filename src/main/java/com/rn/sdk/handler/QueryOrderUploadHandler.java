/*
 * Declares a handler whose only member is a static volatile slot for one shared instance.
 */
package com.rn.sdk.handler;

public class QueryOrderUploadHandler {
	
	private static volatile QueryOrderUploadHandler SINGLETON = null;

}
