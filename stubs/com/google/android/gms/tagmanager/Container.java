// Plain stand-in for Play Services' com.google.android.gms.tagmanager.Container:
// an empty container; the project only passes it around.
package com.google.android.gms.tagmanager;

/**
 * Has no getters, unlike Play Services.
 */
public class Container {
}
