/*
 * Base implementation shared by UI components: it holds identity, setup, dynamisms, variables,
 * popup and display data, and it resolves setup attributes through a fixed lookup chain. Attribute
 * resolution checks a per-key default setup entry first, then the component's own Setup, then the
 * webup's global setup selected by the component's Parent attribute, evaluating expressions
 * through a VariableContext that defaults to the component itself. The parent chain runs through
 * the owning section's parent component or, with no section, the webup; ancestor lists and dialog
 * membership walk that chain, and getParentVariableContext and getVariableContextAnchestors expose
 * it as variable contexts. Subclasses supply only the component type, which picks the setup key
 * and the default event.
 */
package it.zenviro.comp;

import com.telbetix.interpreter.VariableContext;

import it.zenviro.comp.button.Button;
import it.zenviro.comp.gui.Webup;
import it.zenviro.comp.scheda.Section;
import it.zenviro.dyn.Dynamism;
import it.zenviro.loocup.connector.reader.Action;
import it.zenviro.loocup.connector.reader.Setup;
import it.zenviro.loocup.connector.reader.SetupEntry;
import it.zenviro.loocup.connector.reader.TelbeTixMessage;
import it.zenviro.loocup.connector.reader.UIPopup;
import it.zenviro.setup.SetupKey;
import it.zenviro.transformer.emulator.EmulationRequest;
import it.zenviro.transformer.smeupobj.TelbetixObject;
import it.zenviro.transformer.tree.TelbetixTreeNode;

import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.stream.Collectors;

public abstract class BasicTelbetixUIComponent implements TelbetixUIComponent {

  private static final long serialVersionUID = 1L;

  /**
   * The list is created lazily by getDynamisms, so callers get a list even before any dynamism is
   * added.
   */
  private List<Dynamism> dynamisms;
  private String key;
  private String id; // da oid può avere colon ":"
  /**
   * This is derived from id by setKey, with colons turned into underscores, and has no setter of
   * its own.
   */
  private String normid; // nome legale da alpha web 1
  private String fun;
  private String  ico;
  private String toolState;
  private List<TelbeTixMessage> messages;
  private String oTitle;
  private String styleClass = "";
  private boolean loaded;
  private String backgroundURL;
  private String imageRepeat;
  private String imageCenter;
  private String imageSize;
  private String imageTop;
  private String imageLeft;

