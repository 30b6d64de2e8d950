/*
 * Declares an empty interface with no methods, usable as a shared marker supertype.
 */
package com.rn.sdk;

public interface BasePresenter {
}
