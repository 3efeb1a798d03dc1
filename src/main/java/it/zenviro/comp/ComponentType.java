/*
 * Catalogues every kind of UI component as an enum constant. Each constant binds an XML tag name,
 * a setup key, a FUN component name, a CDI TypeLiteral for the component's DAO, a visual flag, a
 * default event and a view page. Text lookups go through fromFunComponentName, which matches only
 * the FUN name, so a tag and its FUN name can differ. Because each constant is one shared instance
 * for the whole JVM, the two setters change the default event or view page for every user of that
 * constant.
 */
package it.zenviro.comp;

import com.telbetix.comp.api.ComponentDAO;
import com.telbetix.comp.box.dao.BoxDAO;
import com.telbetix.comp.buttonlist.dao.ButtonListDAO;
import com.telbetix.comp.cal.dao.CalendarDAO;
import com.telbetix.comp.dyn.dao.DynDAO;
import com.telbetix.comp.edt.dao.EDTDAO;
import com.telbetix.comp.emu.EmuDAO;
import com.telbetix.comp.exc.dao.EXCDAO;
import com.telbetix.comp.fbk.dao.FBKDAO;
import com.telbetix.comp.fld.dao.FldDAO;
import com.telbetix.comp.g53.dao.G53DAO;
import com.telbetix.comp.gantt.dao.GanttDAO;
import com.telbetix.comp.gauge.dao.GaugeDAO;
import com.telbetix.comp.geo.dao.GeoDAO;
import com.telbetix.comp.graph.dao.GraphDAO;
import com.telbetix.comp.htm.dao.HtmDAO;
import com.telbetix.comp.img.dao.ImageDAO;
import com.telbetix.comp.iml.dao.ImageListDAO;
import com.telbetix.comp.inputpanel.dao.InputPanelDAO;
import com.telbetix.comp.label.dao.LabelDAO;
import com.telbetix.comp.matrix.dao.MatrixDAO;
import com.telbetix.comp.opn.dao.OPNDAO;
import com.telbetix.comp.out.dao.OutputPanelDAO;
import com.telbetix.comp.pay.PayDAO;
import com.telbetix.comp.progressbar.dao.ProgressBarDAO;
import com.telbetix.comp.rep.dao.REPDAO;
import com.telbetix.comp.sem.dao.SemaphoreDAO;
import com.telbetix.comp.spl.dao.SpotLightDAO;
import com.telbetix.comp.tree.dao.TreeDAO;
import com.telbetix.comp.updatematrix.dao.UpdateMatrixDAO;
import com.telbetix.webui.WebupDAO;

import it.zenviro.comp.map.dao.MapDAO;
import it.zenviro.comp.scheda.SchedaDAO;
import it.zenviro.setup.SetupKey;

import java.util.Arrays;
import java.util.Optional;

import javax.enterprise.util.TypeLiteral;

/**
 * The anonymous TypeLiteral subclasses keep the full generic DAO type at runtime, including
 * parameterized ones such as the ComponentDAO of TelbetixUIComponent used by UNK.
 */
public enum ComponentType
{
	/*
	 * public WebComponent DAO interface (THe inteface of the class that implements the particular
	 * component type); eventually XHTML page; default action; xml tag
	 */

	EXD("SCH", SetupKey.EXD, "EXD", new TypeLiteral<SchedaDAO>()
	{
	}, true, "", "/components/web/exd/scheda.xhtml"),

	TRE("TRE", SetupKey.TRE, "TRE", new TypeLiteral<TreeDAO>()
	{
	}, true, "change", "/components/web/tre/tre.xhtml"),

	/**
	 * ACC reuses the TreeDAO type, the change event and the tree page of TRE, so the two differ
	 * only in tag, setup key and FUN name.
	 */
	ACC("ACC", SetupKey.ACC, "ACC", new TypeLiteral<TreeDAO>()
	{
	}, true, "change", "/components/web/tre/tre.xhtml"),

	/**
	 * Tag MAT is paired with setup key and FUN name EXB, so fromFunComponentName finds this
	 * constant by EXB, never by MAT.
	 */
	MAT("MAT", SetupKey.EXB, "EXB", new TypeLiteral<MatrixDAO>()
	{
	}, true, "changeRow", "/components/web/mat/mat.xhtml"),

