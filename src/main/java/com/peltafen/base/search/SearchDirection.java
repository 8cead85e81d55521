package com.peltafen.base.search;

/**
 * Which end of a trip an address search fills. It travels as the SOURCE_SEARCH extra, to the
 * search screen and back with its result.
 */
public enum SearchDirection {
    FROM,
    TO
}
