package it.zenviro.comp.pay;

import it.zenviro.comp.BasicTelbetixUIComponent;
import it.zenviro.comp.ComponentType;
import it.zenviro.transformer.smeupobj.TelbetixObject;
import it.zenviro.transformer.table.TelbetixTable;

import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.security.InvalidKeyException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.Arrays;
import java.util.Formatter;
import java.util.Optional;
import java.util.stream.Collectors;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * Payment button component that builds a link from setup attributes and data rows and signs
 * strings with a per-instance random key.
 */
public class Pay extends BasicTelbetixUIComponent {
    private static final long serialVersionUID = 1L;

    private static final String DEFAULT_IMAGE_URL =
            "https://www.paypalobjects.com/webstatic/en_US/btn/btn_buynow_pp_142x27.png";

    private static final String BUTTON_IMAGE = "buttonImage";
    private static final String NAME = "NAME";
    private static final String VALUE = "VALUE";
    public static final String CUSTOM = "custom";
    public static final String STATUS = "status";

    /**
     * Define the Charset for the encoding of the options provided.
     */
    private static final String CHARSET = StandardCharsets.UTF_8.name();

    /**
     * Define the digest algorithm used for the message authentication code.
     */
    private static final String ALGORITHM = "SHA-1";

    /**
     * Define the keyed algorithm used for the message authentication code.
     */
    private static final String MAC_ALGORITHM = "HmacSHA256";

    private TelbetixTable data;
    private boolean probablyPaid;

    private static String byteToHex(final byte[] hash) {
        try (final Formatter formatter = new Formatter()) {
            for (final byte b : hash) {
                // Each byte becomes two lowercase hex digits, so a 32-byte HMAC-SHA256 result
                // gives 64 characters.
                formatter.format("%02x", b);
            }
            return formatter.toString();
        }
    }

    /**
     * Concatenate two byte arrays.
     */
    private static byte[] concat(final byte[] inData1, final byte[] inData2) {
        // The copy is padded with zeros up to the combined length; the second array then
        // overwrites that tail.
        final byte[] result = Arrays.copyOf(inData1, inData1.length + inData2.length);
        System.arraycopy(inData2, 0, result, inData1.length, inData2.length);
        return result;
    }

    private static String queryString(final TelbetixTable t) {
        String s = null;
        // Without both NAME and VALUE columns no query string is built and null is returned.
        if (t.getColumnNames().contains(NAME) && t.getColumnNames().contains(VALUE)) {
            // Each row becomes name=value joined by "&"; only the value is URL-encoded, the name
            // goes in as is. A row with name "item" and value "a b" gives "item=a+b".
            s = t.getRows().stream().map(r -> {
                final StringBuilder sb = new StringBuilder(r.get(NAME).getCodice());
                sb.append("=");
                try {
                    sb.append(URLEncoder.encode(r.get(VALUE).getCodice(), CHARSET));
                } catch (final Exception e) {
                    e.printStackTrace();
                }
                return sb;
            }).collect(Collectors.joining("&"));
            // The charset parameter is appended only when at least one pair was produced, e.g.
            // "item=a+b&charset=UTF-8".
            if (s != null && !s.trim().isEmpty())
                s += "&charset=" + CHARSET;
        }
        return s;
    }

    /**
     * Calculate the SHA-1 digest of the specified input data.
     *
     * @param inData
     * @return the hex encoded digest
     * @throws NoSuchAlgorithmException
     */
    private static String toSHA1(byte[] inData) throws NoSuchAlgorithmException {

        /**
         * Get an instance of the message digest for the desired algorithm.
         */
        final MessageDigest crypt = MessageDigest.getInstance(ALGORITHM);

        /**
         * Reset the digest before using it.
         */
        crypt.reset();

        /**
         * Hash the input data.
         */
        crypt.update(inData);

        /**
         * Return the hex encoded digest.
         */
        return Pay.byteToHex(crypt.digest());
    }

    /**
     * Sixteen random bytes drawn once per instance form the HMAC key, so codes from different
     * instances never match and none survive a new instance.
     */
    private final byte[] seed = new byte[16];

    public Pay() {
        new SecureRandom().nextBytes(seed);
    }

    private Optional<String> from(final String name) {
        // Attributes are read under the PAY setup key; a missing one yields an empty Optional so
        // callers can fall back to a default.
        return Optional.ofNullable(getResolvedAttributeValue(getComponentType().getSetupKey(), name));
    }

    /**
     * Get the URL of the image for the button
     *
     * @return the URL to the image
     */
    public String getButtonImageURL() throws MalformedURLException {
        // A configured image address that is not a valid URL throws MalformedURLException instead
        // of falling back to the default.
        return new URL(from(BUTTON_IMAGE).orElse(DEFAULT_IMAGE_URL)).toExternalForm();
    }

    /**
     * Getter of the ComponentType
     */
    @Override
    public ComponentType getComponentType() {
        return ComponentType.PAY;
    }

    /**
     * Getter of the Custom data
     */
    public Optional<String> getCustom() {
        // Picks a row whose NAME code is "custom"; if several match, any one of them may be
        // returned. Requires data to be set.
        return getData().getRows().stream().filter(r -> CUSTOM.equals(r.get(NAME).getCodice()))
                .map(r -> r.get(VALUE).getCodice()).findAny();
    }

    public TelbetixTable getData() {
        return data;
    }

    private byte[] getSeed() {
        return seed;
    }

    /**
     * Getter of the URL
     *
     * @throws MalformedURLException
     */
    public String getURL() throws MalformedURLException {
        final TelbetixTable t = getData();
        final URL u = new URL(from("protocol").orElse("https"), from("host").orElse("error"), from("file").orElse(""));
        final StringBuilder sb = new StringBuilder(u.toExternalForm());
        final String qs = queryString(t);
        // The "?" is added only for a non-empty query string, so a table without NAME/VALUE
        // columns gives the bare URL.
        if (qs != null && !qs.isEmpty())
            sb.append("?").append(qs);
        return sb.toString();
    }

    /**
     * Getter of the status of the payment
     *
     * @return true if there is a chance that the payment succeeded, false otherwhise
     */
    public boolean isProbablyPaid() {
        return probablyPaid;
    }

    /**
     * Generate the message authentication code for the data provided
     */
    public String mac(final String data) throws NoSuchAlgorithmException {
        return Pay.hmac(getSeed(), data.getBytes(StandardCharsets.UTF_8));
    }

    /**
     * Calculate the keyed message authentication code of the specified input data.
     */
    private static String hmac(final byte[] key, final byte[] inData) throws NoSuchAlgorithmException {
        final Mac m = Mac.getInstance(MAC_ALGORITHM);
        try {
            // The key is the random seed; an invalid key is turned into an unchecked exception
            // because it cannot be recovered from here.
            m.init(new SecretKeySpec(key, MAC_ALGORITHM));
        } catch (final InvalidKeyException e) {
            throw new IllegalStateException(e);
        }
        return Pay.byteToHex(m.doFinal(inData));
    }

    /**
     * Setter of the Data of the payment
     */
    public void setData(final TelbetixTable data) {
        this.data = data;
    }

    /**
     * Setter of the status of the payment
     */
    public void setProbablyPaid(final boolean probablyPaid) {
        this.probablyPaid = probablyPaid;
    }

    @Override
    public String toString() {
        final StringBuilder builder = new StringBuilder();
        builder.append("{");

        builder.append("\"data\":\"");
        builder.append(data);
        builder.append("\",");

        builder.append("\"probablyPaid\":\"");
        builder.append(probablyPaid);
        builder.append("\"}");

        return builder.toString();
    }
}
