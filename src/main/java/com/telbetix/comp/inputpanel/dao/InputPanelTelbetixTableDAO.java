/*
 * Loads, checks and submits an input panel whose form is backed by a table fetched from a remote
 * service through FUN strings built from provider templates. Loading parses the FUN, fetches the
 * table, wraps row 0 in a form, applies setup, runs *SETUP, may add an empty row and run *INIT,
 * builds the layout, decodes fields and reads extended parameters for "Eso" fields. check and
 * submit compare each field's current value with its old value, serialise the differences to XML
 * and send them. When the response reports an update, old values are aligned with current ones.
 * Public entry points open their own connection and close it in finally. The private init, setup
 * and layout helpers reuse the caller's open connection.
 */
package com.telbetix.comp.inputpanel.dao;

import com.telbetix.comp.api.AbstractComponentDAO;
import com.telbetix.comp.api.ComponentDAO;
import com.telbetix.comp.webup.dao.FunUtilityDAO;
import com.telbetix.util.TelbetixToXMLUtils;
import com.telbetix.webui.ComponentRemoved;
import com.telbetix.webup.model.dao.impl.telbetix.conf.WebUpFUNProvider;

import it.zenviro.comp.gui.Webup;
import it.zenviro.comp.inputpanel.ConfiguratorField;
import it.zenviro.comp.inputpanel.InputPanel;
import it.zenviro.comp.inputpanel.MultipleConfiguratorField;
import it.zenviro.comp.inputpanel.MultipleConfiguratorRow;
import it.zenviro.loocup.connector.Connection;
import it.zenviro.loocup.connector.TelbeTixException;
import it.zenviro.loocup.connector.reader.Setup;
import it.zenviro.loocup.connector.reader.TelbeTixMessage;
import it.zenviro.loocup.connector.reader.TelbetixEventReader;
import it.zenviro.setup.SetupKey;
import it.zenviro.sico.fun.parser.FUN;
import it.zenviro.sico.fun.parser.FUNParser;
import it.zenviro.transformer.ConversionException;
import it.zenviro.transformer.htm.FUNToHtmContent;
import it.zenviro.transformer.htm.TelbetixHtm;
import it.zenviro.transformer.layout.FUNToLayouts;
import it.zenviro.transformer.layout.NodeLayout;
import it.zenviro.transformer.smeupobj.TelbetixObject;
import it.zenviro.transformer.smeupobj.input.FUNToInputPanelCheck;
import it.zenviro.transformer.smeupobj.input.FUNToInputPanelInit;
import it.zenviro.transformer.smeupobj.input.FUNToInputPanelSetup;
import it.zenviro.transformer.smeupobj.input.FUNToInputPanelUpdate;
import it.zenviro.transformer.smeupobj.input.InputField;
import it.zenviro.transformer.smeupobj.input.InputFieldGroup;
import it.zenviro.transformer.smeupobj.input.InputFieldGroupFormTransformer;
import it.zenviro.transformer.smeupobj.input.InputFieldPlaceHolder;
import it.zenviro.transformer.smeupobj.input.XMLToInputPanelSetup;
import it.zenviro.transformer.table.Column;
import it.zenviro.transformer.table.FUNToTelbetixTable;
import it.zenviro.transformer.table.TelbetixTable;
import it.zenviro.transformer.table.form.InputPanelRequest;
import it.zenviro.transformer.table.form.InputPanelResponse;
import it.zenviro.transformer.table.form.TelbetixForm;
import it.zenviro.transformer.table.form.TelbetixFormTable;
import it.zenviro.util.TelbetixID;
import it.zenviro.webapp.telbetix.model.dao.impl.conf.FUNProvider;

import java.io.Reader;
import java.io.StringReader;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.stream.Collectors;

import javax.enterprise.event.Observes;
import javax.inject.Inject;
import javax.xml.stream.FactoryConfigurationError;
import javax.xml.stream.XMLStreamException;

/**
 * Component DAO for InputPanel. It builds every remote call from templates supplied by the
 * injected FUNProvider, and decodes object codes in batches through FunUtilityDAO.
 */
public class InputPanelTelbetixTableDAO extends AbstractComponentDAO<InputPanel> implements InputPanelDAO {

    /**
     * Each constant carries the token placed as the first argument of the "input_panel" template.
     * submit uses UPDATE only when no object supplies its own operation code.
     */
    private enum Operation {
        INIT("*INIT"), UPDATE("*UPDATE"), SETUP("*SETUP"), CHECK("*CHECK"), EXIT("*EXIT");

        private final String type;

        Operation(final String type) {
            this.type = type;
        }

        String getType() {
            return this.type;
        }
    }

    private static final Logger LOGGER = Logger.getLogger(InputPanelTelbetixTableDAO.class.getName());
    @Inject
    private FUNProvider webUpFUNProvider;
    @Inject
    private FunUtilityDAO funUtilityDAO;
    /**
     * Instance state rather than a local: submit resets it, and telbetixFormChanged sets it when it
     * meets an "Eso" field. Calls that overlap on one instance share this flag.
     */
    private boolean extendedParmExists;

    /**
     * Add empty row, for operations as insert.
     *
     * @param table
     */
    private static void addEmptyRow(final TelbetixTable table) {
        // Builds one entry per column, keyed by column code, whose value is an object made from
        // the column's canonical form plus ";". Collectors.toMap throws IllegalStateException if
        // two columns share a code.
        table.addRow(table.getColumns().stream()
                .collect(Collectors.toMap(Column::getCode, c -> new TelbetixObject(c.getCanonicalForm() + ";"))));
    }

    /**
     * Applied in telbetixFormChanged to both the old and the new value of every compared field, so
     * the request XML carries the swapped form of any bracket.
     */
    private static String encodeValue(String value) {
        String newValue = value;

        // Brackets are swapped wherever they appear. For example "a(b)" becomes "a*{*b*}*" and
        // "(b" becomes "*{*b". A null value throws here.
        if (value.indexOf("(") >= 0 || value.indexOf(")") >= 0) {
            newValue = value.replace("(", "*{*").replace(")", "*}*");
        }
        return newValue;
    }

