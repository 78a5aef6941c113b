/*
 * Keeps a cache of sign-on passwords keyed by host system and user, stores it masked in a file in
 * the user's home directory, and uses it to sign a debug connection on. A single instance, built
 * on first use, loads the file when it is constructed; remember() adds or updates an entry and
 * rewrites the whole file. prepareSignon and signon look an entry up by upper-cased system and
 * user, then validate it against the host, prompt with SignonDialog, or send the encrypted
 * password over the CommLink.
 */
package com.ibm.iseries.debug.util;

import com.ibm.as400.access.AS400;
import com.ibm.as400.access.AS400SecurityException;
import com.ibm.as400.access.ExtendedIllegalArgumentException;
import com.ibm.iseries.debug.dialog.SignonDialog;

import java.io.File;
import java.io.IOException;
import java.net.InetAddress;
import java.security.SecureRandom;
import java.util.Date;
import java.util.HashMap;
import java.util.Random;

public class PasswordSecurity {
    private static final int DEFAULT_DAYS = 5;
    /**
     * Values of passwordType for getPassword; any value other than DES or SHA_1, not just SHA_512,
     * takes the default branch there.
     */
    public static final int DES = 0;

    /**
     * 86,400,000 ms fits in an int, but callers widen it to long before multiplying by days: 30
     * days is 2,592,000,000, which would overflow int.
     */
    private static final int ONE_DAY = 24 * 60 * 60 * 1000;
    private static final String PW_CACHE = ".idbgcache";

    private static PasswordSecurity s_instance = null;
    public static final int SHA_1 = 1;
    public static final int SHA_512 = 2;

    /**
     * Results of _validate and prepareSignon; _validate yields only VALID, INVALID or COMM_ERROR.
     */
    static final int SIGNON_CANCELED = 2;
    static final int SIGNON_COMM_ERROR = 3;
    private static final int SIGNON_INVALID = 1;
    private static final int SIGNON_VALID = 0;
    private static final double VERSION = 7.50003;

    /**
     * Inverse of charArrayToByteArray: each big-endian byte pair becomes one char, so {0x00, 0x41}
     * gives 'A'. The lengths genMask passes, 18 and 14, are even.
     */
    private static char[] _byteArrayToCharArray(byte[] b) {
        if (b == null)
            return null;

        char[] c = new char[b.length / 2];
        int j = 0;
        for (int i = 0; i < b.length; j++)
            c[j] = (char) (((b[i++] & 0xff) << 8) + (b[i++] & 0xff));

        return c;
    }

