package com.tencent.ilink.network;

import java.nio.charset.StandardCharsets;
import java.util.List;

/**
 * Stand-in for the ilink SDK's list of messages the server pushes to an app.
 */
public final class IlinkBypassMsgList {

    /** A message body; d() gives it as text. */
    public static final class Content {
        private final byte[] bytes;

        public Content(byte[] bytes) {
            this.bytes = bytes;
        }

        public String d() {
            return new String(bytes, StandardCharsets.UTF_8);
        }
    }

    public static final class Item {
        private final Content content;

        public Item(Content content) {
            this.content = content;
        }

        public Content getContent() {
            return content;
        }
    }

    private final List<Item> msgitems;

    public IlinkBypassMsgList(List<Item> msgitems) {
        this.msgitems = msgitems;
    }

    public List<Item> getMsgitems() {
        return msgitems;
    }
}