    /**
     * Extracts a map of the contents of value. The keys are the texts preceding the outer brackets, the values are the contents of
     * the outer brackets.
     *
     * @param value String to be analysed and parsed
     * @return A Map containing an entry for each outer pair of parentheses. If there are no parentheses, the map is empty
     */
    static Map<String, String> extractValueList(final String value) {
        // A null value throws NullPointerException here. Text after the last closing bracket, and
        // any bracket left unclosed at the end, is never stored.
        char[] charArray = value.toCharArray();
        Map<String, String> values = new HashMap<>();
        String temp = "";
        String key = "";
        // Nesting depth of brackets. Only a change between depth 0 and depth 1 opens or closes an
        // entry.
        int counter = 0;
        for (char element : charArray) {

                // Example "A(1) B(x(y))": "A" becomes the key and "1" is stored under it. " B"
                // becomes the next key. The inner "(" and ")" are kept in temp, so "x(y)" is
                // stored under "B".
                if (element == '(') {
                    if (counter == 0) {
                        key = temp;
                        temp = "";
                    } else if (counter > 0) {
                        temp = temp + element;
                    }

                    counter++;
                } else if (element == ')') {
                    // Pre-decrement: reaching zero closes the outer pair. The key is trimmed but
                    // the value is not, and a repeated key overwrites the earlier value.
                    if (--counter == 0) {
                        values.put(key.trim(), temp);
                        temp = "";
                    } else if (counter > 0) {
                        temp = temp + element;
                    }
                } else {
                    temp = temp + element;
                }

        }
        return values;
    }

    /**
     * Returns true as soon as one visible field carries a client-error message. A null field list
     * gives false. submit uses this to skip the remote call and only refresh the view.
     */
    private static boolean isClientCheckInError(final InputPanel ip) {
        boolean isInError = false;
        List<InputField> fields = ip.getVisibleFields();
        if (fields != null) {
            for (InputField field : fields) {
                if (field.getMessage() != null && field.getMessage().isClientError()) {
                    isInError = true;
                    break;
                }
            }
        }
        return isInError;
    }

    /**
     * A null or empty value leaves the panel untouched. Otherwise every visible field is
     * overwritten, and fields whose name is absent from the parsed map become null.
     */
    private static void setConfiguratorPanelValues(final InputPanel inputPanel, final String value) {
        if (value != null && !value.isEmpty()) {
            Map<String, String> values = extractValueList(value);
            for (InputField field : inputPanel.getVisibleFields()) {
                field.setValue(values.get(field.getName()));
            }
        }
    }

    /**
     * Check for form field changes and fill the request with the fields before and after the changes
     *
     * @param inputPanel
     * @param inputPanelRequest
     * @return true if at least one field has changed
     */
    private boolean telbetixFormChanged(final InputPanel inputPanel, final InputPanelRequest inputPanelRequest) {
        boolean atLeastOneFieldChanged = false;
        LOGGER.log(Level.INFO, "checking for modified fields...", inputPanel);
        TelbetixFormTable originalForm = (TelbetixFormTable) inputPanel.getTelbetixForm();
        // The request index is always 1.
        inputPanelRequest.setIndex(1);
        inputPanelRequest.setAfter(new LinkedList<>());
        inputPanelRequest.setBefore(new LinkedList<>());
        // The three modes are checked in order, so if more than one is set the last match wins:
        // update ("V") overrides delete ("A"), which overrides insert ("I"). With no mode set, no
        // operation is written here.
        if (originalForm.isInInsertMode()) {
            inputPanelRequest.setOperation("I");
        }
        if (originalForm.isInDeleteMode()) {
            inputPanelRequest.setOperation("A");
        }
        if (originalForm.isInUpdateMode()) {
            inputPanelRequest.setOperation("V");
        }

        for (InputField field : inputPanel.getTelbetixForm().getInputFieldList()) {

            // "Eso" fields never enter the before or after lists. They only raise the shared flag,
            // which lets submit send a request even when no other field changed.
            if ("Eso".equals(field.getGraphComp())) {
                setExtendedParmExists(true);
                continue;
            }
            // Every other field goes into the before list, and only modified fields go into the
            // after list. Example: three fields with one modified gives three before entries and
            // one after entry.
            InputField fieldBefore = new InputFieldPlaceHolder();
            InputField fieldAfter = new InputFieldPlaceHolder();
            fieldBefore.setName(field.getName());
            String oldValue = encodeValue(field.getOldValue());
            fieldBefore.setValue(oldValue);

            fieldBefore.setAutoEnter(field.getAutoEnter());
            inputPanelRequest.getBefore().add(fieldBefore);

            if (field.isModified()) {
                atLeastOneFieldChanged = true;
                fieldAfter.setName(field.getName());
                String newValue = encodeValue(field.getValue());
                fieldAfter.setValue(newValue);
                fieldAfter.setAutoEnter(field.getAutoEnter());
                inputPanelRequest.getAfter().add(fieldAfter);
            }
            LOGGER.log(Level.INFO,
                    "Field:" + field.getName() + " Before:" + fieldBefore.getValue() + " After:" + field.getValue(), inputPanel);
        }
        if (!atLeastOneFieldChanged) {
            LOGGER.log(Level.INFO, "...no modified fields.", inputPanel);
        }
        return atLeastOneFieldChanged;
    }

    /**
     * Pairs each field held by a layout leaf with the form's input field list through indexOf, so
     * InputField.equals decides the match. Leaf fields with no match keep their current message.
     */
    private static void updateFieldMessages(final TelbetixForm form) {
        for (NodeLayout<InputFieldGroup> layout : form.getLayouts()) {
            for (NodeLayout<InputFieldGroup> leaf : layout.getLeaves()) {

                if (leaf.getContent() != null) {
                    leaf.getContent().getFields().stream().forEach(f -> {
                        int fieldPosition = form.getInputFieldList().indexOf(f);
                        if (fieldPosition != -1) {
                            InputField field = form.getInputFieldList().get(fieldPosition);
                            f.setMessage(field.getMessage());
                        }
                    });
                }
            }
        }
    }

