/*
 * Builds lists of layout nodes for output panels, boxes and matrices from one of three sources: an
 * inline layout description held in the component's setup, a layout fetched over a connection with
 * a FUN built from the "layout_handler" template, or an XML file on the classpath. The inline
 * description is compiled into assignments and rewritten as layout XML, with one nested Sez
 * element per character of each section path, then parsed the same way as a file layout. Panel and
 * box layouts are then filled from the component's table data. An output panel with no layout
 * source gets one label node and one value node per visible column.
 */
package com.telbetix.util;

import com.telbetix.annotation.ExternalResources;
import com.telbetix.annotation.RootConfigPath;
import com.telbetix.data.TelbeTixConnectionFactory;
import com.telbetix.interpreter.assignments.AssigmentExecutor;
import com.telbetix.interpreter.assignments.AssignmentList;
import com.telbetix.interpreter.assignments.VariableAssignment;

import it.zenviro.comp.ComponentType;
import it.zenviro.comp.box.Box;
import it.zenviro.comp.matrix.Matrix;
import it.zenviro.comp.matrix.UITelbetixTable;
import it.zenviro.comp.out.OutputPanel;
import it.zenviro.loocup.connector.Connection;
import it.zenviro.loocup.connector.reader.Setup;
import it.zenviro.setup.SetupKey;
import it.zenviro.transformer.ConversionException;
import it.zenviro.transformer.box.BoxObject;
import it.zenviro.transformer.box.BoxObjectTransformer;
import it.zenviro.transformer.layout.FUNToLayouts;
import it.zenviro.transformer.layout.FileToLayouts;
import it.zenviro.transformer.layout.NodeLayout;
import it.zenviro.transformer.table.TelbetixTable;
import it.zenviro.webapp.telbetix.model.dao.impl.conf.FUNProvider;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.text.MessageFormat;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.enterprise.inject.Instance;
import javax.inject.Inject;
import javax.xml.stream.FactoryConfigurationError;

public class LayoutProvider {

	/**
	 * Resource name that getLayout falls back to when the requested name has no readable file.
	 */
	private static final String DEFAULT_LAYOUT = "PS01";
	/**
	 * Classpath folder for file layouts: the name plus ".xml" is resolved under it, so "PS01"
	 * becomes "/layouts/PS01.xml".
	 */
	private static final String STANDARD_LAYOUT_LOCATION = "/layouts/";
	/**
	 * Setup attribute names: LAYOUT names a layout fetched over a connection, and LAYOUT_INLINE
	 * holds a description that loadLayoutExplict compiles.
	 */
	private static final String LAYOUT = "Layout";
	private static final String LAYOUT_INLINE = "LayoutInline";

	private static final Logger LOGGER = Logger.getLogger(LayoutProvider.class.getName());

	@Inject
	@ExternalResources
	private Instance<Map<String, String>> externalResourcesInstance;

	@Inject
	private TelbeTixConnectionFactory connectionFactory;

	@Inject
	private FUNProvider fp;

	/**
	 * Adds two nodes per visible column, in order: a label box marked as column text, then a value
	 * box, both bound to the column code. For example, three visible columns give six nodes. With
	 * null data the panel gets an empty list, not null.
	 */
	private static void createDefaultLayout(OutputPanel comp) {
		List<NodeLayout<LinkedList<BoxObject>>> layouts = new LinkedList<>();

		if (comp.getData() != null) {
			// Every box created below shares this one wrapper, which is linked back to the panel.
			UITelbetixTable data = new UITelbetixTable(comp.getData());
			data.setComponent(comp);

			data.getVisibleColumns().forEach(column -> {
				BoxObject label = new BoxObject(data);
				label.setColumnName(column.getCode());
				label.setColumnText(true);

				BoxObject value = new BoxObject(data);
				value.setColumnName(column.getCode());

				NodeLayout<LinkedList<BoxObject>> nl_label = new NodeLayout<>();
				nl_label.setContent(new LinkedList<>());
				nl_label.getContent().add(label);

				NodeLayout<LinkedList<BoxObject>> nl_value = new NodeLayout<>();
				nl_value.setContent(new LinkedList<>());
				nl_value.getContent().add(value);

				layouts.add(nl_label);
				layouts.add(nl_value);
			});
		}

		comp.setLayouts(layouts);

	}

	Instance<Map<String, String>> getExternalResourcesInstance() {
		return externalResourcesInstance;
	}

