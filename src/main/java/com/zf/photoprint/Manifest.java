/*
 * Exposes a single custom permission name as a compile-time string constant, grouped under a
 * nested class.
 */
package com.zf.photoprint;

public final class Manifest
{
	public final static class permission
	{
		public static final java.lang.String MIPUSH_RECEIVE = "com.zf.photoprint.permission.MIPUSH_RECEIVE";
	}
}