    @Override
    public InputPanel buildComponent(final String fun) {
        InputPanel inp = new InputPanel();
        inp.setKey(TelbetixID.nextUUID());
        inp.setFun(fun);
        return inp;
    }

    @Override
    public void callInit(final InputPanel inputPanel) {
        // The evaluated FUN only selects the connection. init builds its own FUN from the update
        // service.
        final String fun = inputPanel.evaluateExpression(inputPanel.getFun());
        Connection conn = null;
        try {
            conn = getConnection(fun);
            init(conn, inputPanel);
            // Insert mode is set even when init skipped its remote call because there is no update
            // service or insert is disabled.
            inputPanel.getTelbetixForm().setInInsertMode(true);
        } finally {
            if (null != conn) {
                conn.close();
            }
        }
    }

    @Override
    public InputPanelResponse check(final InputPanel inputPanel, final InputField inputField) {
        InputPanelResponse response = null;

        InputPanelRequest inputPanelRequest = new InputPanelRequest();
        if (telbetixFormChanged(inputPanel, inputPanelRequest) || inputPanel.getTelbetixForm().isAlwaysUpdate()) {

            LOGGER.log(Level.INFO, "*CHECK called on {0}", inputPanel);

            String xml = null;
            try {
                xml = TelbetixToXMLUtils.requestToTelbetixXML(inputPanelRequest);
            } catch (Exception e) {
                e.printStackTrace();
                return response;
            }

            // The triggering field's name is sent only when that field is auto-enter; otherwise
            // the last template argument is empty.
            final String fld = (null != inputField && inputField.getAutoEnter()) ? inputField.getName() : "";
            final String instanceId = inputPanel.getServiceInstanceId();
            final String updSvc = inputPanel.evaluateExpression(inputPanel.getUpdSvc());
            // The seven template arguments are, in order: operation, update service, evaluated
            // update parameters, instance id, request XML, evaluated extension and field. init,
            // setup, exit and submit fill the same positions.
            String fun = MessageFormat.format(getWebUpFUNProvider().getFUN("input_panel"), Operation.CHECK.getType(), updSvc,
                    inputPanel.evaluateExpression(inputPanel.getUpdPar()), instanceId, xml,
                    inputPanel.evaluateExpression(inputPanel.getUpdExt()), fld);
            inputPanel.addExtendedDebug("*CHECK: Updating INPUT PANEL with FUN: " + fun);

            inputPanel.addExtendedDebug("Resolved as: " + fun);
            Connection conn = null;
            try {
                conn = getConnection(fun);

                FUNToInputPanelCheck funToInputPanelCheck = new FUNToInputPanelCheck();
                funToInputPanelCheck.setConnection(conn);
                 response = funToInputPanelCheck.transform(fun, inputPanel.getTelbetixForm(), inputPanel);

                inputPanel.addExtendedDebug("Response for *CHECK is: " + response.getDebugInfo());
                inputPanel.addExtendedDebug("Resulting input panel is: " + inputPanel);
                // The layout is rebuilt on this connection before the visible fields are reset.
                // The response flag is then cleared, because the reload has already been done
                // here.
                if (response.isReloadLayout()) {
                    layout(conn, inputPanel);
                    inputPanel.setVisibleFields(null);
                    response.setReloadLayout(false);
                }
                inputPanel.getVisibleFields().forEach(f -> {

                    // Only non-blank values are copied into the panel's variables, so a field
                    // cleared to blank leaves its previous variable value in place.
                    if (f.getValue() != null && !f.getValue().trim().isEmpty()) {
                        inputPanel.put(f.getName(), f.getValue());
                    }

                });

                // Aligning old values with current ones makes the next telbetixFormChanged call
                // report these fields as unchanged.
                if (response.isUpdate()) {
                    for (InputField field : inputPanel.getTelbetixForm().getInputFieldList()) {
                        field.setOldValue(field.getValue());
                    }
                }
            } catch (ConversionException ce) {
                LOGGER.log(Level.SEVERE, ce.getMessage());

            } finally {
                if (null != conn) {
                    conn.close();
                }
            }

        } else {
            return response;
        }
        // Runs whenever a request was sent, including after a ConversionException was logged.
        decodeFields(inputPanel);
        getViewUpdateEvent().fire(inputPanel);

        return response;
    }

    /**
     * The nested panel takes the father's key as its service instance id, or its own key when
     * there is no father. Fields that are not select-many-config use the fixed service "LOA32_SE"
     * with an empty question.
     */
    private InputPanel createConfigInputPanel(final TelbetixObject telbetixObject, final InputField f, final String fatherKey) {
        InputPanel confPanel = new InputPanel();
        confPanel.setKey(TelbetixID.nextUUID());

        if (confPanel.getServiceInstanceId() == null) {
            if (fatherKey != null) {
                confPanel.setServiceInstanceId(fatherKey);
            } else {
                confPanel.setServiceInstanceId(confPanel.getKey());
            }
        }

        confPanel.setWebup(webup.get());

        String confInpFun = getWebUpFUNProvider().getFUN("conf_inp");
        String service, question;
        if (f != null && f.isSelectManyConfig()) {
            // Service and question come from the "Cfm" extended attributes of the field. A missing
            // question becomes an empty string, so the template never receives null.
            service = f.getExtAttributeByName("Cfm", "InpGes");
            String qst = f.getExtAttributeByName("Cfm", "Qst");
            question = (qst == null) ? "" : qst;
        } else {
            service = "LOA32_SE";
            question = "";
        }
        String fun;
        // For a JL field the class is taken from the field's JL object instead of from the object
        // passed in.
        if (f != null && f.isJLTelbetixObject()) {
            fun = MessageFormat.format(confInpFun, service, f.getTelbetixObjectFromJL().getTelbetixClass().getCanonicalForm(), question);
        } else {
            fun = MessageFormat.format(confInpFun, service, telbetixObject.getTelbetixClass().getCanonicalForm(), question);
        }

        confPanel.setFun(fun);

        Setup setup = new Setup();
        setup.getAttributes(SetupKey.INP).put("UpdSvc", service);

        if (f != null && f.isSelectManyConfig()) {
        // Select-many-config panels pass type, parameter and question as T1, P1 and K1. All others
        // pass only Mod(INP).
        setup.getAttributes(SetupKey.INP)
                .put("UpdPar", "T1(" + telbetixObject.getTipo() + ") P1(" + telbetixObject.getParametro() + ") K1(" + question + ") Mod(INP)");
        } else {
            setup.getAttributes(SetupKey.INP).put("UpdPar", "Mod(INP)");
        }
        confPanel.setSetup(setup);
        load(confPanel, webup.get());
        return confPanel;
    }