    // Converts a name to EBCDIC, blank padded to 10 bytes; returns null for longer names or
    // unsupported characters.
    private static byte[] _stringToByteArray(String s) {
        char[] c = s.toCharArray();
        if (c.length > 10)
            return null;
        byte[] b = { 0x40, 0x40, 0x40, 0x40, 0x40, 0x40, 0x40, 0x40, 0x40, 0x40 };
        // Only upper-case letters, digits and @ # $ _ are mapped; lower-case input returns null,
        // so getPassword upper-cases the user and, for DES, the password first.
        for (int i = 0; i < c.length; i++)
            switch (c[i]) {
                case '@':
                    b[i] = 0x7C;
                    break;

                case 'A':
                    b[i] = (byte) 0xC1;
                    break;

                case 'B':
                    b[i] = (byte) 0xC2;
                    break;

                case 'C':
                    b[i] = (byte) 0xC3;
                    break;

                case 'D':
                    b[i] = (byte) 0xC4;
                    break;

                case 'E':
                    b[i] = (byte) 0xC5;
                    break;

                case 'F':
                    b[i] = (byte) 0xC6;
                    break;

                case 'G':
                    b[i] = (byte) 0xC7;
                    break;

                case 'H':
                    b[i] = (byte) 0xC8;
                    break;

                case 'I':
                    b[i] = (byte) 0xC9;
                    break;

                case 'J':
                    b[i] = (byte) 0xD1;
                    break;

                case 'K':
                    b[i] = (byte) 0xD2;
                    break;

                case 'L':
                    b[i] = (byte) 0xD3;
                    break;

                case 'M':
                    b[i] = (byte) 0xD4;
                    break;

                case 'N':
                    b[i] = (byte) 0xD5;
                    break;

                case 'O':
                    b[i] = (byte) 0xD6;
                    break;

                case 'P':
                    b[i] = (byte) 0xD7;
                    break;

                case 'Q':
                    b[i] = (byte) 0xD8;
                    break;

                case 'R':
                    b[i] = (byte) 0xD9;
                    break;

                case 'S':
                    b[i] = (byte) 0xE2;
                    break;

                case 'T':
                    b[i] = (byte) 0xE3;
                    break;

                case 'U':
                    b[i] = (byte) 0xE4;
                    break;

                case 'V':
                    b[i] = (byte) 0xE5;
                    break;

                case 'W':
                    b[i] = (byte) 0xE6;
                    break;

                case 'X':
                    b[i] = (byte) 0xE7;
                    break;

                case 'Y':
                    b[i] = (byte) 0xE8;
                    break;

                case 'Z':
                    b[i] = (byte) 0xE9;
                    break;

                case '#':
                    b[i] = 0x7B;
                    break;

                case '$':
                    b[i] = 0x5B;
                    break;

                case '_':
                    b[i] = 0x6D;
                    break;

                case '0':
                    b[i] = (byte) 0xF0;
                    break;

                case '1':
                    b[i] = (byte) 0xF1;
                    break;

                case '2':
                    b[i] = (byte) 0xF2;
                    break;

                case '3':
                    b[i] = (byte) 0xF3;
                    break;

                case '4':
                    b[i] = (byte) 0xF4;
                    break;

                case '5':
                    b[i] = (byte) 0xF5;
                    break;

                case '6':
                    b[i] = (byte) 0xF6;
                    break;

                case '7':
                    b[i] = (byte) 0xF7;
                    break;

                case '8':
                    b[i] = (byte) 0xF8;
                    break;

                case '9':
                    b[i] = (byte) 0xF9;
                    break;

                default:
                    return null;
            }
        return b;
    }

    /**
     * Authorization and argument exceptions count as invalid credentials; any I/O or other failure
     * counts as a communication error. Services are disconnected whatever the outcome.
     */
    private static int _validate(String system, String user, String pw) {
        AS400 sys = new AS400(system, user, pw);
        int valid = SIGNON_VALID;
        try {
            if (sys.validateSignon())
                valid = SIGNON_VALID;
            else
                valid = SIGNON_INVALID;
        } catch (AS400SecurityException e) {
            valid = SIGNON_INVALID;
        } catch (ExtendedIllegalArgumentException e) {
            valid = SIGNON_INVALID;
        } catch (IOException e) {
            valid = SIGNON_COMM_ERROR;
        } catch (Throwable t) {
            valid = SIGNON_COMM_ERROR;
        }
        sys.disconnectAllServices();
        return valid;
    }

    /**
     * Splits each char into its high and low byte, so 'A' (0x0041) gives {0x00, 0x41} and the
     * output is twice the input length.
     */
    public static byte[] charArrayToByteArray(char[] c) {
        if (c == null)
            return null;
        byte[] b = new byte[c.length * 2];
        int j = 0;
        for (int i = 0; i < c.length; i++) {
            b[j++] = (byte) (c[i] >> 8);
            b[j++] = (byte) c[i];
        }

        return b;
    }