  private TelbetixUIComponent notifyFrom;
  private List<Action> actions;
  protected Setup setup;
  private UIPopup uiPopup;
  /**
   * Keys are case-insensitive, so putting "Name" and then "NAME" writes one entry; getVariables
   * hands out this live map.
   */
  private final Map<String , String> variables = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);
  private Webup webup;
  private String debugInfo;
  private Section section = null;
  private String idsToNotifyOnClose;
  private String rowObject;
  /**
   * The value is final and always false, and no setter exists for it.
   */
  private final Boolean showCmdBar = false;
  private TelbetixTreeNode uiExtButtons = null;
  private EmulationRequest emulationRequest;
  /**
   * Text from every addExtendedDebug call accumulates here, starting from an empty string.
   */
  private String extendedDebug = new String();

  /**
   * This is a per-key override of the setup: when an entry exists for a SetupKey, attribute checks
   * and resolution for that key read only this entry and skip both the component setup and the
   * webup global setup.
   */
  private final Map<SetupKey , SetupEntry> defaultSetup = new HashMap<>();


  @Override
  public final void addDynamism(Dynamism dynamism) {
    // Only this method sets the dynamism's source to the component; setDynamisms stores a list
    // without touching the source of its items.
    getDynamisms().add(dynamism);
    dynamism.setSource(this);
  }

  @Override
  public String addExtendedDebug(String debug) {
    // Appends a blank line, then a separator stamped with the current date and epoch milliseconds,
    // then the text, and returns the whole accumulated log rather than just the new part.
    extendedDebug = extendedDebug + "\n"
        + "\n***************************** " +  new Date() + " ms:" + System.currentTimeMillis()+ " " + "\n"
        + debug;

    return extendedDebug;
  }

  public Map<SetupKey , SetupEntry> getDefaultSetup() {
    return defaultSetup;
  }

  @Override
  public final boolean existsAndNotEmptyAttribute(SetupKey setupKey , String attribute) {
    if (defaultSetup != null && defaultSetup.get(setupKey) != null) {
      SetupEntry se = defaultSetup.get(setupKey);
      // With a default entry, the raw attribute is tested without expression evaluation or
      // trimming, so a value of two spaces counts as present here but would count as empty in the
      // setup branch below.
      return se.getAttributes().get(attribute) != null && !"".equals(se.getAttributes().get(attribute));
    } else if (null != setup) {
      String resolvedAttribute = null;
      // Dazionazione Setup della scheda
      if (getSetup().existsAttribute(setupKey , attribute)) {
        resolvedAttribute = getResolvedAttributeValue(setupKey , attribute);
      }
      // Dataizione dal Setup globale
      if (resolvedAttribute == null) {
        resolvedAttribute = getAttrFromWebup(setupKey , attribute);
      }
      // Emptiness is tested after trimming and on the evaluated value.
      return (null != resolvedAttribute && !"".equals(resolvedAttribute.trim()));
    } else {
      // With neither a default entry nor a setup, the webup global setup is not consulted either.
      return false;
    }

  }

  @Override
  public boolean existsAndNotEmptyAttribute(String attribute) {
    return existsAndNotEmptyAttribute(getComponentType().getSetupKey() , attribute);
  }

  /**
   * @return the actions
   */
  @Override
  public List<Action> getActions() {
    return actions;
  }

  @Override
  public List<? extends TelbetixUIComponent> getAncestors() {
    // The list starts with this component, followed by each parent, nearest first, until getParent
    // returns null.
    final List<TelbetixUIComponent> components = new LinkedList<>();
    components.add(this);
    TelbetixUIComponent p = this.getParent();
    while (p != null) {
      components.add(p);
      p = p.getParent();
    }
    return components;
  }

  //get attribute from global setup definition of the webup
  private String getAttrFromWebup(SetupKey setupKey , String attribute) {
    // Parent is read from the component's own type setup, not from setupKey, and it names the
    // group inside the webup global setup; with no Parent, null is returned straight away.
    String parent = getAttributeValue("Parent");
    String attr = null;
    if (parent != null) {
      // The webup setup map is indexed by this component's type key, while setupKey and the Parent
      // value select the attributes within it, so the webup must be set whenever Parent is
      // present.
      Setup wSetup = getWebup().getSetupMap().get(getComponentType().getSetupKey());
      String temp = null == wSetup ? null : wSetup.getAttributes(setupKey , getAttributeValue("Parent")).get(attribute);
      if (null != temp) {
        // The value is evaluated by the webup rather than by the caller-supplied context.
        attr = getWebup().evaluateExpression(temp);
      }
    }
    return attr;
  }

  @Override
  public String getAttributeValue(ComponentType type , String attribute) {
    // Returns the raw, unevaluated value from the component setup, or null when no setup is
    // assigned; the default setup and the webup global setup are ignored.
    return getSetup() == null ? null : getSetup().getAttributes(type.getSetupKey()).get(attribute);
  }

  @Override
  public String getAttributeValue(String attribute) {
    return getAttributeValue(getComponentType() , attribute);
  }

  @Override
  public abstract ComponentType getComponentType();

  @Override
  public ContextType getContextType() {
    return ContextType.SEC;
  }

  @Override
  public String getDebugInfo() {
    return debugInfo;
  }

  @Override
  public String getDefaultEvent() {
    return getComponentType().getDefaultEvent();
  }

  @Override
  public final List<Dynamism> getDynamisms() {
    if (null == dynamisms) {
      dynamisms = new LinkedList<>();
    }
    return dynamisms;
  }

  @Override
  public final List<Dynamism> getDynamisms(String eventName) {
    // An event matches by name, ignoring case. When the requested name equals the component's
    // default event, dynamisms with event "defaultevent" or an empty event also match. For
    // example, with default event "click", asking for "CLICK" returns those with events "click",
    // "DefaultEvent" and "", while asking for "change" returns only the "change" ones.
    return getDynamisms().stream().filter(d -> eventName.equalsIgnoreCase(d.getEvent()) ||
    // trattiamo defaultEvent come "event vuoto"
        getDefaultEvent().equalsIgnoreCase(eventName) &&
            (d.getEvent().equalsIgnoreCase("defaultevent") || d.getEvent().isEmpty())).collect(Collectors.toList());
  }

  @Override
  public EmulationRequest getEmulationRequest() {
    return emulationRequest;
  }

  @Override
  public String getExtendedDebug() {
    return extendedDebug;
  }

  public void setExtendedDebug(String info) {
    extendedDebug = info;
  }

  /**
   * @return the fun
   */
  @Override
  public String getFun() {
    return fun;
  }

  @Override
  public String getIco() {
    return ico;
  }

  /**
   * @return the idsToNotifyOnClose
   */
  @Override
  public String getIdsToNotifyOnClose() {
    return idsToNotifyOnClose;
  }

  /**
   * @return the key
   */
  @Override
  public String getKey() {
    // Returns the id field set by setKey, while getOid returns the separate key field set by
    // setOid.
    return id;
  }

  public String getNormId() {
    return normid;
  }

  /**
   * @return the messages
   */
  @Override
  public List<TelbeTixMessage> getMessages() {
    return messages;
  }

  /**
   * @return the notifyFrom
   */
  @Override
  public TelbetixUIComponent getNotifyFrom() {
    return notifyFrom;
  }


  @Override
  public final String getOid() {
    return key;
  }

  @Override
  public String getOTitle() {
    return oTitle;
  }
  
  @Override
  public TelbetixUIComponent getParent() {

    TelbetixUIComponent telbetixUIComponent;

    // A component placed in a section reports that section's parent component; without a section,
    // the webup is the parent.
    if (getSection() == null) {
      telbetixUIComponent = getWebup();
    } else {
      telbetixUIComponent = getSection().getParentComponent();
    }

    return telbetixUIComponent;

  }

  @Override
  public VariableContext getParentVariableContext() {
    return getParent();
  }

  @Override
  public Integer getRefreshSeconds() {
    Integer refreshSeconds = null;
    final Map<String , String> setupMap = getSetupMap();
    if (null != setupMap) {
      final String refreshAsString = setupMap.get("Refresh");
      if (null != refreshAsString && !refreshAsString.trim().isEmpty()) {
        // For example, a Refresh of " 30 " yields 30, and a blank or absent value yields null; a
        // non-numeric value makes Integer.valueOf throw NumberFormatException.
        refreshSeconds = Integer.valueOf(refreshAsString.trim());
      }
    }
    return refreshSeconds;
  }

  public Map<String , String> getResolvedAttributes(SetupKey setupKey) {
    return getResolvedAttributes(setupKey , this);
  }

  public Map<String , String> getResolvedAttributes(SetupKey setupKey , VariableContext ctx) {
    // Evaluates every attribute of the key's setup group in ctx. Unlike getResolvedAttributeValue,
    // it consults neither the default setup nor the webup, and without a setup it returns an empty
    // map.
    Map<String , String> resolvedAttributes = new HashMap<>();

    if (null != getSetup()) {

      // @formatter:off
      getSetup().getAttributes(setupKey)
          .entrySet()
          .stream()
          .forEach(entry -> resolvedAttributes.put(entry.getKey() ,
              ctx.evaluateExpression(entry.getValue())));
      // @formatter:on    
    }
    return resolvedAttributes;
  }

  @Override
  public String getResolvedAttributeValue(ComponentType type , String attribute) {
    return getResolvedAttributeValue(type.getSetupKey() , attribute);
  }

  @Override
  public String getResolvedAttributeValue(SetupKey setupKey , String attribute) {
    return getResolvedAttributeValue(setupKey , attribute , this);
  }

  @Override
  public String getResolvedAttributeValue(SetupKey setupKey , String attribute , VariableContext ctx) {
    String attr = null;
    // The lookup order is: the default setup entry for the key, evaluated in ctx; else the
    // component setup value, evaluated in ctx; else the webup global setup, evaluated by the
    // webup.
    if (getDefaultSetup() != null && getDefaultSetup().get(setupKey) != null) {
      attr = ctx.evaluateExpression(getDefaultSetup().get(setupKey).getAttributes().get(attribute));
    } else {
      attr = null != getSetup() && null != getSetup().getAttributes(setupKey)
          ? getSetup().getAttributes(setupKey).get(attribute) : null;
      // A null here, whether the attribute or its whole group is missing, falls through to the
      // webup global setup.
      if (null != attr) {
        attr = ctx.evaluateExpression(attr);
      } else {
        // get attributre from webup
        attr = getAttrFromWebup(setupKey , attribute);
      }
    }
    return attr;
  }

  @Override
  public String getResolvedAttributeValue(String attribute) {
    return getResolvedAttributeValue(getComponentType() , attribute);
  }

  @Override
  public String getResolvedAttributeValue(String attribute , VariableContext ctx) {
    return getResolvedAttributeValue(getComponentType().getSetupKey() , attribute , ctx);
  }

  /**
   * @return the rowObject
   */
  public String getRowObject() {
    return rowObject;
  }

  /**
   * @return the section
   */
  @Override
  public Section getSection() {
    return section;
  }

  @Override
  public Setup getSetup() {
    return setup;
  }

  private Map<String , String> getSetupMap() {
    Map<String , String> attributes = null;
    final Setup currentSetup = getSetup();
    if (null != currentSetup) {
      attributes =
          currentSetup.getAttributes(getComponentType().getSetupKey());
    }
    return attributes;
  }

  /**
   * @return the showCmdBar
   */
  public Boolean getShowCmdBar() {
    return showCmdBar;
  }

  @Override
  public String getStyleClass() {
    return styleClass;
  }

  @Override
  public String getTitle() {
    // The title is evaluated on every call, so it follows the current variable values.
    return evaluateExpression(getOTitle());
  }

  @Override
  public String getToolState() {
    return toolState;
  }

  /**
   * @return the uiExtButtons
   */
  public TelbetixTreeNode getUiExtButtons() {
    return uiExtButtons;
  }

  /**
   * @return the uiExtButtons as List
   */
  public List<TelbetixTreeNode> getUiExtButtonsAsList() {
    if (uiExtButtons == null) {
      return null;
    } else {
      // Copies the children into a new list, and returns null when no ext buttons were assigned.
      return uiExtButtons.getChildren().stream().collect(Collectors.toList());
    }
  }

  @Override
  public UIPopup getUIPopup() {
    return uiPopup;
  }

  /**
   * <i>Ottiene l'elenco dei bottoni elencati all'interno del popup</i>. <br/>
   * <b>ATT. non scrive in sessione. </b>
   *
   * @return Elenco di Button per i vari oggetti Telbetix contenuti nel Popup.
   */
  public List<Button> getUIPopupButtons() {
    List<Button> uiPopupButtons = new LinkedList<>();
    if (null != getUIPopup()) {
      for (Iterator<TelbetixTreeNode> iterator = getUIPopup().getTelbetixTreeNode().getChildren().iterator(); iterator.hasNext();) {
        TelbetixTreeNode telbetixTreeNode = iterator.next();
        final TelbetixObject so = telbetixTreeNode.getUserObject();
        // Keeps only objects of class J1;KEY and skips the J1;KEY;*NEXT entry.
        if ("J1;KEY".equalsIgnoreCase(so.getTelbetixClass().getCanonicalForm()) && !"J1;KEY;*NEXT".equalsIgnoreCase(so.getCanonicalForm())) {
          // Objects whose exec contains '#' are left out, while a null exec is kept.
          if (so.getExec() == null || !so.getExec().contains("#")) {
            // Each kept object becomes a new Button, copying tipo, parametro, testo, codice and
            // exec from the object.
            final Button button = new Button();
            button.setTelbetixObject(so);
            button.setTipo(button.getTelbetixObject().getTipo());
            button.setParametro(button.getTelbetixObject().getParametro());
            button.setDesc(button.getTelbetixObject().getTesto());
            button.setCodice(button.getTelbetixObject().getCodice());
            button.setExec(button.getTelbetixObject().getExec());
            uiPopupButtons.add(button);
          }
        }
      }
    }
    return uiPopupButtons;
  }

  @Override
  public List<? extends VariableContext> getVariableContextAnchestors() {
    return getAncestors();
  }

  @Override
  public Map<String , String> getVariables() {
    return variables;
  }

  /**
   * @return the webup
   */
  @Override
  public Webup getWebup() {
    return webup;
  }

  @Override
  public boolean hasDynamisms() {
    return (null != getDynamisms() && !getDynamisms().isEmpty());
  }

  public boolean isEventDisabled() {
    // Returns true when no dynamism is registered; getDynamisms never returns null, so this also
    // works on a component that has never had one added.
    return getDynamisms().isEmpty();
  }

  @Override
  public boolean isLoaded() {
    return loaded;
  }

  @Override
  public boolean isInDialog() {
    // The walk starts from the parent rather than this component and compares by identity with the
    // dialog's component, so the result is true only for descendants of that component.
    if (null != getWebup().getDialog()) {
      TelbetixUIComponent c = this.getParent();
      while (null != c) {
        if (c == getWebup().getDialog().getComponent()) {
          return true;
        }
        c = c.getParent();
      }
    }
    return false;
  }

  /**
   * @param actions the actions to set
   */
  @Override
  public void setActions(List<Action> actions) {
    this.actions = actions;
  }

  public void setDebugInfo(String debugInfo) {
    this.debugInfo = debugInfo;
  }

  public void setDefaultSetup(SetupEntry entry) {
    // The entry is stored under this component's own type key, replacing any previous one; from
    // then on that key resolves only from this entry.
    defaultSetup.put(getComponentType().getSetupKey() , entry);
  }

  /**
   * @param dynamisms the dynamisms to set
   */
  @Override
  public final void setDynamisms(List<Dynamism> dynamisms) {
    // The list is stored as given, so the source of its dynamisms is not set; passing null makes
    // getDynamisms start a fresh empty list.
    this.dynamisms = dynamisms;
  }

  @Override
  public void setEmulationRequest(EmulationRequest emulationRequest) {
    this.emulationRequest = emulationRequest;
  }

  /**
   * @param fun the fun to set
   */
  @Override
  public void setFun(String fun) {
    this.fun = fun;
  }

  @Override
  public void setIco(String ico) {
    this.ico = ico;
  }

  /**
   * @param idsToNotifyOnClose the idsToNotifyOnClose to set
   */
  @Override
  public void setIdsToNotifyOnClose(String idsToNotifyOnClose) {
    this.idsToNotifyOnClose = idsToNotifyOnClose;
  }

  /**
   * @param id the id to set
   */
  @Override
  public final void setKey(String id) {
    this.id = id;
    // id must be non-null, and normid is derived from it; for example, "A:B:1" becomes "A_B_1".
    this.normid = id.replace(":" , "_");
  }

  /**
   * @param loaded the loaded to set
   */
  @Override
  public void setLoaded(boolean loaded) {
    this.loaded = loaded;
  }

  /**
   * @param messages the messages to set
   */
  public void setMessages(List<TelbeTixMessage> messages) {
    this.messages = messages;
  }

  /**
   * @param notifyFrom the notifyFrom to set
   */
  @Override
  public void setNotifyFrom(TelbetixUIComponent notifyFrom) {
    this.notifyFrom = notifyFrom;
  }

  @Override
  public final void setOid(String key) {
    this.key = key;
  }

  /**
   * @param oTitle the oTitle to set
   */
  @Override
  public void setOTitle(String oTitle) {
    this.oTitle = oTitle;
  }

  /**
   * @param section the section to set
   */
  @Override
  public void setParentComponent(Section section) {
    // Setting a section moves getParent from the webup to that section's parent component.
    this.section = section;
  }

  /**
   * @param setup the setup to set
   */
  @Override
  public void setSetup(Setup setup) {
    this.setup = setup;
  }

  @Override
  public void setStyleClass(String styleClass) {
    this.styleClass = styleClass;
  }

  /**
   * @param toolState the toolState to set
   */
  @Override
  public void setToolState(String toolState) {
    this.toolState = toolState;
  }

  /**
   * Imposta il valore di uiExtButtons
   */
  public void setUiExtButtons(TelbetixTreeNode uiExtButtons) {
    this.uiExtButtons = uiExtButtons;
  }

  @Override
  public void setUIPopup(UIPopup uiPopup) {
    this.uiPopup = uiPopup;
  }

  /**
   * @param webup the webup to set
   */
  @Override
  public void setWebup(Webup webup) {
    this.webup = webup;
  }

  @Override
  public String getBackgroundURL() {
    return backgroundURL;
  }

  @Override
  public void setBackgroundURL(String backgroundURL) {
    this.backgroundURL = backgroundURL;
  }


  @Override
  public String toString() {
    // Shows the component type and the key field, which is the value of getOid, not of getKey.
    return getClass().getSimpleName() + "{\"comp\": \"" + getComponentType() + "\" - \"key\": \"" + key + "\"}";
  }

  /**
   * @return the imageRepeat
   */
  @Override
  public String getImageRepeat() {
    return imageRepeat;
  }

  /**
   * @param imageRepeat the imageRepeat to set
   */
  @Override
  public void setImageRepeat(String imageRepeat) {
    this.imageRepeat = imageRepeat;
  }

  /**
   * @return the imageCenter
   */
  @Override
  public String getImageCenter() {
    return imageCenter;
  }

  /**
   * @param imageCenter the imageCenter to set
   */
  @Override
  public void setImageCenter(String imageCenter) {
    this.imageCenter = imageCenter;
  }

  /**
   * @return the imageSize
   */
  @Override
  public String getImageSize() {
    return imageSize;
  }

  /**
   * @param imageSize the imageSize to set
   */
  @Override
  public void setImageSize(String imageSize) {
    this.imageSize = imageSize;
  }

  /**
   * @return the imageTop
   */
  @Override
  public String getImageTop() {
    return imageTop;
  }

  /**
   * @param imageTop the imageTop to set
   */
  @Override
  public void setImageTop(String imageTop) {
    this.imageTop = imageTop;
  }

  /**
   * @return the imageLeft
   */
  @Override
  public String getImageLeft() {
    return imageLeft;
  }

  /**
   * @param imageLeft the imageLeft to set
   */
  @Override
  public void setImageLeft(String imageLeft) {
    this.imageLeft = imageLeft;
  }

}