    @Override
    public void decodeFields(final InputPanel inputPanel) {
        List<TelbetixObject> telbetixObjects = new ArrayList<>();
        if (inputPanel.isAutoDecode()) {
            inputPanel.getTelbetixForm().getInputFieldList().stream()
                    .filter(inpField -> inpField.isFieldDecodeSupported() && !"H".equals(inpField.getIO()))
                    .forEach(inpField -> telbetixObjects.add(inpField.getTelbetixObject()));
        }

        // Fields whose combo values are loaded, or whose object code is empty, are left out. JL
        // fields contribute their whole object list.
        inputPanel.getTelbetixForm().getInputFieldList().stream().filter(
                inpField -> inputPanel.hasToBeDecoded(inpField) && inpField.isFieldDecodeSupported() && !inpField.isLoadComboValues()
                && inpField.getTelbetixObject() != null && !inpField.getTelbetixObject().getCodice().isEmpty())
                .forEach(inpField -> {
                    if (inpField.isJLTelbetixObject()) {
                        telbetixObjects.addAll(inpField.getTelbetixObjectList());
                    } else {
                        telbetixObjects.add(inpField.getTelbetixObject());
                    }
                });

        if (!telbetixObjects.isEmpty()) {
            // One batch call decodes every collected object. The view event fires only once the
            // panel reports itself loaded.
            funUtilityDAO.getMultipleDec(telbetixObjects);
            if (inputPanel.isLoaded()) {
                this.getViewUpdateEvent().fire(inputPanel);
            }
        }

    }

    @Override
    public void exit(final InputPanel inputPanel) {
        if (inputPanel.hasUpdateService()) {
            LOGGER.info("*EXIT called on " + inputPanel);

            String instanceId = inputPanel.getServiceInstanceId();
            if (instanceId == null) {
                instanceId = TelbetixID.nextUUID();
                inputPanel.setServiceInstanceId(instanceId);
            }
            final String updSvc = inputPanel.evaluateExpression(inputPanel.getUpdSvc());
            String fun = MessageFormat.format(getWebUpFUNProvider().getFUN("input_panel"), Operation.EXIT.getType(), updSvc,
                    inputPanel.evaluateExpression(inputPanel.getUpdPar()), instanceId, "",
                    inputPanel.evaluateExpression(inputPanel.getUpdExt()), "");

            inputPanel.addExtendedDebug("Using fun: " + fun);
            inputPanel.addExtendedDebug("Resolved as: " + fun);
            Connection conn = null;
            try {

                conn = getConnection(fun);

                String xml = conn.prepareStatement(fun).executeToXMLString();

                inputPanel.addExtendedDebug("Response is: " + xml);

                inputPanel.addExtendedDebug("Resulting input panel is: " + inputPanel);

            } catch (ConversionException ce) {
                LOGGER.log(Level.SEVERE, ce.getMessage());

            } finally {
                if (null != conn) {
                    conn.close();
                }
            }
        }

    }

    FunUtilityDAO getFunUtilityDAO() {
        return funUtilityDAO;
    }

    FUNProvider getWebUpFUNProvider() {
        return webUpFUNProvider;
    }

    /**
     * Uses the caller's open connection and does not close it. Acts only when there is an update
     * service and insert is enabled.
     */
    private void init(final Connection conn, final InputPanel inputPanel) {

        if (inputPanel.hasUpdateService() && inputPanel.getTelbetixForm().insertEnabled()) {
            LOGGER.info("*INIT called on " + inputPanel.getKey());
            inputPanel.addExtendedDebug("*INIT called on : " + inputPanel.getKey());

            TelbetixFormTable form = (TelbetixFormTable) inputPanel.getTelbetixForm();

            String instanceId = inputPanel.getServiceInstanceId();
            if (instanceId == null) {
                instanceId = TelbetixID.nextUUID();
                inputPanel.setServiceInstanceId(instanceId);
            }
            final String updSvc = inputPanel.evaluateExpression(inputPanel.getUpdSvc());
            String fun = MessageFormat.format(getWebUpFUNProvider().getFUN("input_panel"), Operation.INIT.getType(), updSvc,
                    inputPanel.evaluateExpression(inputPanel.getUpdPar()), instanceId, "",
                    inputPanel.evaluateExpression(inputPanel.getUpdExt()), "");

            inputPanel.addExtendedDebug("Using fun: " + fun);

            inputPanel.addExtendedDebug("Resolved as: " + fun);
                FUNToInputPanelInit funToInputPanelInit = new FUNToInputPanelInit();
                funToInputPanelInit.setConnection(conn);
                // The form is passed to the transformer; the returned response is used here only
                // for debug text.
                final InputPanelResponse response = funToInputPanelInit.transform(fun, form);

            inputPanel.addExtendedDebug("Response from server: " + response.getDebugInfo());
            inputPanel.addExtendedDebug("Read as: " + response);

            inputPanel.addExtendedDebug("Resulting input panel is: " + inputPanel);

        }
    }