    public static byte[] getPassword(int passwordType, String user, String password, byte clientSeed[],
            byte serverSeed[]) {
        // The user must fit the 10-byte form above, or null is returned before the password is
        // looked at.
        byte b[] = _stringToByteArray(Util.upper(user));
        if (b == null)
            return null;
        byte result[];
        switch (passwordType) {
            // DES needs the password upper-cased and within the same 10-character alphabet, or the
            // result is null.
            case DES:
                byte[] pwBytes = _stringToByteArray(password.toUpperCase());
                if (pwBytes == null)
                    result = null;
                else
                    result = PassEncrypt0Util.encryptPassword(b, pwBytes, clientSeed, serverSeed);
                break;
            case SHA_1:
                // SHA_1 gets the password chars unchanged with the 10-byte user, while the default
                // branch gets the upper-cased user as a String.
                result = PassEncrypt2Util.encryptPassword(password.toCharArray(), clientSeed, serverSeed, b);
                break;
            default:
                result = PassEncrypt4Util.encryptPassword(Util.upper(user),
                    password.toCharArray(), clientSeed, serverSeed);
                break;
        }
        return result;
    }

    /**
     * The null check is repeated inside the lock so that two threads making the first call build
     * only one instance, which also reads the cache file.
     */
    public static PasswordSecurity instance() {
        if (s_instance == null) {
            synchronized (PasswordSecurity.class) {
                if (s_instance == null)
                    s_instance = new PasswordSecurity();
            }
        }
        return s_instance;
    }

    private File m_file;

    private int m_rememberDays;
    private boolean m_rememberPassword;
    /**
     * System name maps to user name, which maps to record; _put upper-cases both keys before
     * storing, and _load reads back the keys it wrote.
     */
    private HashMap<String, HashMap<String, PasswordRec>> m_systems;
    /**
     * The local host name and OS user are mixed into every record's adder, so a cache file read
     * under another host or account decodes to different text.
     */
    private String m_thisSystem;

    private String m_thisUser;

    /**
     * The defaults are set before _load, so they remain when the file is missing or unreadable. If
     * the host lookup throws, both names become empty and genMask then skips mixing them in.
     */
    private PasswordSecurity() {
        m_rememberDays = DEFAULT_DAYS;
        m_rememberPassword = true;
        m_file = new File(System.getProperty("user.home"), PW_CACHE);
        m_systems = new HashMap<>();
        try {
            m_thisSystem = InetAddress.getLocalHost().getHostName();
            m_thisUser = System.getProperty("user.name");
        } catch (Throwable t) {
            t.printStackTrace();
            m_thisSystem = "";
            m_thisUser = "";
        }
        _load();
    }

    // Closes a cache file left open by a failed read or write.
    private static void _close(DebugFile file) {
        try {
            if (file != null)
                file.close();
        } catch (IOException e) {
        }
    }

    /**
     * An empty system or user returns null without a lookup. The exact upper-cased name is tried
     * first, then the name Util.getSystemShortName derives from it.
     */
    private PasswordRec _get(String system, String user) {
        PasswordRec pwrec = null;
        if (system.length() > 0 && user.length() > 0) {
            system = Util.upper(system);
            user = Util.upper(user);
            HashMap<String, PasswordRec> users = m_systems.get(system);
            if (users == null) {
                String shortSystem = Util.getSystemShortName(system);
                users = m_systems.get(shortSystem);
            }
            if (users != null)
                pwrec = users.get(user);
        }
        return pwrec;
    }

    /**
     * The file holds a system count, the remember flag and days, then for each system its name and
     * user count, and for each user the name, password bytes, mask bytes and expiration millis.
     * Loaded records always get remember set to true. On a failure partway through, the entries
     * read so far stay in the map.
     */
    private boolean _load() {
        boolean loaded = false;
        DebugFile in = null;
        m_systems.clear();
        try {
            if (m_file.exists() && m_file.canRead()) {
                in = new DebugFile(m_file);
                long now = (new Date()).getTime();
                int systemCount = in.readInt();
                m_rememberPassword = in.readBoolean();
                m_rememberDays = in.readInt();
                for (int i = 0; i < systemCount; i++) {
                    String system = in.readString();
                    HashMap<String, PasswordRec> users = new HashMap<>();
                    // A system is kept even when all its users have expired, so _save writes it
                    // back with a user count of 0.
                    m_systems.put(system, users);
                    int userCount = in.readInt();
                    for (int j = 0; j < userCount; j++) {
                        String user = in.readString();
                        byte b[] = in.readBytes();
                        byte m[] = in.readBytes();
                        long e = in.readLong();
                        // expired entries are dropped
                        if (now < e)
                            users.put(user, new PasswordRec(user, b, m, e));
                    }
                }
                in.close();
                loaded = true;
            }
        } catch (Throwable t) {
            t.printStackTrace();
            _close(in);
        }
        return loaded;
    }

