/*
 * Builds a Digest-style authorization value from a server challenge, a request method, a URI and
 * credentials. buildAuthorization splits the challenge into tokens and pulls out qop, realm,
 * nonce, a session-algorithm marker and opaque. It then calls computeDigest for HA1 and
 * computeSecondDigest for the response hash, and toHex hex-encodes both. The client nonce is 16
 * SecureRandom bytes written as 32 hex characters, and the nonce count is fixed, so each call
 * stands alone and keeps no state between requests. Literal header pieces and the hash algorithm
 * name come from the private decode helper.
 */
package com.dorrotor.janet.channels;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.StringTokenizer;

public class DigestAuth {
    private static final int NONCE_LENGTH = 16;
    private static final int DIGEST_LENGTH = 32;
    private static final byte SEPARATOR = 58;

    // Parses the challenge tokens and assembles the authorization value.
    public static String buildAuthorization(String command, String uri, String response, String username, String password) {
        int flags = ChannelContext.flags;
        String result = null;
        // The entity body is always empty here, so when qop selects body hashing the hash covers
        // an empty body.
        byte[] entityBody = "".getBytes();
        // Fixed nonce count, so every header built here claims to be the first use of the server
        // nonce.
        byte[] nonceCount = "00000001".getBytes();
        byte[] realm = null;
        byte[] nonce = null;
        byte[] cnonce = DigestAuth.generateNonce();
        byte[] qop = null;
        String opaque = null;
        String token = null;
        boolean sessionAlgorithm = false;
        // Delimiters come from a decoded constant. Each recognised token is cut by a fixed-length
        // prefix at the front and one dropped character at the end.
        StringTokenizer tokenizer = new StringTokenizer(response, DigestAuth.decode(""));
        // Each pass reads one token. Once the tokens run out, the branch below computes both
        // digests and returns, and it is the only way out of the method.
        tokens: while (true) {
            byte[] value = null;
            int hasValue;
            if (!tokenizer.hasMoreTokens()) {
                try {
                    // If realm, nonce or qop is still null here, the hashing or the string
                    // building throws. The catch below turns that into a printed stack trace and a
                    // null return.
                    value = DigestAuth.computeDigest(sessionAlgorithm, username.getBytes(), realm, password.getBytes(), nonce, cnonce);
                    if (flags == 0 && flags == 0 && flags == 0 && flags == 0 && flags == 0) {
                        byte[] ha1 = value;
                        // ha1 is passed in hex form, and the method and URI are the raw bytes of
                        // command and uri.
                        byte[] digest = DigestAuth.computeSecondDigest(ha1, nonce, nonceCount, cnonce, qop, command.getBytes(), uri.getBytes(), entityBody);
                        StringBuffer header = new StringBuffer().append(DigestAuth.decode("")).append(username)
                                .append(DigestAuth.decode("")).append(DigestAuth.decode("")).append(new String(realm))
                                .append(DigestAuth.decode("")).append(DigestAuth.decode("")).append(new String(qop))
                                .append(DigestAuth.decode(""));
                        // part is appended once, then reassigned to one of two constants chosen by
                        // sessionAlgorithm and appended again, so both pieces land in the header
                        // in that order.
                        String part = DigestAuth.decode("");
                        if (flags == 0) {
                            header = header.append(part);
                            part = sessionAlgorithm ? DigestAuth.decode("") : DigestAuth.decode("");
                        }
                        result = header.append(part).append(DigestAuth.decode("")).append(DigestAuth.decode("")).append(uri)
                                .append(DigestAuth.decode("")).append(DigestAuth.decode("")).append(new String(nonce))
                                .append(DigestAuth.decode("")).append(DigestAuth.decode("")).append(new String(nonceCount))
                                .append(DigestAuth.decode("")).append(DigestAuth.decode("")).append(new String(cnonce))
                                .append(DigestAuth.decode("")).append(DigestAuth.decode("")).append(new String(digest))
                                .append("").toString();
                        // opaque is added only when the challenge carried one; otherwise the
                        // header ends after the response digest.
                        String withOpaque = opaque;
                        if (flags == 0) {
                            if (withOpaque == null) {
                                return result;
                            }
                            withOpaque = new StringBuffer().append(result).append(DigestAuth.decode("")).append(opaque)
                                    .append("").toString();
                        }
                        result = withOpaque;
                        return result;
                    }
                } catch (Exception exc) {
                    // Any failure, including an unavailable hash algorithm, is printed here.
                    // result is still null at that point, because it is only set after all hashing
                    // succeeds.
                    exc.printStackTrace();
                    return result;
                }
                hasValue = 1;
            } else {
                token = tokenizer.nextToken();
                hasValue = 0;
            }
            while (true) {
                String candidate = null;
                int checkRest;
                if (hasValue != 0) {
                    // A parsed qop value reaches this point after the inner loop breaks. It is
                    // stored, and the token loop resumes, where value is reset to null.
                    qop = value;
                    if (flags == 0) {
                        break;
                    }
                    checkRest = 1;
                } else {
                    candidate = token;
                    checkRest = 0;
                }
                while (true) {
                    boolean startsWith;
                    if (checkRest != 0) {
                        startsWith = token.startsWith(DigestAuth.decode(""));
                    } else {
                        startsWith = candidate.startsWith(DigestAuth.decode(""));
                        if (flags == 0) {
                            if (startsWith) {
                                // Drops a five-character prefix and the last character, then keeps
                                // only the text before the first comma. For example, a
                                // 12-character token gives characters 5 through 10, and if they
                                // read x,y only x is kept as qop.
                                String offered = token.substring(5, token.length() - 1);
                                value = (offered.indexOf(',') < 0 ? offered : offered.substring(0, offered.indexOf(','))).getBytes();
                                hasValue = 1;
                                break;
                            }
                            checkRest = 1;
                            continue;
                        }
                    }
                    if (flags == 0) {
                        if (startsWith) {
                            // Realm and nonce both skip a seven-character prefix and the final
                            // character. A repeated token overwrites the earlier value.
                            realm = token.substring(7, token.length() - 1).getBytes();
                            if (flags == 0) {
                                continue tokens;
                            }
                        }
                        startsWith = token.startsWith(DigestAuth.decode(""));
                    }
                    if (flags == 0) {
                        if (startsWith) {
                            nonce = token.substring(7, token.length() - 1).getBytes();
                            if (flags == 0) {
                                continue tokens;
                            }
                        }
                        startsWith = token.startsWith(DigestAuth.decode(""));
                    }
                    if (flags == 0) {
                        if (startsWith) {
                            // The session flag is set only when the text after an eleven-character
                            // prefix matches a decoded constant, ignoring case. Any other value
                            // leaves the default and moves on to the next token.
                            if (!token.substring(11, token.length() - 1).equalsIgnoreCase(DigestAuth.decode(""))) {
                                continue tokens;
                            }
                            sessionAlgorithm = true;
                            if (flags != 0) {
                                hasValue = 0;
                                break;
                            }
                            if (flags == 0) {
                                continue tokens;
                            }
                        }
                        startsWith = token.startsWith(DigestAuth.decode(""));
                    }
                    // Tokens that match none of the prefixes are ignored.
                    if (!startsWith) {
                        continue tokens;
                    }
                    // This parsing runs outside the try. A token that matches a prefix but is
                    // shorter than that prefix plus one character makes substring throw out of the
                    // method.
                    candidate = token.substring(8, token.length() - 1);
                    if (flags == 0) {
                        opaque = candidate;
                        continue tokens;
                    }
                    checkRest = 0;
                }
            }
        }
    }

