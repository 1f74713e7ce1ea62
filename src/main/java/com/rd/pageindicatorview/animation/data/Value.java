/*
 * An empty marker interface that declares no methods or constants.
 */
package com.rd.pageindicatorview.animation.data;

public interface Value {
}