    /**
     * An existing record is updated in place, keeping its mask; otherwise a new record gets a
     * fresh random mask. Each call rewrites the file, and a failed save is only printed, leaving
     * the entry in memory.
     */
    private void _put(String system, String user, String pw, boolean remember, int days) {
        system = Util.upper(system);
        user = Util.upper(user);
        HashMap<String, PasswordRec> users = m_systems.get(system);
        if (users == null) {
            users = new HashMap<>();
            m_systems.put(system, users);
        }
        PasswordRec pwrec = users.get(user);
        if (pwrec == null)
            users.put(user, new PasswordRec(user, pw, remember, days));
        else
            pwrec.update(pw, remember, days);
        _save();
    }

    private boolean _save() {
        boolean saved = false;
        DebugFile out = null;
        try {
            // The whole map is written on every save, including systems with no remembered users.
            out = new DebugFile(m_file, VERSION);
            // Only the owner may read the cache: the masked passwords can be recovered from it.
            m_file.setReadable(false, false);
            m_file.setReadable(true, true);
            int systemCount = m_systems.size();
            out.writeInt(systemCount);
            out.writeBoolean(m_rememberPassword);
            out.writeInt(m_rememberDays);
            if (systemCount > 0) {
                for (String key : m_systems.keySet()) {
                    HashMap<String, PasswordRec> users = m_systems.get(key);
                    out.writeString(key);
                    // The user count written must equal the number of records that follow, so
                    // remembered records are counted in a first pass; records not remembered stay
                    // in memory only.
                    int rememberedCount = 0;
                    for (PasswordRec prec : users.values()) {
                        if (prec.m_remember)
                            rememberedCount++;
                    }
                    out.writeInt(rememberedCount);
                    if (rememberedCount > 0) {
                        for (PasswordRec prec : users.values()) {
                            if (prec.m_remember) {
                                out.writeString(prec.m_user);
                                byte b[] = charArrayToByteArray(prec.m_pw);
                                byte m[] = charArrayToByteArray(prec.m_mask);
                                out.writeBytes(b);
                                out.writeBytes(m);
                                out.writeLong(prec.m_expiration);
                            }
                        }
                    }
                }
            }
            out.close();
            saved = true;
        } catch (Throwable t) {
            t.printStackTrace();
            _close(out);
        }
        return saved;
    }

    /**
     * Returns null when nothing is cached. System and user go to AS400 as given, not upper-cased.
     */
    public AS400 prepareAS400(String system, String user) {
        PasswordRec pwrec = _get(system, user);
        AS400 as400 = null;
        if (pwrec != null)
            as400 = new AS400(system, user, pwrec.decode());
        return as400;
    }

