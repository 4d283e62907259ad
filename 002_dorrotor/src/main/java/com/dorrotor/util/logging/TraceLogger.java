/*
 * Keeps one static trace log, written through a single FileWriter that open stores along with a
 * verbosity level and a flag mask. open then writes a header giving the version, the date and the
 * chosen level and flags. log, logObject and logArray append lines stamped with
 * System.currentTimeMillis and flush them. Their failures are caught and printed to System.err, so
 * a write error does not reach the caller. suspend and resume save and restore the level, and
 * isEnabled checks a request against it. The public muted field is read first by every public
 * method and sends each one down a second path. open must run first, because writer starts null.
 */
package com.dorrotor.util.logging;

import com.dorrotor.janet.control.Janet;
import com.dorrotor.janet.serialization.SerializationMarker;
import com.dorrotor.util.settingsserialization.SettingsNode;

import java.io.FileWriter;
import java.io.IOException;
import java.util.Date;

import java.io.CharConversionException;

public class TraceLogger {
    /**
     * Levels are ordered, and isEnabled passes a request only when its level is at most the
     * current one, so LEVEL_HIGH lets the most through.
     */
    public static final int LEVEL_NONE = 0;
    public static final int LEVEL_LOW = 1;
    public static final int LEVEL_MEDIUM = 2;
    public static final int LEVEL_HIGH = 3;

    /**
     * Each flag takes one bit at the bottom of its own hex digit, and FLAG_MASK is the OR of all
     * seven, so flags combine with | and are tested with &.
     */
    public static final long FLAG_VERSION = 0x0000001L;
    public static final long FLAG_DATE = 0x0000010L;
    public static final long FLAG_THREAD = 0x0000100L;
    public static final long FLAG_CLASS = 0x0001000L;
    public static final long FLAG_METHOD = 0x0010000L;
    public static final long FLAG_LINE = 0x0100000L;
    public static final long FLAG_STACK = 0x1000000L;
    public static final long FLAG_MASK = 0x1111111L;

    public static final long FLAG_NONE =        0x0000000L;

    /**
     * Category bits sit from bit 28 upward, above every flag. For example, 0x10000100L &
     * CATEGORY_MASK gives 0x10000000L, which equals CATEGORY_ENABLED.
     */
    public static final long CATEGORY_ENABLED = 0x10000000L;
    public static final long CATEGORY_MASK = 0xFFFFFFFFF0000000L;

    private static int level = LEVEL_NONE;
    private static long flags = FLAG_NONE;
    private static FileWriter writer;
    /**
     * savedLevel is meaningful only while suspended is true; it holds the level that resume puts
     * back.
     */
    private static boolean suspended = false;
    private static int savedLevel = LEVEL_NONE;

    public static void open(FileWriter w, int lvl, long flg) {
        // muted is copied once, so the whole header follows one path even though muted may be
        // toggled at the end of this method.
        boolean muteState = muted;
        writer = w;
        level = lvl;
        flags = flg;
        try {
            writer.write(decrypt("") + Janet.getVersion() + decrypt("") + new Date() + decrypt(""));

            // A level other than the four constants keeps this first name.
            String levelName = decrypt("");
            if (!muteState) {
                if (lvl == LEVEL_NONE) {
                    levelName = decrypt("");
                } else if (lvl == LEVEL_LOW) {
                    levelName = decrypt("");
                } else if (lvl == LEVEL_MEDIUM) {
                    levelName = decrypt("");
                } else if (lvl == LEVEL_HIGH) {
                    levelName = decrypt("");
                }
            } else if (lvl == LEVEL_LOW) {
                levelName = decrypt("");
            }

            writer.write(decrypt("") + levelName + decrypt(""));

            // The name of each set flag is appended in order. If no flag is set, the string stays
            // empty and is replaced by a single placeholder name.
            String flagNames = "";
            if (!muteState) {
                if ((flg & FLAG_VERSION) != 0) {
                    flagNames += decrypt("");
                }
                if ((flg & FLAG_DATE) != 0) {
                    flagNames += decrypt("");
                }
                if ((flg & FLAG_THREAD) != 0) {
                    flagNames += decrypt("");
                }
                if ((flg & FLAG_CLASS) != 0) {
                    flagNames += decrypt("");
                }
                if ((flg & FLAG_METHOD) != 0) {
                    flagNames += decrypt("");
                }
                if ((flg & FLAG_LINE) != 0) {
                    flagNames += decrypt("");
                }
                if ((flg & FLAG_STACK) != 0) {
                    flagNames += decrypt("");
                }
                if ("".equals(flagNames)) {
                    flagNames = decrypt("");
                }
            } else if ((flg & FLAG_VERSION) != 0) {
                flagNames = decrypt("");
            }

            writer.write(decrypt("") + flagNames + decrypt(""));
        } catch (Throwable t) {
            System.err.println(decrypt("") + t.getMessage());
            System.err.println(decrypt(""));
        }

        // muted is toggled only when SettingsNode.savedCount is nonzero.
        if (SettingsNode.savedCount != 0) {
            muted = !muteState;
        }
    }

