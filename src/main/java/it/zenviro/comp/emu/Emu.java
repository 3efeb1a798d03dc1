/*
 * Builds a request URL and a button image URL for a component of type PAY from setup attributes
 * and from the rows of a NAME/VALUE table. It also signs messages with an HMAC keyed by a
 * per-instance random seed. getURL joins the protocol, host and file attributes with a query
 * string built from the table rows, and getCustom picks the value of the row named custom. The
 * seed is filled once in the constructor, so every mac depends on that instance's seed.
 */
package it.zenviro.comp.emu;

import it.zenviro.comp.BasicTelbetixUIComponent;
import it.zenviro.comp.ComponentType;
import it.zenviro.transformer.table.TelbetixTable;

import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.Formatter;
import java.util.Optional;
import java.util.stream.Collectors;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

public class Emu extends BasicTelbetixUIComponent {

	private static final long serialVersionUID = 1L;

	private static final String DEFAULT_IMAGE_URL = "https://www.paypalobjects.com/webstatic/en_US/btn/btn_buynow_pp_142x27.png";
	private static final String BUTTON_IMAGE = "buttonImage";
	private static final String NAME = "NAME";
	private static final String VALUE = "VALUE";
	public static final String CUSTOM = "custom";
	public static final String STATUS = "status";
	private static final String CHARSET = StandardCharsets.UTF_8.name();
	private static final String ALGORITHM="HmacSHA1";
	private TelbetixTable data;
	private boolean probablyPaid;
	/*
	 * Random secret key used when computing the mac
	 */
	private final byte[] seed = new byte[16];

	
	/**
	 * Fills the 16-byte seed once, so every later mac call on this object uses the same key.
	 */
	public Emu() {
		super();
		new SecureRandom().nextBytes(this.seed);
	}

	@Override
	public ComponentType getComponentType() {
		return ComponentType.PAY;
	}

	public TelbetixTable getData() {
		return data;
	}

	public void setData(TelbetixTable data) {
		this.data = data;
	}

	public String getURL() throws MalformedURLException {
		TelbetixTable t = getData();
		URL u = new URL(from("protocol").orElse("https"), from("host").orElse("error"), from("file").orElse(""));
		StringBuilder sb = new StringBuilder(u.toExternalForm());
		String qs = queryString(t);
		// queryString returns null when the table lacks either the NAME or the VALUE column, so
		// the ? is added only for a non-empty result.
		if (qs != null && !qs.isEmpty()) {
			sb.append("?");
			sb.append(qs);
		}
		return sb.toString();
	}

	public String getButtonImageURL() throws MalformedURLException {
		return new URL(from(BUTTON_IMAGE).orElse(DEFAULT_IMAGE_URL)).toExternalForm();
	}

	private static String queryString(TelbetixTable t) {
		String s = null;
		if (t.getColumnNames().contains(NAME) && t.getColumnNames().contains(VALUE)) {
			// Each row becomes its raw name, an equals sign and its URL-encoded value, joined by
			// &, with charset=UTF-8 appended at the end. Rows a/x y and b/1 give
			// a=x+y&b=1&charset=UTF-8.
			s = t.getRows().stream().map(r -> {
				StringBuilder sb = new StringBuilder(r.get(NAME).getCodice());
				sb.append("=");
				try {
					sb.append(URLEncoder.encode(r.get(VALUE).getCodice(), CHARSET));
				} catch (Exception e) {
					e.printStackTrace();
				}
				return sb;
			}).collect(Collectors.joining("&"));
			if (s != null && !s.trim().isEmpty())
				s += "&charset=" + CHARSET;
		}

		return s;
	}

	/**
	 * Gives an empty Optional when no attribute is resolved under the PAY setup key.
	 */
	private Optional<String> from(String name) {
		return Optional
				.ofNullable(getResolvedAttributeValue(getComponentType().getSetupKey(), name));
	}
	
	
	/**
	 * When several rows are named custom, findAny may return any of their values; when none is, it
	 * returns an empty Optional.
	 */
	public Optional<String> getCustom(){
		return getData().getRows().stream()
			.filter(r->CUSTOM.equals(r.get(NAME).getCodice()))		//row whose name is custom
			.map(r->r.get(VALUE).getCodice())
			.findAny();
	}
	
	//HMAC-SHA1 of the UTF-8 bytes of the message, keyed with the seed
	public String mac(String message ) throws NoSuchAlgorithmException {
		return toHmacSHA1(getSeed(), message.getBytes(StandardCharsets.UTF_8));
	}
	
    /**
     * Builds a new Mac on each call and rethrows an InvalidKeyException from init as unchecked.
     */
    private static String toHmacSHA1(byte[] key, byte[] message) throws NoSuchAlgorithmException {
        Mac crypt = Mac.getInstance(Emu.ALGORITHM);
        try {
            crypt.init(new SecretKeySpec(key, Emu.ALGORITHM));
        } catch (InvalidKeyException e) {
            throw new IllegalStateException(e);
        }
        return byteToHex(crypt.doFinal(message));
    }
    /**
     * Prints each byte as two lowercase hex digits, so byte -1 becomes ff and a 20-byte HMAC-SHA1
     * becomes 40 characters.
     */
    private static String byteToHex(final byte[] hash) {
        try (Formatter formatter = new Formatter()) {
            for (byte b : hash) {
                formatter.format("%02x", b);
            }
            return formatter.toString();
        }
    }

	private byte[] getSeed() {
		return seed;
	}

	public boolean isProbablyPaid() {
		return probablyPaid;
	}

	public void setProbablyPaid(boolean probablyPaid) {
		this.probablyPaid = probablyPaid;
	}	
	
	@Override
	public String toString() {
		
		// The seed bytes are the mac key, so they are left out.
		return "{\"data\":\""+data+"\""+
			    ",\"probablyPaid\":\""+probablyPaid+"\"}";
	}
}