    /**
     * A cached password is checked with the host first: valid or communication error returns at
     * once, and only an invalid one falls through to the dialog.
     */
    public int prepareSignon(DebugWindow dbgWindow, CommLink commLink) {
        String system = commLink.getSystem();
        String user = commLink.getUser();
        String pw = "";
        PasswordRec pwrec = _get(system, user);
        if (pwrec != null) {
            int valid = _validate(system, user, pwrec.decode());
            // Cancellation is checked after the host call returns, so a cancel made during
            // validation wins over its result.
            if (commLink.isCanceled())
                return SIGNON_CANCELED;
            switch (valid) {
                case SIGNON_VALID:
                    return SIGNON_VALID;

                case SIGNON_COMM_ERROR:
                    return SIGNON_COMM_ERROR;
            }
        }
        // With no system on the link, the last system saved in the user config prefills the
        // dialog, along with its cached password for the same user.
        if (system.length() == 0) {
            system = dbgWindow.getUserConfig().getString("system", "");
            if (system.length() > 0) {
                PasswordRec lastPwrec = _get(system, user);
                if (lastPwrec != null)
                    pw = lastPwrec.decode();
            }
        }
        SignonDialog signonDialog = new SignonDialog(dbgWindow.getJFrame(),
            MRI.get("DBG_SIGNON_DIALOG_TITLE"), Help.SIGNON_DIALOG, system, user, pw);
        signonDialog.display(dbgWindow);
        if (signonDialog.wasCanceled()) {
            return SIGNON_CANCELED;
        } else {
            // The names chosen in the dialog are copied to the link and the config, and the method
            // returns VALID without validating them itself.
            commLink.setSystem(signonDialog.getSystem());
            commLink.setUser(signonDialog.getUser());
            dbgWindow.getUserConfig().setString("system", signonDialog.getSystem());
            return SIGNON_VALID;
        }
    }

    public void remember(String system, String user, String pw, boolean remember, int days) {
        m_rememberPassword = remember;
        m_rememberDays = days;
        _put(system, user, pw, m_rememberPassword, m_rememberDays);
    }

    public boolean rememberPassword() {
        return m_rememberPassword;
    }

    public int rememberPasswordDays() {
        return m_rememberDays;
    }

    public boolean signon(DebugWindow mainWindow, CommLink link) throws IOException {
        PasswordRec pwrec = _get(link.getSystem(), link.getUser());
        if (pwrec == null) {
            SignonDialog signonDialog = new SignonDialog(mainWindow.getJFrame(),
                MRI.get("DBG_SIGNON_DIALOG_TITLE"), Help.SIGNON_DIALOG, link.getSystem(),
                link.getUser(), "");
            signonDialog.display(mainWindow);
            if (signonDialog.wasCanceled())
                return false;
            // The lookup is repeated with the names the dialog returned, since the user may have
            // changed them.
            pwrec = _get(signonDialog.getSystem(), signonDialog.getUser());
            link.setSystem(signonDialog.getSystem());
            link.setUser(signonDialog.getUser());
        }
        // The record's user is the upper-cased name stored by _put; the password type and both
        // seeds come from the link.
        byte b[] = getPassword(link.getPasswordType(), pwrec.m_user, pwrec
            .decode(), link.getClientSeed(), link.getServerSeed());
        // Length prefix: size of the user string, plus 4 for the int password type, plus the size
        // of the encrypted bytes, written in that same order below.
        link.writeInt(link.writeSize(pwrec.m_user) + 4 + link.writeSize(b));
        link.writeString(pwrec.m_user);
        link.writeInt(link.getPasswordType());
        link.writeBytes(b);
        link.flush();
        // The host answers with an int, and 0 means the sign-on succeeded.
        int result = link.readInt();
        return result == 0;
    }

    /**
     * A non-static inner class, so genMask can read the outer m_thisUser and m_thisSystem. m_pw
     * holds encoded chars. A new record gets a 7-char mask and a 9-char adder, matching the i % 7
     * and i % 9 indexing.
     */
    private class PasswordRec {

        char m_adder[];
        long m_expiration;
        char m_mask[];
        char m_pw[];
        boolean m_remember;
        String m_user;

        /**
         * The stored mask bytes act as the seed, so the same adder is rebuilt only under the same
         * host and user. The stored password is already encoded and is not encoded again.
         */
        PasswordRec(String user, byte pw[], byte mask[], long expiry) {
            m_user = user;
            m_remember = true;
            m_expiration = expiry;
            m_pw = PasswordSecurity._byteArrayToCharArray(pw);
            genMask(mask);
        }

