package com.tencent.luggage.opensdk;

/**
 * Stand-in for the game runtime SDK's JS API base for pages of type P. One with no body of its own answers the
 * runtime's default (not supported here).
 */
public class JsApiBase<P> {
}
