/*
 * Holds one ad callback event: an integer id from AdEventType and a positional argument list.
 * getParam reads an argument by index and expected class, and returns null with a Logger2 log
 * instead of throwing when the argument is null or of another type. getTypeName turns the id into
 * a readable name.
 */
package com.qq.e.tan.adevent;

import com.qq.e.tan.common.Logger2;

public class AdEvent {

    public final int eventId;
    public final Object[] params;

    public AdEvent(int eventId, Object... params) {
        this.eventId = eventId;
        this.params = params;
        
        // 添加事件ID验证
        if (eventId < 100) {
            // Only logs: an id such as 99 is still stored, while 100 and above pass silently.
            Logger2.log("AdEvent", "Invalid EventId: " + eventId, null, 1);
        }
    }

    public <T> T getParam( Class<T> clazz) {
        // Reads the first argument, index 0.
        return getParam( 0, clazz);
    }

    public int getType() {
        return eventId;
    }

    public String getTypeName() {
        switch (eventId) {
            case AdEventType.AD_LOADED:
                return "AD_LOADED";
            case AdEventType.AD_EXPOSED:
                return "AD_EXPOSED";
            case AdEventType.AD_REWARD:
                return "AD_REWARD";
            case AdEventType.AD_REWARD_FAILED:
                return "AD_REWARD_FAILED";
            case AdEventType.AD_CLICKED:
                return "AD_CLICKED";
            case AdEventType.AD_CLOSED:
                return "AD_CLOSED";
            case AdEventType.AD_ERROR:
                return "AD_ERROR";
            case AdEventType.AD_RENDER_FAILED:
                return "AD_RENDER_FAILED";
            case AdEventType.VIDEO_START:
                return "VIDEO_START";
            case AdEventType.VIDEO_STOP:
                return "VIDEO_STOP";
            case AdEventType.VIDEO_COMPLETE:
                return "VIDEO_COMPLETE";
            default:
                // Ids with no case here, such as 101, give UNKNOWN_EVENT(101).
                return "UNKNOWN_EVENT(" + eventId + ")";
        }
    }

    public <T> T getParam( int index, Class<T> clazz) {
        if (clazz == null) {
            return null;
        }
        
        Object[] params = this.params;
        // A missing array or an index past the end returns null without a log; with two params,
        // index 2 gives null.
        if (params == null || params.length <= index) {
            return null;
        }

        Object param = params[index];
        if (param == null) {
            Logger2.log("AdEvent", "ADEvent param is null, type: " + eventId, null, 1);
            return null;
        }

        // Subclasses match: an Integer argument comes back for Number.class but not for
        // String.class; ask for Integer.class, since isInstance is false for int.class.
        if (!clazz.isInstance(param)) {
            Logger2.log("AdEvent", "ADEvent " + eventId + " param type mismatch, expected: " 
                    + clazz.getName() + ", actual: " + param.getClass().getName(), null, 1);
            return null;
        }

        return (T) param;
    }
}