        /**
         * genMask must run before encode, because encode reads m_adder and m_mask.
         */
        PasswordRec(String user, String pw, boolean remember, int days) {
            m_user = user;
            m_remember = remember;
            m_expiration = (new Date()).getTime() + (long) PasswordSecurity.ONE_DAY * days;
            genMask(null);
            encode(pw);
        }

        /**
         * Reverses encode in the opposite order: XOR with the mask, then subtract the adder. With
         * an adder of 0x10 and a mask of 0x03, 0x72 becomes 0x71 and then 0x61 ('a').
         */
        String decode() {
            char c[] = new char[m_pw.length];
            for (int i = 0; i < m_pw.length; i++)
                c[i] = (char) (m_mask[i % 7] ^ m_pw[i]);

            for (int i = 0; i < m_pw.length; i++)
                c[i] -= m_adder[i % 9];

            return new String(c);
        }

        /**
         * Adds adder[i % 9] and then XORs with mask[i % 7]. Char arithmetic wraps modulo 65536 in
         * both directions, so decode still round-trips: 'a' 0x61 + 0x10 = 0x71, then ^ 0x03 =
         * 0x72.
         */
        void encode(String pw) {
            char chars[] = new char[pw.length()];
            pw.getChars(0, pw.length(), chars, 0);
            m_pw = new char[chars.length];
            for (int i = 0; i < chars.length; i++)
                m_pw[i] = (char) (chars[i] + m_adder[i % 9]);

            for (int i = 0; i < chars.length; i++)
                m_pw[i] = (char) (m_pw[i] ^ m_mask[i % 7]);

        }

        // Builds the mask from the seed (random if none) and the adder from the seed, local user and host
        // (each left out when empty).
        void genMask(byte seed[]) {
            // The first 14 adder bytes are the seed reversed, and the rest repeat from the start:
            // with a 14-byte seed, adder[i] = seed[13 - i] and adder[14..17] = adder[0..3].
            byte adder[] = new byte[18];
            if (seed == null) {
                seed = new byte[14];
                Random rand = new SecureRandom();
                rand.nextBytes(seed);
            }
            for (int i = 0; i < adder.length; i++)
                if (i < seed.length)
                    adder[i] = seed[seed.length - i - 1];
                else
                    adder[i] = adder[i - seed.length];

            // User bytes are added cycling backward from the last byte, so for "ab" the adds are
            // 'b', 'a', 'b', and so on; String.getBytes uses the platform default charset.
            byte bu[] = m_thisUser.getBytes();
            int ict = bu.length - 1;
            for (int i = 0; i < adder.length && bu.length > 0; i++) {
                adder[i] += bu[ict];
                ict--;
                if (ict < 0)
                    ict = bu.length - 1;
            }

            // Host bytes are XORed in cycling forward from the first byte.
            byte bs[] = m_thisSystem.getBytes();
            ict = 0;
            for (int i = 0; i < adder.length && bs.length > 0; i++) {
                adder[i] ^= bs[ict];
                ict++;
                if (ict == bs.length)
                    ict = 0;
            }

            // The 18 adder bytes become 9 chars and the 14 seed bytes become 7 chars, which match
            // the i % 9 and i % 7 indexing in encode and decode.
            m_adder = PasswordSecurity._byteArrayToCharArray(adder);
            m_mask = PasswordSecurity._byteArrayToCharArray(seed);
        }

        /**
         * The old encoded chars are zeroed before being replaced. Mask and adder are kept, while
         * the expiration restarts from now.
         */
        void update(String pw, boolean remember, int days) {
            for (int i = 0; i < m_pw.length; i++)
                m_pw[i] = '\0';

            m_remember = remember;
            m_expiration = (new Date()).getTime() + (long) PasswordSecurity.ONE_DAY * days;
            encode(pw);
        }
    }
}
