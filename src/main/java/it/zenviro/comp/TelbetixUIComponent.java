/*
 * Declares the contract a UI component exposes to the rest of the program. It covers identity and
 * titles, its FUN, setup and attribute lookup, links to the parent and ancestors, event-hooked
 * dynamisms, actions, messages, popup, emulation request and background-image settings. It extends
 * VariableContext, so a component can itself be passed wherever a variable context is expected.
 * The resolved-attribute overloads take either no context or an explicit VariableContext provider.
 */
package it.zenviro.comp;

import com.telbetix.interpreter.VariableContext;

import it.zenviro.comp.gui.Webup;
import it.zenviro.comp.scheda.Section;
import it.zenviro.data.IdentifiableComponent;
import it.zenviro.dyn.Dynamism;
import it.zenviro.loocup.connector.reader.Action;
import it.zenviro.loocup.connector.reader.Setup;
import it.zenviro.loocup.connector.reader.TelbeTixMessage;
import it.zenviro.loocup.connector.reader.UIPopup;
import it.zenviro.setup.SetupKey;
import it.zenviro.transformer.emulator.EmulationRequest;

import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

/**
 * With XmlAccessType.NONE, JAXB binds nothing implicitly, so only the getters annotated with
 * XmlElement below are mapped: component type, dynamisms, fun, oid and OTitle.
 */
@XmlRootElement
@XmlAccessorType(XmlAccessType.NONE)
public interface TelbetixUIComponent extends VariableContext, IdentifiableComponent
{
	void addDynamism(Dynamism dynamism);

	String addExtendedDebug(String extendedDebug);

	boolean existsAndNotEmptyAttribute(SetupKey setupKey, String paramName);

	boolean existsAndNotEmptyAttribute(String paramName);

	List<Action> getActions();

	/**
	 * The wildcard return type lets an implementation return a list typed with its own component
	 * subtype.
	 */
	List<? extends TelbetixUIComponent> getAncestors();

	/**
	 * Attribute reads come in plain and resolved forms, each scoped either by a ComponentType or a
	 * SetupKey or by neither.
	 */
	String getAttributeValue(ComponentType componentType, String attributeName);

	String getAttributeValue(String attributeName);

	@XmlElement
	ComponentType getComponentType();

	String getDebugInfo();

	String getDefaultEvent();

	@XmlElement
	List<Dynamism> getDynamisms();

	List<Dynamism> getDynamisms(String hookingEventName);

	EmulationRequest getEmulationRequest();

	String getExtendedDebug();

	@XmlElement
	String getFun();

	String getIco();

	String getIdsToNotifyOnClose();

	List<TelbeTixMessage> getMessages();

	TelbetixUIComponent getNotifyFrom();

	@XmlElement
	String getOid();

	@XmlElement
	String getOTitle();

	TelbetixUIComponent getParent();

	/**
	 * The return type is the boxed Integer rather than int, so an implementation may return null.
	 */
	Integer getRefreshSeconds();

	String getResolvedAttributeValue(ComponentType componentType, String attributeName);

	String getResolvedAttributeValue(SetupKey setupKey, String attributeName);

	String getResolvedAttributeValue(SetupKey setupKey, String attributeName, VariableContext provider);

	String getResolvedAttributeValue(String attributeName);

	String getResolvedAttributeValue(String attributeName, VariableContext provider);

	Section getSection();

	Setup getSetup();

	String getStyleClass();

	String getTitle();

	String getToolState();

	UIPopup getUIPopup();

	Webup getWebup();

	boolean hasDynamisms();

	boolean isLoaded();

	boolean isInDialog();

	void setActions(List<Action> actions);

	void setDynamisms(List<Dynamism> dynamisms);

	void setEmulationRequest(EmulationRequest emulationRequest);

	void setFun(String fun);

	void setIco(String ico);

	void setIdsToNotifyOnClose(String idsToNotifyOnClose);

	void setKey(String key);

	void setLoaded(boolean loaded);

	void setNotifyFrom(TelbetixUIComponent notifyFrom);

	void setOid(String oid);

	void setOTitle(String oTitle);

	/**
	 * The parent is set as a Section, while getParent returns the wider TelbetixUIComponent type.
	 */
	void setParentComponent(Section parentComponent);

	void setSetup(Setup setup);

	void setStyleClass(String styleClass);

	void setToolState(String toolState);

	void setUIPopup(UIPopup uiPopup);

	void setWebup(Webup webup);

	// BACKIMG

	void setBackgroundURL(String value);

	/**
	 * The background image settings are plain strings, each paired with its own setter.
	 */
	String getBackgroundURL();

	void setImageRepeat(String value);

	String getImageRepeat();

	void setImageCenter(String value);

	String getImageCenter();

	void setImageSize(String value);

	String getImageSize();

	void setImageTop(String value);

	String getImageTop();

	void setImageLeft(String value);

	String getImageLeft();

}
