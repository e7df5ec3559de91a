/*
 * Declares a member-less annotation with no retention or target set.
 */
package com.torsatec.pen;

public @interface NotProguard {
}
