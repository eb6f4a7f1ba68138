/*
 * Declares an empty abstract base class with no fields or methods.
 */
package com.android.alog;

 public abstract class AlogAbstractBase
 {
	 
 }