	PGB("PGB", SetupKey.PGB, "PGB", new TypeLiteral<ProgressBarDAO>()
	{
	}, true, "", "/components/web/pgb/pgb.xhtml"),

	BTN("BTN", SetupKey.BTN, "BTN", new TypeLiteral<ButtonListDAO>()
	{
	}, true, "", "/components/web/btn/btn.xhtml"),

	LAB("LAB", SetupKey.LAB, "LAB", new TypeLiteral<LabelDAO>()
	{
	}, true, "", "/components/web/lab/lab.xhtml"),

	/**
	 * As with MAT, the tag CHA differs from the FUN name EXA, and only EXA is accepted by
	 * fromFunComponentName.
	 */
	CHA("CHA", SetupKey.EXA, "EXA", new TypeLiteral<GraphDAO>()
	{
	}, true, "", "/components/web/gra/graph.xhtml"),

	IMG("IMG", SetupKey.IMG, "IMG", new TypeLiteral<ImageDAO>()
	{
	}, true, "", "/components/web/img/img.xhtml"),

	IML("IML", SetupKey.IML, "IML", new TypeLiteral<ImageListDAO>()
	{
	}, true, "", "/components/web/iml/iml.xhtml"),

	MAP("MAP", SetupKey.MAP, "MAP", new TypeLiteral<MapDAO>()
	{
	}, true, "", "/components/web/map/map.xhtml"),

	GEO("GEO", SetupKey.GEO, "GEO", new TypeLiteral<GeoDAO>()
	{
	}, true, "", "/components/web/geo/geo.xhtml"),

	DYN("DYN", SetupKey.DYN, "DYN", new TypeLiteral<DynDAO>()
	{
	}, true, "", "/components/web/dyn/dyn.xhtml"),

	INP("INP", SetupKey.INP, "INP", new TypeLiteral<InputPanelDAO>()
	{
	}, true, "", "/components/web/inp/inp.xhtml"),

	HTM("HTM", SetupKey.HTM, "HTM", new TypeLiteral<HtmDAO>()
	{
	}, true, "", "/components/web/htm/htm.xhtml"),

	/**
	 * UNK's page path lacks the /components/web prefix that the other view ids carry.
	 */
	UNK("UNK", SetupKey.UNK, "UNK", new TypeLiteral<ComponentDAO<TelbetixUIComponent>>()
	{
	}, true, "", "unknownComponent.xhtml"),

	/**
	 * WUP is visual yet has a null view id, so callers of getViewId cannot assume that every
	 * visual type has a page.
	 */
	WUP("WUP", SetupKey.WUP, "WUP", new TypeLiteral<WebupDAO>()
	{
	}, true, "", null),

	/**
	 * FBK, ACT, INT and FLU all share FBKDAO; like every non-visual constant here they have a null
	 * view id.
	 */
	FBK("FBK", SetupKey.FBK, "FBK", new TypeLiteral<FBKDAO>()
	{
	}, false, "", null),

	ACT("ACT", SetupKey.ACT, "ACT", new TypeLiteral<FBKDAO>()
	{
	}, false, "", null),

	INT("INT", SetupKey.INT, "INT", new TypeLiteral<FBKDAO>()
	{
	}, false, "", null),

	CAL("CAL", SetupKey.CAL, "CAL", new TypeLiteral<CalendarDAO>()
	{
	}, true, "", "/components/web/cal/cal.xhtml"),

	SPL("SPL", SetupKey.SPL, "SPL", new TypeLiteral<SpotLightDAO>()
	{
	}, true, "", "/components/web/spl/spl.xhtml"),

	BOX("BOX", SetupKey.BOX, "BOX", new TypeLiteral<BoxDAO>()
	{
	}, true, "", "/components/web/box/box.xhtml"),

	GAU("GAU", SetupKey.GAU, "GAU", new TypeLiteral<GaugeDAO>()
	{
	}, true, "", "/components/web/gau/gau.xhtml"),

	SEM("SEM", SetupKey.SEM, "SEM", new TypeLiteral<SemaphoreDAO>()
	{
	}, true, "", "/components/web/sem/sem.xhtml"),