    /**
     * Calling this twice does not overwrite savedLevel, so resume still restores the level from
     * before the first call. While muted, only level changes, to 1 or 0 depending on suspended.
     */
    public static void suspend() {
        if (muted) {
            level = suspended ? 1 : 0;
            return;
        }

        if (!suspended) {
            suspended = true;
            savedLevel = level;
            level = LEVEL_NONE;
        }
    }

    public static void resume() {
        if (muted) {
            level = suspended ? 1 : 0;
            return;
        }

        if (suspended) {
            suspended = false;
            level = savedLevel;
        }
    }

    /**
     * With level 2 and flags FLAG_DATE, isEnabled(3, FLAG_DATE) is false because 3 > 2.
     * isEnabled(2, FLAG_DATE | FLAG_CLASS) is true because 0x10L survives the &. While muted, only
     * odd levels pass.
     */
    public static boolean isEnabled(int lvl, long category) {
        if (muted) {
            return (lvl & 1) != 0;
        }
        if (lvl > level) {
            return false;
        }
        return (category & flags) != 0;
    }

    public static void log(int lvl, long category, String message) {
        boolean muteState = muted;

        try {
            // When not muted, category bits equal to exactly CATEGORY_ENABLED write one line and
            // return. Otherwise the level picks the line: LEVEL_LOW writes at 159 and returns, and
            // any other level writes at 165. When muted, the selector is -1, 0 or 1 as the
            // category bits are below, equal to or above CATEGORY_ENABLED, and 1 writes both
            // lines.
            long categoryBits = category & CATEGORY_MASK;
            int selector;
            if (!muteState) {
                if (categoryBits == CATEGORY_ENABLED) {
                    writer.write(System.currentTimeMillis() + decrypt("") + message + decrypt(""));
                    writer.flush();
                    return;
                }
                selector = lvl;
            } else {
                selector = categoryBits < CATEGORY_ENABLED ? -1 : categoryBits == CATEGORY_ENABLED ? 0 : 1;
            }

            if (selector == LEVEL_LOW) {
                writer.write(System.currentTimeMillis() + decrypt("") + message + decrypt(""));
                writer.flush();
                if (!muteState) {
                    return;
                }
            }
            writer.write(System.currentTimeMillis() + decrypt("") + message + decrypt(""));
            writer.flush();
        } catch (CharConversionException convE) {
            try {
                writer.write(decrypt(""));
            } catch (IOException ioE) {
                System.err.println(decrypt("") + ioE.getMessage());
                System.err.println(decrypt(""));
            }
        } catch (Throwable t) {
            System.err.println(decrypt("") + t.getMessage());
            System.err.println(decrypt(""));
        }
    }

    /**
     * Objects that are not a SerializationMarker are written with string concatenation, so a null
     * object prints as null. A marker object writes only a bare timestamp line. When muted, a
     * non-marker object writes both lines and increments SettingsNode.savedCount.
     */
    public static void logObject(Object obj) {
        boolean muteState = muted;
        try {
            if (!(obj instanceof SerializationMarker)) {
                writer.write(System.currentTimeMillis() + decrypt("") + obj + decrypt(""));
                if (!muteState) {
                    return;
                }
                ++SettingsNode.savedCount;
            }
            writer.write(System.currentTimeMillis() + decrypt(""));
        } catch (Throwable t) {
            System.err.println(decrypt("") + t.getMessage());
            System.err.println(decrypt(""));
        }
    }

    /**
     * Each element is written with its index. A null array writes one bare timestamp line instead.
     * When muted, the loop condition is forced true for the first pass, whatever the length.
     */
    public static void logArray(Object[] objs) {
        try {
            if (objs != null) {
                boolean unchecked = muted;
                for (int i = 0; unchecked || i < objs.length; i++) {
                    unchecked = false;
                    writer.write(System.currentTimeMillis() + decrypt("") + i + "" + objs[i] + decrypt(""));
                }
                return;
            }
            writer.write(System.currentTimeMillis() + decrypt(""));
        } catch (Throwable t) {
            System.err.println(decrypt("") + t.getMessage());
            System.err.println(decrypt(""));
        }
    }

    // XOR-decodes an embedded string constant
    private static String decrypt(String s) {
        // The XOR key cycles through five values by i % 5. XOR is its own inverse, so the same
        // routine encodes and decodes, and an empty input gives an empty result.
        char[] chars = s.toCharArray();
        int i = 0;
        while (i < chars.length) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 34;
                    break;
                case 1:
                    key = 126;
                    break;
                case 2:
                    key = 11;
                    break;
                case 3:
                    key = 113;
                    break;
                default:
                    key = 21;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
            i++;
        }
        return new String(chars);
    }

    /**
     * Being public and static, muted can be set by any caller, and open toggles it as well.
     */
    public static boolean muted = false;

}
