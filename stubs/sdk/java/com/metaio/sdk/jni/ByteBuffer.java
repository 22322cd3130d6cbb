// Stand-in for the Metaio AR SDK (com.metaio.sdk.jni): see README.md, "Stand-ins".
package com.metaio.sdk.jni;

/** Bytes handed out by the SDK, e.g. an encoded screenshot. */
public class ByteBuffer {
    private final byte[] buffer;

    public ByteBuffer(byte[] buffer) { this.buffer = buffer; }

    public byte[] getBuffer() { return buffer; }
}