	G53("G53", SetupKey.G53, "G53", new TypeLiteral<G53DAO>()
	{
	}, false, "", null),

	OPN("OPN", SetupKey.OPN, "OPN", new TypeLiteral<OPNDAO>()
	{
	}, false, "", null),

	EXC("EXC", SetupKey.EXC, "EXC", new TypeLiteral<EXCDAO>()
	{
	}, false, "", null),

	REP("REP", SetupKey.REP, "REP", new TypeLiteral<REPDAO>()
	{
	}, false, "", null),// not a visual component

	EXU("EXU", SetupKey.EXU, "EXU", new TypeLiteral<UpdateMatrixDAO>()
	{
	}, true, "", "/components/web/exu/exu.xhtml"),

	PAY("PAY", SetupKey.PAY, "PAY", new TypeLiteral<PayDAO>()
	{
	}, true, "", "/components/web/pay/pay.xhtml"),

	EMU("EMU", SetupKey.EMU, "EMU", new TypeLiteral<EmuDAO>()
	{
	}, true, "", "/components/web/emu/emu.xhtml"),

	FLU("FLU", SetupKey.FLU, "FLU", new TypeLiteral<FBKDAO>()
	{
	}, false, "", null),

	EDT("EDT", SetupKey.EDT, "EDT", new TypeLiteral<EDTDAO>()
	{
	}, false, "", null),

	GAN("GAN", SetupKey.GAN, "GAN", new TypeLiteral<GanttDAO>()
	{
	}, true, "", "/components/web/gantt/gantt.xhtml"),

	FLD("FLD", SetupKey.FLD, "FLD", new TypeLiteral<FldDAO>()
	{
	}, true, "", "/components/web/fld/fld.xhtml"),

	OUT("OUT", SetupKey.OUT, "OUT", new TypeLiteral<OutputPanelDAO>()
	{
	}, true, "", "/components/web/out/out.xhtml");
	private final SetupKey setupKey;
	private final String xmlTagName;
	private final String funComponentName;
	private final boolean visual;
	private final TypeLiteral<?> type;

	/**
	 * Not final, so setDefaultEvent can replace it at run time, and the change is seen by every
	 * user of the constant.
	 */
	private String defaultEvent;

	/**
	 * Also mutable, through setViewId; it is null for every non-visual constant and for WUP.
	 */
	private String viewId;

	/**
	 * Returns the constant whose FUN name equals the input after trimming and upper-casing. For
	 * example, " exb " becomes EXB and yields MAT. An unmatched name gives an empty Optional, and
	 * a null name throws NullPointerException at trim.
	 */
	public static final Optional<ComponentType> fromFunComponentName(String funComponentName)
	{
		String compName = funComponentName.trim().toUpperCase();

		// The FUN names are all distinct across the constants, so findAny has at most one
		// candidate and the result is deterministic.
		return Arrays.stream(ComponentType.values()).filter(s -> compName.equals(s.getFunComponentName())).findAny();
	}

	private ComponentType(String xmlTagName, SetupKey setupKey, String funComponentName, TypeLiteral<?> type, boolean visual,
					String defaultEvent,
					String viewId)
	{
		this.xmlTagName = xmlTagName;
		this.setupKey = setupKey;
		this.funComponentName = funComponentName;
		this.type = type;
		this.visual = visual;
		this.defaultEvent = defaultEvent;
		this.viewId = viewId;
	}

	public String getDefaultEvent()
	{
		return defaultEvent;
	}

	public final String getFunComponentName()
	{
		return funComponentName;
	}

	public final SetupKey getSetupKey()
	{
		return setupKey;
	}

	public TypeLiteral<?> getTypeLiteral()
	{
		return type;
	}

	public String getViewId()
	{
		return viewId;
	}

	public final String getXMLTagName()
	{
		return xmlTagName;
	}

	public final boolean isVisual()
	{
		return visual;
	}

	/**
	 * The change applies to this constant process-wide, not to a single component instance.
	 */
	public void setDefaultEvent(String defaultEvent)
	{
		this.defaultEvent = defaultEvent;
	}

	/**
	 * The change affects every component of this type that later reads getViewId.
	 */
	public void setViewId(String viewId)
	{
		this.viewId = viewId;
	}
}
