/*
 * Declares LocationFragment as an empty class with no members or supertype.
 */
package com.prilano.BigBoss.fragment.common

class LocationFragment
