/*
 * Abstract base type that declares no members, state or behaviour.
 */
package com.qq.e.tan.info;

public abstract class BaseRecord {
}
