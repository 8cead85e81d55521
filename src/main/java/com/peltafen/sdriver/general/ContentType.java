/*
 * Four content kinds, tagged with a signed 8-bit data type annotation.
 */
package com.peltafen.sdriver.general;

import android.renderscript.Element;

import unnamed.DataTypeAnnotation;

@DataTypeAnnotation(length = Element.DataType.SIGNED_8)
public enum ContentType {

    NOTICE,
    NEWS,
    HELP,
    SURVEY

}
