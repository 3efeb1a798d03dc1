package it.zenviro.transformer.layout;

import static it.zenviro.transformer.table.FUNToTelbetixTable.readChildren;
import static it.zenviro.transformer.table.FUNToTelbetixTable.skipElement;

import it.zenviro.loocup.connector.reader.TelbetixEventReader;
import it.zenviro.transformer.ConversionException;
import it.zenviro.transformer.box.BoxObject;
import it.zenviro.transformer.table.TelbetixTable;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import javax.xml.stream.XMLEventReader;
import javax.xml.stream.XMLStreamException;
import javax.xml.stream.events.Attribute;
import javax.xml.stream.events.StartElement;

/**
 * Reads layouts, the form LayoutProvider.loadLayoutExplict writes and the server answers:
 *
 * <pre>
 * &lt;UiTelbetix&gt;
 *   &lt;Layout Lib="NONE" Scheda="USERDEFINED" hasImage="false"&gt;
 *     &lt;Sez Nam="SA" Pos="A" Dim="Auto"&gt;
 *       &lt;Sez Nam="SA1" Pos="A1" Dim="30%" Sty="x" Style="y" Top="30%"&gt;&lt;Fld Nam="COD" Cmp="LAB"/&gt;&lt;/Sez&gt;
 *     &lt;/Sez&gt;
 *   &lt;/Layout&gt;
 * &lt;/UiTelbetix&gt;
 * </pre>
 *
 * Each &lt;Layout&gt; child of the root gives a root node holding its attributes, whose children
 * are its top-level sections; it has no content and no size. Each &lt;Sez&gt; gives a node holding
 * all its attributes, sized by Dim, whose children are its nested sections and whose content is
 * what the content transformer makes of its &lt;Fld&gt; elements (an empty list of fields when it
 * has none). A node is horizontal when its first child section is placed by Left, that is when its
 * Pos ends in a character other than a digit; otherwise (placed by Top, or no children, or no Pos)
 * it is vertical. Other elements are skipped with all they contain, and reading stops at the end of
 * the root.
 */
public class FileToLayouts {

	private FileToLayouts() {
	}

	/**
	 * Reads the layouts of a UTF-8 document and binds every box to the table (see
	 * {@link #fillLayout}); with a null table the boxes keep the table the transformer gave them.
	 *
	 * @throws ConversionException when the document is not well-formed XML
	 */
	public static List<NodeLayout<LinkedList<BoxObject>>> transform(InputStream is, TelbetixTable table,
			LayoutContentTransformer<LinkedList<BoxObject>> transformer) {
		// UTF-8 is imposed whatever the XML declaration says; InputStreamReader replaces malformed
		// bytes rather than failing.
		List<NodeLayout<LinkedList<BoxObject>>> layouts = read(new InputStreamReader(is, StandardCharsets.UTF_8),
				transformer);
		if (table != null) {
			layouts.forEach(layout -> fillLayout(layout, table));
		}
		return layouts;
	}

	/**
	 * Binds each box in the content of the node and of all its descendants to the table, so that it
	 * shows that table's data. Filling again with the same table changes nothing.
	 */
	public static void fillLayout(NodeLayout<LinkedList<BoxObject>> layout, TelbetixTable table) {
		// Layout root nodes have null content, so the check comes before walking a Sez's boxes.
		if (layout.getContent() != null) {
			layout.getContent().forEach(box -> box.setData(table));
		}
		// Recursion goes as deep as the Sez elements nest.
		layout.getChildren().forEach(child -> fillLayout(child, table));
	}

	/**
	 * Reads the layouts of a document, the one parser of the form shared with {@link FUNToLayouts}.
	 *
	 * @throws ConversionException when the text is not well-formed XML
	 */
	static <T> List<NodeLayout<T>> read(Reader text, LayoutContentTransformer<T> transformer) {
		List<NodeLayout<T>> layouts = new ArrayList<>();
		try {
			XMLEventReader reader = new TelbetixEventReader(text);
			// nextTag positions the reader on the root start element, skipping whitespace,
			// comments and processing instructions; the root's name is not checked.
			reader.nextTag();
			readChildren(reader, el -> {
				// Only local names are compared, so a namespace prefix on Layout does not matter.
				if ("Layout".equals(el.getName().getLocalPart())) {
					layouts.add(readNode(reader, el, transformer));
				} else {
					skipElement(reader);
				}
			});
		} catch (XMLStreamException e) {
			throw new ConversionException("Unreadable layout: " + e.getMessage(), e);
		}
		return layouts;
	}

	/**
	 * Reads the &lt;Layout&gt; or &lt;Sez&gt; element just started, through its end tag.
	 */
	private static <T> NodeLayout<T> readNode(XMLEventReader reader, StartElement start,
			LayoutContentTransformer<T> transformer) throws XMLStreamException {
		NodeLayout<T> node = new NodeLayout<>();
		node.getAttributes().putAll(attributes(start));
		// Collected over the whole element and handed over once, after its end tag; fields of
		// nested Sez go to their own nodes through the recursion.
		List<Map<String, String>> fields = new ArrayList<>();
		readChildren(reader, el -> {
			switch (el.getName().getLocalPart()) {
			case "Sez" -> node.getChildren().add(readNode(reader, el, transformer));
			case "Fld" -> {
				fields.add(attributes(el));
				// Fld is skipped through its end tag, so anything nested inside it is ignored.
				skipElement(reader);
			}
			default -> skipElement(reader);
			}
		});
		// Layout nodes get neither size nor content; each Sez calls the transformer exactly once,
		// even with no fields.
		if ("Sez".equals(start.getName().getLocalPart())) {
			node.setDim(node.getAttributes().get("Dim"));
			node.setContent(transformer.transform(fields));
		}
		if (node.getHasChildren()) {
			String pos = node.getChildren().get(0).getAttributes().get("Pos");
			// Only the first child decides: Pos "A1" ends in a digit, so vertical; "A" gives
			// horizontal; an empty or absent Pos gives vertical.
			node.setHorizontal(pos != null && !pos.isEmpty() && !Character.isDigit(pos.charAt(pos.length() - 1)));
		}
		return node;
	}

	private static Map<String, String> attributes(StartElement el) {
		// LinkedHashMap keeps the attributes in document order.
		Map<String, String> attributes = new LinkedHashMap<>();
		for (Iterator<Attribute> it = el.getAttributes(); it.hasNext();) {
			Attribute a = it.next();
			// Keyed by local name, so prefixes are dropped and a later attribute with the same
			// local name overwrites an earlier one.
			attributes.put(a.getName().getLocalPart(), a.getValue());
		}
		return attributes;
	}
}