    @Override
    public void insertMode(final InputPanel inputPanel) {
        if (inputPanel.hasUpdateService()) {
            LOGGER.info("*INIT called on " + inputPanel);
        }

    }

    private void layout(final Connection conn, final InputPanel inputPanel) {
        final String layoutName = inputPanel.getLayoutName();
        // A remote layout is used only when a layout name is set and the "*Request.DEVICETYPE"
        // variable is not "P". Every other case falls through to the single-group default.
        if (null != layoutName && !layoutName.isEmpty() && !"P".equals(inputPanel.getWebup().getVariables().get("*Request.DEVICETYPE"))) {
            String fun;
            // A name with ";" is split into two template arguments. Example: "S1;X" gives "S1" and
            // "X". A name ending in ";" with nothing after it splits into one part, so index 1
            // throws.
            if (layoutName.contains(";")) {
                var scp = layoutName.split(";")[0];
                var sec = layoutName.split(";")[1];
                fun = MessageFormat.format(webUpFUNProvider.getFUN("prototype_xml"), scp, sec);
            } else {
                fun = MessageFormat.format(webUpFUNProvider.getFUN("layout_handler"), layoutName);
            }
            try {
                FUNToLayouts<InputFieldGroup> funToLayouts = new FUNToLayouts<>();
                funToLayouts.setConnection(conn);
                funToLayouts.setContentTransformer(new InputFieldGroupFormTransformer(inputPanel.getTelbetixForm()));
                inputPanel.addExtendedDebug("******LAYOUT CALLED :" + layoutName);
                inputPanel.getTelbetixForm().setLayouts(funToLayouts.transform(fun));
                inputPanel.addExtendedDebug("******XML From Layout :" + funToLayouts.getDebugInfo());
                inputPanel.setLayoutDebug(funToLayouts.getDebugInfo());
            } catch (FactoryConfigurationError ex) {
                Logger.getLogger(InputPanelTelbetixTableDAO.class.getName()).log(Level.SEVERE, null, ex);
            }

        } else {
            // Default layout: a horizontal root titled "Input Panel" with one full-width child.
            // That child holds every form field in list order, using the panel's fieldsPerCol and
            // position.
            NodeLayout<InputFieldGroup> root = new NodeLayout<>();
            root.getAttributes().put("Title", "Input Panel");
            root.setHorizontal(true);
            NodeLayout<InputFieldGroup> lonelyChild = new NodeLayout<>();
            root.getChildren().add(lonelyChild);
            lonelyChild.setDim("100%");
            lonelyChild.setContent(new InputFieldGroup());
            lonelyChild.getContent().setFieldsPerCol(inputPanel.getFieldsPerCol());
            lonelyChild.getContent().setPosition(inputPanel.getPosition());
            inputPanel.getTelbetixForm().getInputFieldList().stream()
                    .forEach(f -> lonelyChild.getContent().getFields().add(f));
            List<NodeLayout<InputFieldGroup>> layouts = new LinkedList<>();
            layouts.add(root);
            inputPanel.getTelbetixForm().setLayouts(layouts);
        }

    }

