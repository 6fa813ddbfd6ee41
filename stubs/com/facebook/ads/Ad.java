/*
 * Stand-in for Facebook Audience Network's Ad (com.facebook.ads); the served SDK fails bytecode
 * verification under Robolectric.
 */
package com.facebook.ads;

public interface Ad {
}
