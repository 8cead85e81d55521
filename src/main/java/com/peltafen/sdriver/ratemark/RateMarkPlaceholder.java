/*
 * Declares an empty package-private class with no members.
 */
package com.peltafen.sdriver.ratemark;

class RateMarkPlaceholder { }