    private InputPanel loadInputPanel(final InputPanel inputPanel, final String funToLaunch) {
        // Configurator fields from any earlier load are cleared before the form is rebuilt.
        inputPanel.getMultiConfigFields().clear();
        String instanceId = inputPanel.getServiceInstanceId();
        if (instanceId == null) {
            instanceId = TelbetixID.nextUUID();
            inputPanel.setServiceInstanceId(instanceId);
        }
        FUNParser fp = new FUNParser();

        FUN funToModify = fp.parse(funToLaunch);
        String ss = funToModify.getSetupSetup() + "";

        funToModify.setSetupSetup(ss);
        // The FUN string gets ID (the instance id in braces), an empty FLD, RID "1" and an empty
        // Context added to its setup.
        String fun = FUNParser.addToSetupSetup(funToLaunch, "ID", "{" + inputPanel.getServiceInstanceId() + "}");
        fun = FUNParser.addToSetupSetup(fun, "FLD", "");
        fun = FUNParser.addToSetupSetup(fun, "RID", "1");
        fun = FUNParser.addToSetupSetup(fun, "Context", "");

        FUNToTelbetixTable funToTable = new FUNToTelbetixTable();
        TelbetixTable table = null;
        Connection conn = null;
        try {
            conn = getConnection(fun);
            funToTable.setConnection(conn);
            table = funToTable.transform(fun);
            // The form is bound to row 0 of the fetched table.
            TelbetixForm telbetixForm = new TelbetixFormTable(table, 0, inputPanel);
            inputPanel.setTelbetixForm(telbetixForm);

            System.out.println("Input panel id: " + inputPanel.getKey());
            if (table.getVariables() != null) {
                inputPanel.executeAssignments(table.getVariables());
            }
            List<TelbeTixMessage> messages = table.getMessages();
            if (messages != null) {
                for (TelbeTixMessage message : messages) {
                    sendMessage(inputPanel, message);
                }
            }
            applySetup(inputPanel, table.getSetup());
            telbetixForm.setReadOnly(inputPanel.getReadOnly());

            // Without an update service there is no remote update, so a panel that is not
            // read-only is made locally updatable.
            if (!inputPanel.hasUpdateService() && !inputPanel.getReadOnly()) {
                telbetixForm.setUpdateEnabled(true);
            }

            ComponentDAO.applyUIPopup(inputPanel, table.getUIPopup());

            inputPanel.addExtendedDebug("New INP from fun: " + inputPanel.getFun());
            inputPanel.addExtendedDebug("Fun resolved as: " + fun);
            inputPanel.addExtendedDebug("XML Response: " + inputPanel.getDebugInfo());
            inputPanel.addExtendedDebug("Input panel: " + inputPanel);

            // EXU setup XML completes the form with extended field settings. XML errors are
            // rethrown as TelbeTixException, which the ConversionException handler below does not
            // catch.
            if (null != table.getSetup() && null != table.getSetup().getSetupAsXML(SetupKey.EXU)) {
                final String setupXmlAsString = table.getSetup().getSetupAsXML(SetupKey.EXU);
                final Reader reader = new StringReader(setupXmlAsString);

                LOGGER.finest("Getting the extended inputfield xml as string" + setupXmlAsString);

                try {
                    TelbetixEventReader xmlEventReader = new TelbetixEventReader(reader);
                    XMLToInputPanelSetup.completeForm(xmlEventReader, telbetixForm);
                } catch (XMLStreamException e) {
                    throw new TelbeTixException(e);
                } catch (FactoryConfigurationError e) {
                    throw new TelbeTixException(e);
                }

            }

            // *SETUP runs after the form and its setup are complete, and before the empty row and
            // the layout are added.
            setup(conn, inputPanel);

            boolean forceInsert = false;
            // An empty table with insert enabled gets one blank row, enters insert mode and, only
            // when the form asks for an init row, runs *INIT after the layout is built.
            if (table.getRows().isEmpty() && inputPanel.getTelbetixForm().insertEnabled()) {
                forceInsert = true;
                addEmptyRow(table);
            }
            if (forceInsert && (telbetixForm.insertEnabled() != null && telbetixForm.insertEnabled())) {
                telbetixForm.setInInsertMode(true);
            }
            layout(conn, inputPanel);
            if (forceInsert && inputPanel.getTelbetixForm().getInitRow() && null != inputPanel.getTelbetixForm().insertEnabled()
                    && inputPanel.getTelbetixForm().insertEnabled()) {
                init(conn, inputPanel);

                inputPanel.getTelbetixForm().setInInsertMode(true);
            }
            inputPanel.addExtendedDebug("Begin fields decoding... ");
            decodeFields(inputPanel);
            inputPanel.addExtendedDebug("...done. ");
            inputPanel.getTelbetixForm().getInputFieldList().forEach(f -> {
                // Every value, including null, is copied into the panel's variables. For "Eso"
                // fields this copy happens before the value is replaced by the extended parameters
                // read below.
                inputPanel.put(f.getName(), f.getValue());



                if ("Eso".equals(f.getGraphComp())) {
                    inputPanel.addExtendedDebug("loading Extended parameter (Eso field): " + f.getTelbetixObject().getCanonicalForm());
                    // Any missing "Eso" attribute becomes an empty string before it is used as a
                    // template argument.
                    final String parmAttribute = null == f.getExtAttributeByName("EsoAtt")?"":f.getExtAttributeByName("EsoAtt");
                    final String t1 = null == f.getExtAttributeByName("EsoT1")?"":f.getExtAttributeByName("EsoT1");
                    final String p1 = null == f.getExtAttributeByName("EsoP1")?"":f.getExtAttributeByName("EsoP1");
                    final String k1 = null == f.getExtAttributeByName("EsoK1")?"":f.getExtAttributeByName("EsoK1");
                    f.setValue(readExtendedParms(inputPanel, parmAttribute, t1, p1, k1));
                }
            });

        } catch (ConversionException ce) {
            LOGGER.log(Level.SEVERE, ce.getMessage());
        } finally {
            if (null != conn) {
                conn.close();
            }
        }

        return inputPanel;
    }

    public void onComponentRemoved(@Observes @ComponentRemoved final InputPanel c) {
        // CDI observer: removing a panel always triggers its *EXIT call.
        this.exit(c);
    }


    public void onConfigure(@Observes final ConfiguratorField configuratorField) {
        // CDI observer. The nested panel is built with no field, so it uses the fixed service, and
        // it takes the father's instance id.
        InputPanel confPanel = createConfigInputPanel(configuratorField.getTelbetixObject(), null, configuratorField.getFather().getServiceInstanceId());

        configuratorField.setConfPanel(confPanel);
        setConfiguratorPanelValues(confPanel, configuratorField.getValue());
                            List<TelbetixObject> toDecode = new ArrayList<>();
        confPanel.getTelbetixForm().getVisibleInputFields().forEach(field -> {
            TelbetixObject so = field.getTelbetixObject();
            // Only objects that can be decoded and have a non-blank code are batched for decoding.
            if (so.canBeDecoded() && so.getCodice() != null && !so.getCodice().trim().isEmpty()) {
                toDecode.add(field.getTelbetixObject());
            }
        });
        if (!toDecode.isEmpty()) {
            funUtilityDAO.getMultipleDec(toDecode);
        }
    }

    @Override
    public void onMultipleConfigure(final MultipleConfiguratorField multiField) {
        List<TelbetixObject> objList = multiField.getTelbetixObjectList();
        InputField f = multiField.getFather().getTelbetixForm().getInputFieldByName(multiField.getName());
        InputPanel confPanel = createConfigInputPanel(multiField.getTelbetixObject(), f, multiField.getFather().getServiceInstanceId());
        multiField.setConfPanel(confPanel);
        int count = 0;
        // The header row has index -1 and holds one blank placeholder per visible field, with
        // label, IO and type/parameter but an empty code.
        MultipleConfiguratorRow headerRow = new MultipleConfiguratorRow(-1);
        for (InputField field : confPanel.getVisibleFields()) {
            InputFieldPlaceHolder placeholder = new InputFieldPlaceHolder();
            placeholder.setName(field.getName());
            placeholder.setValue("");
            placeholder.setTesto(field.getTesto());
            placeholder.setIO(field.getIO());
            TelbetixObject tempSo = new TelbetixObject(field.getTelbetixObject().getTipo(), field.getTelbetixObject().getParametro(), "");

            placeholder.setTelbetixObject(tempSo);
            headerRow.getFields().add(placeholder);
        }
        multiField.setHeaderRow(headerRow);
        for (TelbetixObject so : objList) {

            // Each object's code is parsed as bracketed name(value) pairs. Example: "A(1) B(2)"
            // with visible fields A, B and C gives values 1, 2 and null. Rows are numbered from 0.
            Map<String, String> values = extractValueList(so.getCodice());
            MultipleConfiguratorRow row = new MultipleConfiguratorRow(count++);
            for (InputField field : confPanel.getVisibleFields()) {
                String value = values.get(field.getName());
                InputFieldPlaceHolder placeholder = new InputFieldPlaceHolder();
                placeholder.setName(field.getName());
                placeholder.setValue(value);
                placeholder.setTesto(field.getTesto());
                placeholder.setIO(field.getIO());
                TelbetixObject tempSo = new TelbetixObject(field.getTelbetixObject().getTipo(), field.getTelbetixObject().getParametro(), value);

                placeholder.setTelbetixObject(tempSo);
                row.getFields().add(placeholder);
            }
            multiField.addNewRow(row);

        }
        List<TelbetixObject> telbetixObjects = multiField.getDecodableObjects();
        if (!telbetixObjects.isEmpty()) {
            funUtilityDAO.getMultipleDec(telbetixObjects);
        }
    }

