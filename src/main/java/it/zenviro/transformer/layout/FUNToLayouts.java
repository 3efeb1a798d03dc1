package it.zenviro.transformer.layout;

import it.zenviro.loocup.connector.Connection;

import java.io.StringReader;
import java.util.List;

/**
 * Runs a layout FUN (layout_handler or prototype_xml) and reads the layouts of the server's reply,
 * in the form {@link FileToLayouts} reads, giving the fields of each section to the content
 * transformer.
 *
 * @param <T> the type of the content of the nodes
 */
public class FUNToLayouts<T> {

	/**
	 * Must be set before transform, which calls it first.
	 */
	private Connection connection;
	/**
	 * Must be set before transform whenever the reply has sections, since every Sez is handed to
	 * it.
	 */
	private LayoutContentTransformer<T> contentTransformer;
	private String debugInfo;

	public void setConnection(Connection connection) {
		this.connection = connection;
	}

	public void setContentTransformer(LayoutContentTransformer<T> contentTransformer) {
		this.contentTransformer = contentTransformer;
	}

	/**
	 * Runs the FUN on the connection and reads the reply: one root node per &lt;Layout&gt;, the
	 * first being the default layout; a reply without &lt;Layout&gt; (e.g. an unknown layout's
	 * message) gives an empty list.
	 *
	 * @throws it.zenviro.loocup.connector.TelbeTixException when the server cannot be reached or
	 *         fails
	 * @throws it.zenviro.transformer.ConversionException when the reply is not well-formed XML
	 */
	public List<NodeLayout<T>> transform(String fun) {
		// The reply is kept before parsing, so getDebugInfo shows it even when read throws
		// ConversionException.
		debugInfo = connection.prepareStatement(fun).executeToXMLString();
		return FileToLayouts.read(new StringReader(debugInfo), contentTransformer);
	}

	/**
	 * @return the XML text of the last reply read, null before any
	 */
	public String getDebugInfo() {
		return debugInfo;
	}
}
