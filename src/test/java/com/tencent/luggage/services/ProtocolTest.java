/*
 * Round-trips protocol messages through their byte encoding on the plain JVM. Each test fills a
 * message, serializes it and parses the bytes into a fresh instance. It then compares the fields,
 * including nested messages, repeated scalars and byte buffers. Unset optional fields must decode
 * as null and unfilled repeated fields as empty lists. A BatchResponse without its base response
 * is refused both when writing and when parsing.
 */
package com.tencent.luggage.services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;

import com.tencent.luggage.wxa.codec.UninitializedMessageException;
import com.tencent.luggage.wxa.protobuf.ByteArrayBody;
import com.tencent.luggage.wxa.protocol.BaseRequest;
import com.tencent.luggage.wxa.protocol.BaseResponse;
import com.tencent.luggage.wxa.protocol.BatchItem;
import com.tencent.luggage.wxa.protocol.ContactItem;
import com.tencent.luggage.wxa.protocol.PageItem;
import com.tencent.luggage.wxa.protocol.PageListResponse;
import com.tencent.luggage.wxa.protocol.ProfileInfo;
import com.tencent.luggage.wxa.protocol.BatchResponse;

import org.junit.Test;

/** The protocol messages encode their fields and decode them back. */
public class ProtocolTest {

    /**
     * Builds a profile that has both a repeated nested ContactItem and a byte buffer, so the round
     * trip covers messages nested inside a repeated field; city is left unset so it can be checked
     * as null.
     */
    private static ProfileInfo profile(String nick) {
        ProfileInfo p = new ProfileInfo();
        p.nickName = nick;
        p.gender = 2;
        p.avatarUrl = "https://img.example/a.png";
        p.verifyFlag = 8;
        p.extraBuffer = ByteArrayBody.from("extra");
        ContactItem c = new ContactItem();
        c.userName = "u1";
        p.contacts.add(c);
        return p;
    }

    @Test
    public void batchResponseRoundTrip() throws Exception {
        BatchResponse out = new BatchResponse();
        out.baseResponse = new BaseResponse();
        // A negative error code checks that signed values survive the encoding.
        out.baseResponse.errCode = -5;
        out.baseResponse.errMsg = "busy";
        out.resultCode = 3;
        out.intValues.add(7);
        // -1 in the repeated int list checks negative values inside a list as well.
        out.intValues.add(-1);
        out.profiles.add(profile("Alice"));
        BatchItem item = new BatchItem();
        item.key = "k";
        item.value = "v";
        out.items.add(item);
        out.primaryBuffers.add(ByteArrayBody.from("p"));

        byte[] bytes = out.toByteArray();
        // computeSize must predict exactly the number of bytes that toByteArray writes.
        assertEquals(out.computeSize(), bytes.length);
        // parseFrom's result is cast back to BatchResponse before the fields are read.
        BatchResponse in = (BatchResponse) new BatchResponse().parseFrom(bytes);

        assertEquals(-5, in.baseResponse.errCode);
        assertEquals("busy", in.baseResponse.errMsg);
        assertEquals(3, in.resultCode);
        assertEquals(2, in.intValues.size());
        assertEquals(-1, (int) in.intValues.get(1));
        assertEquals("v", in.items.get(0).value);
        ProfileInfo p = in.profiles.get(0);
        assertEquals("Alice", p.nickName);
        assertEquals(2, p.gender);
        assertEquals(8, p.verifyFlag);
        assertEquals("extra", p.extraBuffer.toStringUtf8());
        assertEquals("u1", p.contacts.get(0).userName);
        assertNull(p.city);
        assertEquals("k", in.items.get(0).key);
        assertEquals("p", in.primaryBuffers.get(0).toStringUtf8());
        // secondaryBuffers was never filled, so it decodes as an empty list rather than null.
        assertEquals(0, in.secondaryBuffers.size());
    }

    @Test
    public void batchResponseRequiresItsBaseResponse() {
        // Both directions throw for an empty message: writing has no baseResponse to encode, and
        // zero bytes cannot supply one when parsing.
        assertThrows(UninitializedMessageException.class, () -> new BatchResponse().toByteArray());
        assertThrows(UninitializedMessageException.class, () -> new BatchResponse().parseFrom(new byte[0]));
    }

    @Test
    public void pageListResponseRoundTrip() throws Exception {
        PageListResponse out = new PageListResponse();
        // This response carries a BaseRequest, not a BaseResponse, as its header message.
        out.baseRequest = new BaseRequest();
        out.baseRequest.deviceId = "dev";
        out.status = 1;
        out.pageCount = 4;
        out.title = "Top games";
        PageItem page = new PageItem();
        page.url = "/p/1";
        out.pages.add(page);

        PageListResponse in = (PageListResponse) new PageListResponse().parseFrom(out.toByteArray());

        assertEquals("dev", in.baseRequest.deviceId);
        assertEquals(1, in.status);
        assertEquals(4, in.pageCount);
        assertEquals("Top games", in.title);
        // url was never set on the response itself, so it decodes as null, while the nested page
        // keeps its own url.
        assertNull(in.url);
        assertEquals("/p/1", in.pages.get(0).url);
    }
}
