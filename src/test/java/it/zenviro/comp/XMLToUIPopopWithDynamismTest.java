/*
 * Parses a UIPopup XML fragment with XMLToUIPopopWithDynamism.transform and checks four results:
 * the tree of objects, the dynamisms read from Target elements, the popup buttons that
 * ComponentDAO.applyUIPopup picks, and the PopupNode views built from the tree. Each test re-reads
 * the same XML through read, with the Label comp as the source of the dynamisms and of the
 * variables they resolve.
 */
package it.zenviro.comp;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.telbetix.comp.api.ComponentDAO;

import it.zenviro.comp.label.Label;
import it.zenviro.comp.popup.PopupNode;
import it.zenviro.dyn.Dynamism;
import it.zenviro.loocup.connector.reader.UIPopup;
import it.zenviro.transformer.smeupobj.TelbetixObject;
import it.zenviro.transformer.tree.TelbetixTreeNode;

import java.io.StringReader;
import java.util.List;
import java.util.stream.Collectors;

import javax.xml.stream.XMLEventReader;
import javax.xml.stream.XMLInputFactory;

import org.junit.jupiter.api.Test;

class XMLToUIPopopWithDynamismTest {

	/**
	 * Six Oggetto elements and two Target elements; the trailing After element lets read check
	 * where transform stopped.
	 */
	private static final String XML = "<UiTelbetix><UIPopup>"
			+ "<Oggetto Tipo='J1' Parametro='KEY' Codice='F05' Testo='Refresh' Exec='F(EXB;C;L)' I='VO;COD_VER;1'/>"
			+ "<Oggetto Tipo='J1' Parametro='KEY' Codice='*next' Testo='Next'/>"
			+ "<Oggetto Tipo='J1' Parametro='KEY' Codice='F06' Exec='F(EXB;C;#1)'/>"
			+ "<Oggetto Tipo='CN' Parametro='COL' Codice='C1' Testo='Group' Fun='F(TRE;C;CH)'/>"
			+ "<Oggetto Tipo='j1' Parametro='key' Codice='F07' Leaf='Yes' Exec='F(EXB;A;B)'/>"
			+ "<Oggetto Codice='*SEP' Leaf='Yes'/>"
			+ "<Target Event='click' Targets='MAT1; ;[T]' Exec='F(EXB;C;L)' Enabled='[EN]' Variables='CODE([C])'/>"
			+ "<Target/></UIPopup><After/></UiTelbetix>";

	private final Label comp = new Label();

	private UIPopup read() throws Exception {
		XMLEventReader reader = XMLInputFactory.newInstance().createXMLEventReader(new StringReader(XML));
		// The two nextTag calls move past UiTelbetix to the UIPopup start tag, where transform
		// begins.
		reader.nextTag();
		reader.nextTag();
		UIPopup popup = XMLToUIPopopWithDynamism.transform(reader, comp);
		// transform must consume everything through the UIPopup end tag, so the next tag read is
		// After.
		assertEquals("After", reader.nextTag().asStartElement().getName().getLocalPart());
		return popup;
	}

	@Test
	void readsObjectsAndTargets() throws Exception {
		UIPopup popup = read();
		List<TelbetixTreeNode> nodes = popup.getTelbetixTreeNode().getChildren();
		assertEquals(6, nodes.size());
		TelbetixObject f05 = nodes.get(0).getUserObject();
		assertEquals("J1;KEY;F05", f05.getCanonicalForm());
		assertEquals("F(EXB;C;L)", f05.getExec());
		assertEquals("F(TRE;C;CH)", nodes.get(3).getFun());

		Dynamism d = popup.getDynamisms().get(0);
		assertEquals("click", d.getEvent());
		// The blank entry in Targets is dropped, and [T] is kept unresolved.
		assertEquals(List.of("MAT1", "[T]"), d.getTargets());
		assertEquals("F(EXB;C;L)", d.getExec());
		assertEquals("CODE([C])", d.getVariables());
		assertSame(comp, d.getSource());
		// Enabled [EN] is resolved from comp's variables at each checkEnabled call, so changing EN
		// flips the result: " no " gives false and 1 gives true.
		comp.put("EN", " no ");
		assertFalse(d.checkEnabled());
		comp.put("EN", "1");
		assertTrue(d.checkEnabled());
	}

	@Test
	void popupButtonsAreTheJ1KeysWithoutNextAndHashExecs() throws Exception {
		assertTrue(comp.getUIPopupButtons().isEmpty());
		ComponentDAO.applyUIPopup(comp, read());
		// F05 and F07 are kept, F07 despite its lowercase j1 and key. The *next key, F06 with # in
		// its exec, the CN object and *SEP are left out.
		assertEquals(List.of("F05", "F07"), comp.getUIPopupButtons().stream()
				.map(b -> b.getTelbetixObject().getCodice()).collect(Collectors.toList()));
	}

	@Test
	void popupNodesAreLabelsExpandablesLaunchersOrSeparators() throws Exception {
		PopupNode root = new PopupNode();
		root.setRoot(read().getTelbetixTreeNode());
		List<PopupNode> nodes = root.getRootAsPopupNode("Menu");
		PopupNode expandable = nodes.get(0);
		assertFalse(expandable.isLeaf());
		assertEquals("F(EXB;C;L)", expandable.getCurrentFun());
		assertEquals("VO;COD_VER;1", expandable.getIcon());
		PopupNode label = nodes.get(3);
		assertTrue(label.isClickable() && !label.isLeaf() && !label.isSeparator());
		assertEquals("", label.getCurrentFun());
		assertEquals("F(TRE;C;CH)", label.getChildrenAsFun());
		// The node at index 3 gets the tooltip id 4.
		assertEquals("4", label.getTooltipId());
		PopupNode launcher = nodes.get(4);
		assertTrue(launcher.isLeaf() && launcher.isClickable());
		assertEquals("F(EXB;A;B)", launcher.getCurrentFun());
		PopupNode sep = nodes.get(5);
		// *SEP is a separator and, despite Leaf Yes, is neither a leaf nor clickable.
		assertTrue(sep.isSeparator());
		assertFalse(sep.isClickable() || sep.isLeaf());
	}
}
