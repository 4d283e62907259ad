package com.dorrotor.janet.channels;

/**
 * The fixed byte fields of the TCP frame header.
 */
public class ChannelConstants {
    /** Reply preamble. */
    public static final byte[] HEADER_A = {0x2E, 0x4E, 0x45, 0x54, 1, 0, 2, 0, 0, 0};
    /** Request preamble. */
    public static final byte[] HEADER_B = {0x2E, 0x4E, 0x45, 0x54, 1, 0, 0, 0, 0, 0};
    /** Content type header. */
    public static final byte[] HEADER_C = {6, 0, 1, 1};
    /** Request URI header. */
    public static final byte[] HEADER_D = {4, 0, 1, 1};
    /** Custom header. */
    public static final byte[] HEADER_E = {1, 0, 1};
    /** End of headers. */
    public static final byte[] HEADER_F = {0, 0};
}