    private String readExtendedParms(final InputPanel inputPanel, final String parmAttribute, final String t1, final String p1, final String k1) {
            // Read path. The returned content becomes the "Eso" field's value, or null if the
            // transform fails.
            return extendedParmsHandler(inputPanel, "FRM", parmAttribute, t1, p1, k1, "LET", "");
        }

    private void insertOrUpdateExtendedParms(final InputPanel inputPanel, final String parmAttribute, final String t1, final String p1, final String k1,
            final String text) {
        // The text is trimmed and wrapped between the start and end markers. A null text throws at
        // trim.
        extendedParmsHandler(inputPanel, "FBK", parmAttribute, t1, p1, k1, "01", "_$_STXT_$_" + text.trim() + "_$_ETXT_$_");
    }

    private void deleteExtendedParms(final InputPanel inputPanel, final String parmAttribute, final String t1, final String p1, final String k1){

        // Same call as the write path, with operation "04" and empty text.
        extendedParmsHandler(inputPanel, "FBK", parmAttribute, t1, p1, k1, "04", "");

    }

    private String extendedParmsHandler(final InputPanel inputPanel, final String funType, final String parmAttribute, final String t1, final String p1,
            final String k1, final String operation, final String text) {
        String contentAsString = null;
        // Eight template arguments; parmAttribute fills two positions.
        final String fun = MessageFormat.format(getWebUpFUNProvider().getFUN("eso_extended_parms"), funType, parmAttribute, t1, p1, k1, operation,
                parmAttribute, text);

        Connection conn = null;
        try {
            conn = getConnection(fun);

            FUNToHtmContent funToHtmContent = new FUNToHtmContent();
            funToHtmContent.setConnection(conn);

            TelbetixHtm telbetixHtm = funToHtmContent.transform(fun);
            contentAsString = telbetixHtm.getData();
            List<TelbeTixMessage> telbetixMessageList = telbetixHtm.getMessages();
            // Server messages are forwarded to the panel before the content is returned.
            if (telbetixMessageList.size() > 0) {
                this.sendMessages(inputPanel, telbetixMessageList);
            }

        } catch (ConversionException ce) {
            LOGGER.log(Level.SEVERE, ce.getMessage());
        } finally {
            if (null != conn) {
                conn.close();
            }
        }
        return contentAsString;
    }

    @Override
    public InputPanel reload(final InputPanel inputPanel, final String funToLaunch, final Webup webup) {

        // Delegates the whole load to loadInputPanel.
        return loadInputPanel(inputPanel, funToLaunch);
    }

    void setFunUtilityDAO(FunUtilityDAO funUtilityDAO) {
        this.funUtilityDAO = funUtilityDAO;
    }

    /**
     * Uses the caller's open connection. Sends the form's grid as the XML argument and stores the
     * reply's debug text as the panel's setup info.
     */
    private void setup(final Connection conn, final InputPanel inputPanel) {

        LOGGER.info("*SETUP called on " + inputPanel.getKey());
        if (inputPanel.hasUpdateService()) {

            TelbetixFormTable form = (TelbetixFormTable) inputPanel.getTelbetixForm();

            String instanceId = inputPanel.getServiceInstanceId();
            if (instanceId == null) {
                instanceId = TelbetixID.nextUUID();
                inputPanel.setServiceInstanceId(instanceId);
            }
            String xml = form.getGrid();
            final String updSvc = inputPanel.evaluateExpression(inputPanel.getUpdSvc());
            String fun = MessageFormat.format(getWebUpFUNProvider().getFUN("input_panel"), Operation.SETUP.getType(), updSvc,
                    inputPanel.evaluateExpression(inputPanel.getUpdPar()), instanceId, xml,
                    inputPanel.evaluateExpression(inputPanel.getUpdExt()), "");
            FUNToInputPanelSetup funToInputPanel = new FUNToInputPanelSetup();
            funToInputPanel.setConnection(conn);
            InputPanelResponse response = funToInputPanel.transform(fun, form);
            inputPanel.setSetupInfo(response.getDebugInfo());

            inputPanel.addExtendedDebug("Resulting input panel is: " + inputPanel);
        }
    }

    void setWebUpFUNProvider(WebUpFUNProvider webUpFUNProvider) {
        this.webUpFUNProvider = webUpFUNProvider;
    }