	/**
	 * An inline layout wins only if it compiles to a non-null list. Otherwise the name selects a
	 * classpath file, and the default file is used when that yields null. The result may still be
	 * null if the default file is missing or fails to parse.
	 */
	public List<NodeLayout<LinkedList<BoxObject>>> getLayout(String name, Matrix matrix) {
		if (matrix.getSetup() != null && matrix.getSetup().existsAttribute(SetupKey.EXB, LAYOUT_INLINE)) {
			List<NodeLayout<LinkedList<BoxObject>>> layout = loadLayoutExplict(matrix.getData(), matrix
					.getResolvedAttributeValue(ComponentType.MAT, LAYOUT_INLINE));
			if (null != layout) {
				return layout;
			}
		}

		// Only the text before the first "|" is used, so "AB12|X" looks up "AB12". A null name
		// goes straight to the default, because getStandardLayout returns null for it.
		String formattedName = (name != null) ? name.split("\\|")[0] : null;
		List<NodeLayout<LinkedList<BoxObject>>> layouts = getStandardLayout(formattedName, matrix);
		if (layouts == null) {
			layouts = getStandardLayout(DEFAULT_LAYOUT, matrix);
		}
		return layouts;
	}

	/**
	 * The three branches are exclusive. If an inline description fails to compile, the panel's
	 * layouts are left unchanged, and there is no fallback to a named or default layout.
	 */
	public void loadLayout(OutputPanel op) {
		if (op.getSetup() != null && op.getSetup().existsAttribute(SetupKey.OUT, LAYOUT_INLINE)) {
			List<NodeLayout<LinkedList<BoxObject>>> layouts = loadLayoutExplict(op.getData(), op
					.getResolvedAttributeValue(ComponentType.OUT, LAYOUT_INLINE));
			if (null != layouts) {
				op.setLayouts(layouts);
				adjustLayouts(layouts, op.getData());
			}
		} else if (op.hasLayout()) {
			Connection conn = null;
			try {

				// The panel's layout name is passed as argument 0 to the template text that the
				// FUN provider returns for "layout_handler". The same FUN string both opens the
				// connection and drives the transform.
				String fun = MessageFormat.format(getFp().getFUN("layout_handler"), op.getLayoutName());
				conn = getConnectionFactory().getConnection(fun);

				List<NodeLayout<LinkedList<BoxObject>>> layouts = null;
				try {
					FUNToLayouts<LinkedList<BoxObject>> fl = new FUNToLayouts<>();
					fl.setConnection(conn);
					fl.setContentTransformer(new BoxObjectTransformer(op.getData()));
					layouts = fl.transform(fun);
					op.setLayoutDebug(fl.getDebugInfo());
				} catch (FactoryConfigurationError ex) {
					LOGGER.severe(ex.getMessage());
				}
				// Reached even when the transform failed with a configuration error. In that case
				// layouts is still null.
				adjustLayouts(layouts, op.getData());
				op.setLayouts(layouts);

			} catch (ConversionException ce) {
				// On a conversion failure the panel's layouts are not set. The finally block still
				// closes the connection.
				LOGGER.log(Level.SEVERE, ce.getMessage());
				return;
			} finally {
				if (null != conn) {
					conn.close();
				}
			}

		} else {
			// Reached only when the panel has neither an inline attribute nor a layout name.
			createDefaultLayout(op);
		}

	}

	Instance<String> getRootConfigPathInstance() {
		return rootConfigPathInstance;
	}

	/**
	 * Returns null for a null name, for a missing resource, or after any throwable, which is
	 * printed. The caller reads every null as a request to try the default layout.
	 */
	private List<NodeLayout<LinkedList<BoxObject>>> getStandardLayout(String name, Matrix matrix) {

		if (name != null) {
			try (InputStream is = this.getClass().getResourceAsStream(STANDARD_LAYOUT_LOCATION + name + ".xml")) {
				if (null != is) {
					return FileToLayouts.transform(is, matrix.getData(), new BoxObjectTransformer(matrix.getData()));
				} else {
					return null;
				}
			} catch (Throwable ex) {
				ex.printStackTrace();
			}
		}
		return null;
	}

	@Inject
	@RootConfigPath
	private Instance<String> rootConfigPathInstance;

	/**
	 * These package-private setters let code in the same package assign the injected instances
	 * without a container.
	 */
	void setExternalResourcesInstance(Instance<Map<String, String>> externalResourcesInstance) {
		this.externalResourcesInstance = externalResourcesInstance;
	}

	void setRootConfigPathInstance(Instance<String> rootConfigPathInstance) {
		this.rootConfigPathInstance = rootConfigPathInstance;
	}

