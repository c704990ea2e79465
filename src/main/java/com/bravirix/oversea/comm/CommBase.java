/*
 * Declares an empty abstract base type with no members or behavior.
 */
package com.bravirix.oversea.comm;

public abstract class CommBase {
}