    private static byte[] generateNonce() {
        // A new SecureRandom is created on each call.
        SecureRandom random = new SecureRandom();
        byte[] bytes = new byte[16];
        random.nextBytes(bytes);
        return DigestAuth.toHex(bytes);
    }

    // Converts 16 bytes into 32 lowercase hexadecimal characters.
    private static byte[] toHex(byte[] bytes) {
        int flags = ChannelContext.flags;
        byte[] hex = new byte[32];
        int index = 0;
        int check;
        if (flags != 0) {
            check = 0;
        } else {
            check = 1;
        }
        while (true) {
            byte[] source;
            if (check != 0) {
                // Reads exactly the first 16 input bytes. A shorter array throws
                // ArrayIndexOutOfBoundsException, and bytes past index 15 are ignored.
                if (index < 16) {
                    check = 0;
                    continue;
                }
                source = hex;
                if (flags == 0) {
                    return source;
                }
            } else {
                source = bytes;
            }
            // The mask after the shift clears sign-extended bits, so a negative byte still gives a
            // nibble from 0 to 15. For example, (byte) 0xAF is -81, -81 >> 4 is -6, and -6 & 0xf
            // is 10.
            byte nibble = (byte) (source[index] >> 4 & 0xf);
            high: {
                if (flags == 0) {
                    // Nibbles 10 to 15 map to lowercase a to f (10 + 97 - 10 = 97, which is 'a').
                    // Nibbles 0 to 9 map to digits by adding 48.
                    if (nibble > 9) {
                        hex[index * 2] = (byte) (nibble + 97 - 10);
                        break high;
                    }
                    hex[index * 2] = (byte) (nibble + 48);
                }
                if (flags != 0) {
                    hex[index * 2] = (byte) (nibble + 97 - 10);
                }
            }
            byte[] target = bytes;
            int position = index;
            if (flags == 0) {
                // The low nibble fills the odd slot, so byte 0xAF at index i ends up as 'a' at 2i
                // and 'f' at 2i+1.
                nibble = (byte) (target[position] & 0xf);
                if (nibble <= 9) {
                    hex[index * 2 + 1] = (byte) (nibble + 48);
                    if (flags != 0) {
                        target = hex;
                        position = index * 2 + 1;
                        target[position] = (byte) (nibble + 97 - 10);
                    }
                } else {
                    target = hex;
                    position = index * 2 + 1;
                    target[position] = (byte) (nibble + 97 - 10);
                }
            } else {
                target[position] = (byte) (nibble + 97 - 10);
            }
            index++;
            check = 1;
        }
    }