	/**
	 * The caller owns the connection, and it is not closed here. If the transform hits a
	 * configuration error, null layouts are still assigned to the box.
	 */
	public void loadLayout(Connection connection, Box box) {

		String layoutName = box.getResolvedAttributeValue(ComponentType.BOX, LAYOUT);
		String fun = MessageFormat.format(getFp().getFUN("layout_handler"), layoutName);

		List<NodeLayout<LinkedList<BoxObject>>> layouts = null;
		try {
			FUNToLayouts<LinkedList<BoxObject>> fl = new FUNToLayouts<>();
			fl.setConnection(connection);
			fl.setContentTransformer(new BoxObjectTransformer(box.getData()));
			layouts = fl.transform(fun);
			box.setLayoutDebug(fl.getDebugInfo());
		} catch (FactoryConfigurationError ex) {
			LOGGER.severe(ex.getMessage());
		}
		adjustLayouts(layouts, box.getData());
		box.setLayouts(layouts);
	}

	/**
	 * The inline attribute is checked first. When only LAYOUT is present, the connection is opened
	 * here and closed in the finally block. With a null setup, or neither attribute, the box is
	 * left unchanged.
	 */
	public void loadLayout(Box box, final Setup setup) {
		if (setup != null && setup.existsAttribute(SetupKey.BOX, LAYOUT_INLINE)) {
			loadLayoutExplict(box, setup);
		} else if (setup != null && setup.existsAttribute(SetupKey.BOX, LAYOUT)) {
			Connection conn = null;
			try {
				String layoutName = box.getResolvedAttributeValue(ComponentType.BOX, LAYOUT);
				String fun = MessageFormat.format(getFp().getFUN("layout_handler"), layoutName);
				conn = getConnectionFactory().getConnection(fun);

				this.loadLayout(conn, box);
			} catch (ConversionException ce) {
				LOGGER.log(Level.SEVERE, ce.getMessage());
				return;
			} finally {
				if (null != conn) {
					conn.close();
				}
			}
		}
	}

	/**
	 * The box changes only when the inline attribute exists and the description compiles to a
	 * non-null list.
	 */
	public void loadLayoutExplict(Box box, final Setup setup) {
		if (setup != null && setup.existsAttribute(SetupKey.BOX, LAYOUT_INLINE)) {
			List<NodeLayout<LinkedList<BoxObject>>> layout = loadLayoutExplict(box.getData(),
					box.getResolvedAttributeValue(ComponentType.BOX, LAYOUT_INLINE));
			if (null != layout) {
				adjustLayouts(layout, box.getData());
				box.setLayouts(layout);
			}
		}
	}