    @Override
    public InputPanelResponse submit(final InputPanel inputPanel, final TelbetixObject so) {

        InputPanelResponse response = null;
        // The flag is reset first, so only telbetixFormChanged during this call can set it again.
        setExtendedParmExists(false);
        LOGGER.log(Level.INFO, "*UPDATE called on {0}", inputPanel);
        // A request is considered only with an update service and one of three states: updatable,
        // in update mode and with at least one row; insert enabled and in insert mode; or delete
        // enabled and in delete mode. Otherwise null is returned and no view event fires.
        if (inputPanel.hasUpdateService() && ((inputPanel.getTelbetixForm().updateEnabled()
                && inputPanel.getTelbetixForm().isInUpdateMode() && inputPanel.getTelbetixForm().getRowCount() > 0)
                || (inputPanel.getTelbetixForm().insertEnabled()
                && inputPanel.getTelbetixForm().isInInsertMode()) || (inputPanel.getTelbetixForm().deleteEnabled()
                        && inputPanel.getTelbetixForm().isInDeleteMode()))) {

            InputPanelRequest inputPanelRequest = new InputPanelRequest();
            // Sent when a field changed, when alwaysUpdate is set, or when an "Eso" field was met
            // during the comparison.
            if ((telbetixFormChanged(inputPanel, inputPanelRequest) || inputPanel.getTelbetixForm().isAlwaysUpdate()) || isExtendedParmExists()) {
                if (!isClientCheckInError(inputPanel)) {
                    String xml = null;
                    try {
                        xml = TelbetixToXMLUtils.requestToTelbetixXML(inputPanelRequest);
                    } catch (Exception e) {
                        e.printStackTrace();
                        getViewUpdateEvent().fire(inputPanel);
                        return response;
                    }
                    final String instanceId = inputPanel.getServiceInstanceId();
                    final String updSvc = inputPanel.evaluateExpression(inputPanel.getUpdSvc());
                    // The passed object's code replaces *UPDATE as the operation. Null UpdPar and
                    // UpdExt become empty strings before evaluation.
                    String operation = so == null ? Operation.UPDATE.getType() : so.getCodice();
                    String updPar = inputPanel.getUpdPar() == null ? "" : inputPanel.getUpdPar();
                    String updExt = inputPanel.getUpdExt() == null ? "" : inputPanel.getUpdExt();
                    String fun = MessageFormat.format(getWebUpFUNProvider().getFUN("input_panel"), operation, updSvc,
                            inputPanel.evaluateExpression(updPar), instanceId, xml, inputPanel.evaluateExpression(updExt), "");
                    inputPanel.addExtendedDebug("*UPDATE: Updating INPUT PANEL with FUN: " + fun);

                    inputPanel.addExtendedDebug("Resolved as: " + fun);
                    FUNToInputPanelUpdate funToInputPanelUpdate = new FUNToInputPanelUpdate();
                    Connection conn = null;
                    try {
                        conn = getConnection(fun);
                        funToInputPanelUpdate.setConnection(conn);
                        response = funToInputPanelUpdate.transform(fun, inputPanel.getTelbetixForm(), inputPanel);
                        if(response.isReloadLayout()){
                            // Layouts are cleared before the rebuild, and visible fields are reset
                            // after it.
                            inputPanel.getTelbetixForm().setLayouts(null);
                            layout(conn, inputPanel);
                            inputPanel.setVisibleFields(null);
                            response.setReloadLayout(false);
                        }
                        // Runs after any layout rebuild, so the current leaves show the field
                        // messages from the response.
                        updateFieldMessages(inputPanel.getTelbetixForm());
                        inputPanel.addExtendedDebug("Response for *UPDATE is: " + response.getDebugInfo());
                        inputPanel.addExtendedDebug("Read as: " + response);
                        response.getMessages().stream().forEach(m -> sendMessage(inputPanel, m));
                        if (response.isUpdate()) {

                            for (InputField field : inputPanel.getTelbetixForm().getInputFieldList()) {

                                // On update, each "Eso" field's code is written back, or deleted
                                // when the operation was "A". Its old value is left as it was,
                                // while every other field's old value is aligned with its current
                                // value.
                                if ("Eso".equals(field.getGraphComp())) {
                                    final String parmAttribute = null == field.getExtAttributeByName("EsoAtt")?"":field.getExtAttributeByName("EsoAtt");
                                    final String t1 = null == field.getExtAttributeByName("EsoT1")?"":field.getExtAttributeByName("EsoT1");
                                    final String p1 = null == field.getExtAttributeByName("EsoP1")?"":field.getExtAttributeByName("EsoP1");
                                    final String k1 = null == field.getExtAttributeByName("EsoK1")?"":field.getExtAttributeByName("EsoK1");
                                    final String text = field.getTelbetixObject().getCodice();
                                    if(!"A".equals(inputPanelRequest.getOperation())){
                                        insertOrUpdateExtendedParms(inputPanel, parmAttribute, t1, p1, k1, text);
                                    }else{
                                        deleteExtendedParms(inputPanel, parmAttribute, t1, p1, k1);
                                    }
                                    continue;
                                }
                                field.setOldValue(field.getValue());
                            }

                        }
                        inputPanel.addExtendedDebug("Resulting input panel is: " + inputPanel);
                        decodeFields(inputPanel);
                        getViewUpdateEvent().fire(inputPanel);
                    } catch (ConversionException ce) {
                        // The failure is returned as a level-99 message, creating a response if
                        // none exists. No view event fires on this path.
                        LOGGER.log(Level.SEVERE, ce.getMessage());
                    inputPanel.addExtendedDebug(ce.getMessage());
                    TelbeTixMessage sm = new TelbeTixMessage();
                    sm.setLivello(99);
                    sm.setMessage(ce.getMessage());
                    if (response == null) {
                        response = new InputPanelResponse();
                    }
                    response.getMessages().add(sm);

                    } finally {
                        if (null != conn) {
                            conn.close();
                        }
                    }

                } else {
                    // A client-side error keeps the request unsent; only the view is refreshed,
                    // and null is returned.
                    getViewUpdateEvent().fire(inputPanel);
                }

            } else {
                getViewUpdateEvent().fire(inputPanel);
            }

        }
        return response;
    }
    /**
     * Reports the flag set by the most recent comparison on this instance.
     */
    public boolean isExtendedParmExists() {
        return extendedParmExists;
    }

    public void setExtendedParmExists(final boolean extendedParmExists) {
        this.extendedParmExists = extendedParmExists;
    }
}
