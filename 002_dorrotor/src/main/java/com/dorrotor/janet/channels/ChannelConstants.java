package com.dorrotor.janet.channels;

/**
 * The fixed byte fields of the TCP frame header.
 */
public class ChannelConstants {
    /** Reply preamble. */
    public static final byte[] REPLY_PREAMBLE = {0x2E, 0x4E, 0x45, 0x54, 1, 0, 2, 0, 0, 0};
    /** Request preamble. */
    public static final byte[] REQUEST_PREAMBLE = {0x2E, 0x4E, 0x45, 0x54, 1, 0, 0, 0, 0, 0};
    /** Content type header. */
    public static final byte[] CONTENT_TYPE_HEADER = {6, 0, 1, 1};
    /** Request URI header. */
    public static final byte[] REQUEST_URI_HEADER = {4, 0, 1, 1};
    /** Custom header. */
    public static final byte[] CUSTOM_HEADER = {1, 0, 1};
    /** End of headers. */
    public static final byte[] END_OF_HEADERS = {0, 0};
}