	/**
	 * Each assignment's variable name is a section path, and its value is a second assignment list
	 * read for DIM, STY, STYLE, FLD and CMP. Paths must come in an order where shared prefixes are
	 * adjacent, because nesting is inferred by comparing each path with the previous one. Any
	 * exception is logged and null is returned. A null description also returns null.
	 */
	public List<NodeLayout<LinkedList<BoxObject>>> loadLayoutExplict(TelbetixTable table, String explictLayout) {
		String xml = "";
		List<NodeLayout<LinkedList<BoxObject>>> layout = null;

		try {
			// Unused placeholders are filled with empty strings, which only leaves extra spaces
			// inside the tag.
			String xmlSezBeg = "<Sez {0} {1} {2} {3} {4} {5}>";
			String xmlSezEnd = "</Sez>";
			String xmlFld = "<Fld {0} {1} />";
			if (null != explictLayout) {
				// Lettura layout
				String lastSez = "";
				AssignmentList st = AssigmentExecutor.compile(explictLayout);
				for (VariableAssignment va : st.getAssignments()) {
					// sezione
					String sez = va.getVariableName().getValue();
					// j becomes the length of the prefix shared with the previous section path, short
					// of this path's last level, so that this section is always opened anew.
					int j = 0;
					for (j = 0; j < lastSez.length() && j < sez.length() - 1; j++)
						if (sez.charAt(j) == lastSez.charAt(j)) {
							// char uguale
						} else {
							break;
						}
					// aggiunge le chiusure delle sezioni lasciate aperte dal livello precedente
					for (int k = 0; k < (lastSez.length() - j); k++) {
						xml += xmlSezEnd;
					}
					// aggiunge le sezioni intermedie a quelle fornite eventualmente
					String sezAdd = "";
					if (j > 0) {
						sezAdd = sez.substring(0, j);
					}
					// Opens the missing ancestor sections that lie between the shared prefix and
					// the path's last level. For example, with previous "" and current "123", this
					// opens S1 and S12, and S123 is opened below. With "12" followed by "13", none
					// is opened.
					while ((sez.length() - sezAdd.length()) > 1) {
						sezAdd += sez.charAt(sezAdd.length());
						xml += MessageFormat.format(xmlSezBeg, "Nam=\"S" + sezAdd + "\"", "Pos=\"" + sezAdd + "\"",
								"Dim=\"Auto\"", "", "", "");
					}
					// aggiunge sezione
					String pos = "Pos=\"" + sez + "\"";
					String nam = "Nam=\"S" + sez + "\"";
					AssignmentList stSez = AssigmentExecutor.compile(va.getVariableValue().getValue());
					VariableAssignment attr = stSez.getAssignment("DIM");
					String dim = "Dim=\"Auto\"";
					String site = "";
					if (attr != null && attr.getVariableValue().getValue() != null
							&& !attr.getVariableValue().getValue().trim().isEmpty()) {
						dim = "Dim=\"" + attr.getVariableValue().getValue() + "\"";
						// A path ending in a digit also places DIM as Top, and any other path
						// places it as Left. For example, path "1A" with DIM=40 gives Dim="40"
						// Left="40".
						if (Character.isDigit(sez.charAt(sez.length() - 1))) {
							site = "Top=\"" + attr.getVariableValue().getValue() + "\"";
						} else {
							site = "Left=\"" + attr.getVariableValue().getValue() + "\"";
						}
					}
					String sty = "";
					attr = stSez.getAssignment("STY");
					if (attr != null && attr.getVariableValue().getValue() != null
							&& !attr.getVariableValue().getValue().trim().isEmpty()) {
						sty = "Sty=\"" + attr.getVariableValue().getValue() + "\"";
					}
					String style = "";
					attr = stSez.getAssignment("STYLE");
					if (attr != null && attr.getVariableValue().getValue() != null
							&& !attr.getVariableValue().getValue().trim().isEmpty()) {
						style = "Style=\"" + attr.getVariableValue().getValue() + "\"";
					}
					xml += MessageFormat.format(xmlSezBeg, nam, pos, dim, sty, style, site);
					// aggiunge campo
					String namFld = "";
					attr = stSez.getAssignment("FLD");
					if (attr != null && attr.getVariableValue().getValue() != null
							&& !attr.getVariableValue().getValue().trim().isEmpty()) {
						namFld = "Nam=\"" + attr.getVariableValue().getValue() + "\"";
					}
					String cmpFld = "";
					attr = stSez.getAssignment("CMP");
					if (attr != null && attr.getVariableValue().getValue() != null
							&& !attr.getVariableValue().getValue().trim().isEmpty()) {
						cmpFld = "Cmp=\"" + attr.getVariableValue().getValue() + "\"";
					}
					// A Fld element is written only when FLD or CMP has a non-blank value.
					// Otherwise the section stays empty.
					if (!"".equals(namFld) || !"".equals(cmpFld)) {
						xml += MessageFormat.format(xmlFld, namFld, cmpFld);
					}
					// The next assignment compares against this path to decide how many sections
					// to close.
					lastSez = sez;
				}
				// chiusura finale delle sezioni aperte
				for (int i = 0; i < lastSez.length(); i++) {
					xml += xmlSezEnd;
				}
				// aggiunge l'intestazione e la chiusura del layout. Il layout diventa quindi
				// leggibile dal loader del layout.
				xml = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>"
						+ "<UiTelbetix Testo=\"  - \">"
						+ "<Service Titolo1=\"\" Titolo2=\"\" Funzione=\"\" Servizio=\"\" TSep=\".\" DSep=\",\" />"
						+ "<Layout Lib=\"NONE\" Scheda=\"USERDEFINED\">"
						+ xml
						+ "</Layout></UiTelbetix>";
				
				layout = getLayoutFromString(xml, table);
			}
		} catch (Exception ce) {
			LOGGER.log(Level.SEVERE, ce.getMessage());
		}
		return layout;
	}

	/**
	 * A ByteArrayInputStream is never null, so the else branch is not taken. Any throwable is
	 * printed and null is returned.
	 */
	private List<NodeLayout<LinkedList<BoxObject>>> getLayoutFromString(String lay, TelbetixTable table) {
		try (InputStream is = new ByteArrayInputStream(lay.getBytes(StandardCharsets.UTF_8))) {
			if (null != is) {
				return FileToLayouts.transform(is, table, new BoxObjectTransformer(table));
			} else {
				return null;
			}
		} catch (Throwable ex) {
			ex.printStackTrace();
		}
		return null;
	}

	/**
	 * Does nothing when either argument is null. Otherwise each node is filled from the table in
	 * place.
	 */
	private static void adjustLayouts(List<NodeLayout<LinkedList<BoxObject>>> layouts, TelbetixTable table) {
		if (table != null && layouts != null) {
			for (NodeLayout<LinkedList<BoxObject>> layout : layouts) {
				FileToLayouts.fillLayout(layout, table);
			}
		}
	}

	private TelbeTixConnectionFactory getConnectionFactory() {
		return connectionFactory;
	}

	private void setConnectionFactory(TelbeTixConnectionFactory connectionFactory) {
		this.connectionFactory = connectionFactory;
	}

	private FUNProvider getFp() {
		return fp;
	}

	private void setFp(FUNProvider fp) {
		this.fp = fp;
	}

}
