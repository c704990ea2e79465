package com.tencent.luggage.opensdk;

/**
 * Stand-in for the game runtime SDK's JS API base: an API by name and control index for pages of type P. One with no
 * body of its own answers the runtime's default (not supported here).
 */
public class JsApiBase<P> {
    public String getName() {
        try {
            return (String) getClass().getField("NAME").get(null);
        } catch (ReflectiveOperationException e) {
            return getClass().getSimpleName();
        }
    }
}