    private static byte[] computeDigest(boolean useDigest, byte[] username, byte[] realm, byte[] password, byte[] nonce, byte[] cnonce) throws NoSuchAlgorithmException {
        // HA1 hashes username, realm and password joined by colons (byte 58).
        MessageDigest digest = MessageDigest.getInstance(DigestAuth.decode(""));
        digest.update(username);
        digest.update((byte) 58);
        digest.update(realm);
        digest.update((byte) 58);
        digest.update(password);
        // digest() also resets the MessageDigest, so the same instance starts a fresh hash for the
        // session step.
        byte[] ha1 = digest.digest();
        if (ChannelContext.flags == 0) {
            // In the session variant, HA1 is hashed again over the binary HA1, a colon, the nonce,
            // a colon and the client nonce.
            if (useDigest) {
                digest.update(ha1);
                digest.update((byte) 58);
                digest.update(nonce);
                digest.update((byte) 58);
                digest.update(cnonce);
                ha1 = digest.digest();
            }
        } else {
            ha1 = digest.digest();
        }

        // The hex form returned here is what buildAuthorization passes on as ha1.
        return DigestAuth.toHex(ha1);
    }

    private static byte[] computeSecondDigest(byte[] ha1, byte[] nonce, byte[] nonceCount, byte[] cnonce, byte[] qop, byte[] method, byte[] uri, byte[] entityBody) throws NoSuchAlgorithmException {
        int flags = ChannelContext.flags;
        MessageDigest digest = MessageDigest.getInstance(DigestAuth.decode(""));
        // HA2 covers method and URI. It also covers the entity body when qop matches a decoded
        // constant, ignoring case.
        digest.update(method);
        digest.update((byte) 58);
        digest.update(uri);
        byte[] first = qop;
        if (flags == 0) {
            if (new String(first).equalsIgnoreCase(DigestAuth.decode(""))) {
                digest.update((byte) 58);
                digest.update(entityBody);
            }
            first = digest.digest();
        }

        byte[] ha2 = DigestAuth.toHex(first);
        // digest() above reset the instance, so this hash starts fresh with the hex HA1 and the
        // nonce.
        digest.update(ha1);
        digest.update((byte) 58);
        digest.update(nonce);
        digest.update((byte) 58);
        byte[] second = qop;
        if (flags == 0) {
            // A non-empty qop adds nonce count, client nonce and qop before HA2. An empty qop
            // gives the shorter form HA1:nonce:HA2.
            if (second.length > 0) {
                digest.update(nonceCount);
                digest.update((byte) 58);
                digest.update(cnonce);
                digest.update((byte) 58);
                digest.update(qop);
                digest.update((byte) 58);
            }
            digest.update(ha2);
            second = digest.digest();
        }

        return DigestAuth.toHex(second);
    }

    // Reverses the XOR masking of embedded strings.
    private static String decode(String text) {
        char[] chars = text.toCharArray();
        int length = chars.length;
        int index = 0;
        int check;
        if (length == 1) {
            check = 0;
        } else {
            check = 1;
        }
        while (true) {
            if (check != 0) {
                if (index >= length) {
                    return new String(chars);
                }
                check = 0;
                continue;
            }
            char[] target = chars;
            int position = index;
            while (true) {
                char current = target[position];
                int key;
                switch (index % 5) {
                    case 0:
                        key = 83;
                        break;
                    case 1:
                        key = 99;
                        break;
                    case 2:
                        key = 63;
                        break;
                    case 3:
                        key = 82;
                        break;
                    default:
                        key = 40;
                        break;
                }
                target[position] = (char) (current ^ key);
                index++;
                if (length != 0) {
                    check = 1;
                    break;
                }
                target = chars;
                position = length;
            }
        }
    }
}
