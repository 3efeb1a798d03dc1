/*
 * Builds an update matrix from a service call and drives its update service through the *SETUP,
 * *INIT, *UPDATE and *EXIT operations. reload hands off to loadMatrix, which fetches the table
 * through FunUtilityDAO, wraps each row in a form and applies the table's setup, popup, variables
 * and messages. It then runs setup, layout and, for an empty table, init over one shared
 * connection. Every service call fills the provider's "input_panel" template with the operation
 * type, the evaluated updSvc, updPar and updExt, the service instance id and an XML payload. The
 * instance id is created on first need and stored on the matrix, so later calls for the same
 * matrix reuse it. submit sends a form's before and after field values as *UPDATE, and a
 * component-removed event triggers exit.
 */
package com.telbetix.comp.updatematrix.dao;

import com.telbetix.comp.api.AbstractComponentDAO;
import com.telbetix.comp.api.ComponentDAO;
import com.telbetix.comp.inputpanel.dao.InputPanelTelbetixTableDAO;
import com.telbetix.comp.webup.dao.FunUtilityDAO;
import com.telbetix.util.TelbetixToXMLUtils;
import com.telbetix.webui.ComponentRemoved;

import it.zenviro.comp.gui.Webup;
import it.zenviro.comp.updatematrix.UpdateMatrix;
import it.zenviro.loocup.connector.Connection;
import it.zenviro.transformer.ConversionException;
import it.zenviro.transformer.layout.FUNToLayouts;
import it.zenviro.transformer.smeupobj.TelbetixObject;
import it.zenviro.transformer.smeupobj.input.FUNToInputPanelInit;
import it.zenviro.transformer.smeupobj.input.FUNToInputPanelSetup;
import it.zenviro.transformer.smeupobj.input.FUNToInputPanelUpdate;
import it.zenviro.transformer.smeupobj.input.FormPlaceHolder;
import it.zenviro.transformer.smeupobj.input.InputField;
import it.zenviro.transformer.smeupobj.input.InputFieldGroup;
import it.zenviro.transformer.smeupobj.input.InputFieldGroupFormTransformer;
import it.zenviro.transformer.smeupobj.input.InputFieldPlaceHolder;
import it.zenviro.transformer.smeupobj.input.InputFieldTelbetixTable;
import it.zenviro.transformer.table.TelbetixTable;
import it.zenviro.transformer.table.form.InputPanelRequest;
import it.zenviro.transformer.table.form.InputPanelResponse;
import it.zenviro.transformer.table.form.TelbetixForm;
import it.zenviro.transformer.table.form.TelbetixFormTable;
import it.zenviro.util.TelbetixID;
import it.zenviro.webapp.telbetix.model.dao.impl.conf.FUNProvider;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.enterprise.event.Observes;
import javax.inject.Inject;
import javax.xml.stream.FactoryConfigurationError;

/**
 * This DAO is given a FUN and return an UpdateMatrix object.
 */
public class UpdateMatrixDAOTelbetix extends AbstractComponentDAO<UpdateMatrix> implements UpdateMatrixDAO {

    private static final Logger LOGGER = Logger.getLogger(UpdateMatrixDAOTelbetix.class.getName());
    /**
     * Used both to load the matrix table and to batch-decode field values.
     */
    @Inject
    private FunUtilityDAO funUtilityDAO;
    /**
     * Supplies the FUN templates looked up by key here: "input_panel", "prototype_xml" and
     * "layout_handler".
     */
    @Inject
    private FUNProvider webUpFUNProvider;

    /**
     * Each constant's type string goes into the first placeholder ({0}) of the "input_panel"
     * template.
     */
    private enum Operation {

        INIT("*INIT"), UPDATE("*UPDATE"), SETUP("*SETUP"), CHECK("*CHECK"), EXIT("*EXIT");
        private final String type;

        private Operation(final String type) {
            this.type = type;
        }

        String getType() {
            return this.type;
        }
    }

    /**
     * Builds a placeholder form that holds only the field names, with no values, plus the source's
     * mode flags and layouts. Setup and init hand this form to their transformers to fill, so the
     * matrix's own rows stay untouched until the results are copied back.
     */
    private static TelbetixForm cloneForm(TelbetixForm from) {
        FormPlaceHolder holder = new FormPlaceHolder();
        for (InputField f : from.getInputFieldList()) {
            InputFieldPlaceHolder p = new InputFieldPlaceHolder();
            p.setName(f.getName());
            holder.getInputFieldList().add(p);
        }
        holder.setUpdateEnabled(from.updateEnabled());
        holder.setDeleteEnabled(from.deleteEnabled());
        holder.setInsertEnabled(from.insertEnabled());
        holder.setInInsertMode(from.isInInsertMode());
        holder.setInDeleteMode(from.isInDeleteMode());
        holder.setLayouts(from.getLayouts());
        return holder;
    }

    /**
     * Creates one form per table row and takes the index from the list size before each add, so
     * three rows give forms for indexes 0, 1 and 2. Only the number of rows is used here, not
     * their contents.
     */
    private static List<TelbetixForm> createInputRows(TelbetixTable table, UpdateMatrix um) {
        List<TelbetixForm> forms = new ArrayList<>();
        table.getRows().forEach(r -> {
            forms.add(new TelbetixFormTable(table, forms.size(), um));
        });
        return forms;
    }

    /**
     * Brackets are swapped for the *{* and *}* markers wherever they appear, e.g. "A(1)" becomes
     * "A*{*1*}*" and "(A" becomes "*{*A". A null value throws.
     */
    private static String encodeValue(String value) {
        if (value.indexOf("(") >= 0 || value.indexOf(")") >= 0) {
            return value
                    .replace("(", "*{*")
                    .replace(")", "*}*");
        } else {
            return value;
        }
    }

    /**
     * Copies the filled clone back onto every input row. For each source field, the same-named
     * field in each row takes every attribute that is non-null in the source, and null attributes
     * leave the target as it was. The row flags are written onto every row again for each source
     * field. If the source has no fields, nothing is copied, not even the init row.
     */
    private static void mergeForm(TelbetixForm formFrom, UpdateMatrix matrix) {
        if (formFrom.getInputFieldList() != null && !formFrom.getInputFieldList().isEmpty()) {
            formFrom.getInputFieldList().forEach((fieldFrom) -> {
                matrix.getInputRows().forEach((formTo) -> {
                    formTo.setInsertEnabled(formFrom.insertEnabled());
                    formTo.setDeleteEnabled(formFrom.deleteEnabled());
                    formTo.setUpdateEnabled(formFrom.updateEnabled());
                    formTo.setInInsertMode(formFrom.isInInsertMode());
                    formTo.setInDeleteMode(formFrom.isInDeleteMode());
                    final InputField fieldTo = formTo.getInputFieldByName(fieldFrom.getName());
                    // A field unknown to a row is only logged, and the remaining rows and fields
                    // are still merged.
                    if (fieldTo == null) {
                        LOGGER.log(Level.SEVERE, "Field {0} not found in original input panel", fieldFrom.getName());
                    } else {
                        if (null != fieldFrom.getComboFun()) {
                            fieldTo.setComboFun(fieldFrom.getComboFun());
                        }
                        if (null != fieldFrom.getMessage()) {
                            fieldTo.setMessage(fieldFrom.getMessage());
                        }
                        if (null != fieldFrom.getIO()) {
                            fieldTo.setIO(fieldFrom.getIO());
                        }
                        if (null != fieldFrom.getUseAs()) {
                            fieldTo.setUseAs(fieldFrom.getUseAs());
                        }
                        if (null != fieldFrom.getObb()) {
                            fieldTo.setObb(fieldFrom.getObb());
                        }
                        if (null != fieldFrom.getCtl()) {
                            fieldTo.setCtl(fieldFrom.getCtl());
                        }
                        if (null != fieldFrom.getComboValues()) {
                            fieldTo.setComboValues(fieldFrom.getComboValues());
                        }
                        if (null != fieldFrom.getAutoEnter()) {
                            fieldTo.setAutoEnter(fieldFrom.getAutoEnter());
                        }
                    }
                });
            });
            // The init row reaches the matrix's auto-init only when the source form had at least
            // one field.
            if (formFrom.getInitRow() != null) {
                matrix.setAutoInit(formFrom.getInitRow());
            }
        }
    }

    @Override
    public void callInit(UpdateMatrix matrix) {
        // The evaluated matrix FUN is used only to obtain the connection. init runs with
        // forceInsert false, so it appends a new empty data row instead of reusing one.
        String fun = matrix.evaluateExpression(matrix.getFun());
        Connection conn = getConnection(fun);
        try {
            init(conn, matrix, false);
        } finally {
            // The connection is closed even if init throws.
            if (null != conn) {
                conn.close();
            }
        }
    }

    @Override
    public void exit(UpdateMatrix matrix) {
        // Without an update service nothing is sent. The *EXIT payload slot is left empty, and the
        // response only goes into the extended debug.
        if (matrix.hasUpdateService()) {
            LOGGER.info("*EXIT called on " + matrix);
            String instanceId = matrix.getServiceInstanceId();
            // If exit is the first call on this matrix, a fresh id is created and stored, as in
            // the other operations.
            if (instanceId == null) {
                instanceId = TelbetixID.nextUUID();
                matrix.setServiceInstanceId(instanceId);
            }
            String updSvc = matrix.evaluateExpression(matrix.getUpdSvc());
            // Template arguments in order: {0} operation, {1} updSvc, {2} updPar, {3} instance id,
            // {4} XML payload (empty for *EXIT), {5} updExt, {6} empty string. Every argument is a
            // String, so MessageFormat applies no number or date formatting to them.
            String fun = MessageFormat.format(getWebUpFUNProvider().getFUN("input_panel"), Operation.EXIT.getType(), updSvc, matrix.evaluateExpression(matrix.getUpdPar()), instanceId, "", matrix.evaluateExpression(matrix.getUpdExt()), "");
            matrix.addExtendedDebug("Resolved fun: " + fun);
            Connection conn = null;
            try {
                conn = getConnection(fun);
                String xml = conn.prepareStatement(fun).executeToXMLString();
                matrix.addExtendedDebug("Response is: " + xml);
                matrix.addExtendedDebug("Resulting updatematrix is: " + matrix);
            } catch (ConversionException ce) {
                // Only ConversionException is caught and logged. Other exceptions propagate after
                // the connection is closed in finally.
                LOGGER.log(Level.SEVERE, ce.getMessage());
            } finally {
                if (null != conn) {
                    conn.close();
                }
            }
        }
    }

    /**
     * Gathers, across all given forms, the TelbetixObject of each field worth decoding and sends
     * them all in one getMultipleDec call. A field qualifies when its value is non-blank, its IO
     * is not "H", it is a combo, an autocomplete or a disabled text field, and its object's tipo
     * is neither "" nor "**". No call is made when nothing qualifies.
     */
    @Override
    public void decodeFields(List<TelbetixForm> forms) {
        List<TelbetixObject> toDecode = new ArrayList<>();
        //prepare list of decodable fields (combo, autocomplete, disabled textbox)
        forms.forEach(form -> {
            form.getInputFieldList().forEach(f -> {
                if (f.getValue() != null
                        && !f.getValue().trim().isEmpty()
                        && !"H".equals(f.getIO())
                        && (f.isCombo() || f.isAutocomplete() || (f.isTextField() && f.isDisabled()))
                        && !"".equals(f.getTelbetixObject().getTipo())
                        && !"**".equals(f.getTelbetixObject().getTipo())) {
                    toDecode.add(f.getTelbetixObject());
                }
            });
        });
        if (!toDecode.isEmpty()) {
            getFunUtilityDAO().getMultipleDec(toDecode);
        }
    }

    FunUtilityDAO getFunUtilityDAO() {
        return funUtilityDAO;
    }

    private FUNProvider getWebUpFUNProvider() {
        return webUpFUNProvider;
    }

    /**
     * Runs only when the matrix has an update service and insert is enabled. *INIT is sent and its
     * response is read into a clone of the first input row, so at least one input row must exist.
     * A new form is then built for the last data row from that response.
     */
    private void init(Connection conn, UpdateMatrix matrix, boolean forceInsert) {
        if (matrix.hasUpdateService() && matrix.isInsertEnabled()) {
            LOGGER.info("*INIT called on " + matrix.getKey());
            matrix.addExtendedDebug("*INIT called on : " + matrix.getKey());
            String instanceId = matrix.getServiceInstanceId();
            if (instanceId == null) {
                instanceId = TelbetixID.nextUUID();
                matrix.setServiceInstanceId(instanceId);
            }
            String updSvc = matrix.evaluateExpression(matrix.getUpdSvc());
            String fun = MessageFormat.format(getWebUpFUNProvider().getFUN("input_panel"), Operation.INIT.getType(), updSvc, matrix.evaluateExpression(matrix.getUpdPar()), instanceId, "", matrix.evaluateExpression(matrix.getUpdExt()), "");
            matrix.addExtendedDebug("Using fun: " + fun);
            matrix.addExtendedDebug("Resolved as: " + fun);
            FUNToInputPanelInit funToInputPanelInit = new FUNToInputPanelInit();
            funToInputPanelInit.setConnection(conn);
            // The clone receives the values the service returns for the new row. The first input
            // row itself is only read afterwards, for field attributes.
            TelbetixForm clone = cloneForm(matrix.getInputRows().get(0));
            InputPanelResponse response = funToInputPanelInit.transform(fun, clone);
            matrix.addExtendedDebug("Response from server: " + response.getDebugInfo());
            matrix.addExtendedDebug("Read as: " + response);
            // Example: with 3 data rows and forceInsert false, an empty row is added, making 4,
            // and the form gets index 3. With forceInsert true, loadMatrix has already added the
            // single empty row, so the count is 1 and the index is 0.
            if (!forceInsert) {
                matrix.getData().addEmptyRow();
            }
            TelbetixForm form = new TelbetixFormTable(matrix.getData(), matrix.getData().getRowCount() - 1, matrix);
            form.setDeleteEnabled(clone.deleteEnabled());
            form.setInsertEnabled(clone.insertEnabled());
            form.setUpdateEnabled(clone.updateEnabled());
            form.setInInsertMode(clone.isInInsertMode());
            form.setInDeleteMode(clone.isInDeleteMode());
            form.setLayouts(clone.getLayouts());
            // For each field of the new form, non-null attributes come from the same-named field
            // of the first input row, and a non-null value comes from the clone. Service values
            // therefore fill the row while the attributes follow row 0.
            form.getInputFieldList().forEach((fieldTo) -> {
                final InputField fieldFrom = matrix.getInputRows().get(0).getInputFieldByName(fieldTo.getName());
                if (fieldFrom != null) {
                    if (null != fieldFrom.getComboFun()) {
                        fieldTo.setComboFun(fieldFrom.getComboFun());
                    }
                    if (null != fieldFrom.getMessage()) {
                        fieldTo.setMessage(fieldFrom.getMessage());
                    }
                    if (null != fieldFrom.getIO()) {
                        fieldTo.setIO(fieldFrom.getIO());
                    }
                    if (null != fieldFrom.getUseAs()) {
                        fieldTo.setUseAs(fieldFrom.getUseAs());
                    }
                    if (null != fieldFrom.getObb()) {
                        fieldTo.setObb(fieldFrom.getObb());
                    }
                    if (null != fieldFrom.getCtl()) {
                        fieldTo.setCtl(fieldFrom.getCtl());
                    }
                    if (null != fieldFrom.getComboValues()) {
                        fieldTo.setComboValues(fieldFrom.getComboValues());
                    }
                    if (null != fieldFrom.getAutoEnter()) {
                        fieldTo.setAutoEnter(fieldFrom.getAutoEnter());
                    }
                }
                InputField fromClone = clone.getInputFieldByName(fieldTo.getName());
                if (fromClone != null) {
                    if (null != fromClone.getValue()) {
                        fieldTo.setValue(fromClone.getValue());
                    }
                }
            });
            // The new row is put in insert mode even though the clone's insert-mode flag was
            // copied just above.
            form.setInInsertMode(true);
            // With forceInsert, the form that loadMatrix built for the empty row is replaced by
            // this one, so on that path the list ends up holding only the new form.
            if (forceInsert) {
                matrix.getInputRows().remove(0);
            }
            matrix.getInputRows().add(form);
            matrix.addExtendedDebug("Resulting input panel is: " + matrix);
            decodeFields(matrix.getInputRows());
        }
    }

    /**
     * If the input panel requests a complex layout, we're going to call it and
     * set the transformed layouts on each input row.
     */
    private void layout(Connection conn, UpdateMatrix updateMatrix) {

        // Skipped when there is no layout name or when the request variable DEVICETYPE equals "P".
        final String layoutName = updateMatrix.getLayoutName();
        if (null != layoutName && !layoutName.isEmpty() && !"P".equals(updateMatrix.getWebup().getVariables().get("*Request.DEVICETYPE"))) {
            updateMatrix.getInputRows().forEach(telbetixForm -> {

                //composing fun
                String fun;
                // A name such as "X;Y" fills the prototype_xml template with X and Y, and any part
                // after the second is ignored. Any other name fills layout_handler whole. The FUN
                // is built and executed once for each input row, and each row gets its own
                // transformed layouts.
                if (layoutName.contains(";")) {
                    String scp = layoutName.split(";")[0];
                    String sec = layoutName.split(";")[1];
                    fun = MessageFormat.format(webUpFUNProvider.getFUN("prototype_xml"), scp, sec);
                } else {
                    fun = MessageFormat.format(webUpFUNProvider.getFUN("layout_handler"), layoutName);
                }
                try {
                    FUNToLayouts<InputFieldGroup> funToLayouts = new FUNToLayouts<>();
                    funToLayouts.setConnection(conn);
                    funToLayouts.setContentTransformer(new InputFieldGroupFormTransformer(telbetixForm));

                    //executing fun
                    telbetixForm.setLayouts(funToLayouts.transform(fun));
                    updateMatrix.addExtendedDebug("******LAYOUT CALLED :" + layoutName);
                    updateMatrix.addExtendedDebug("******XML From Layout :" + funToLayouts.getDebugInfo());
                } catch (FactoryConfigurationError ex) {
                    Logger.getLogger(InputPanelTelbetixTableDAO.class.getName()).log(Level.SEVERE, null, ex);
                }
            });
        }
    }

    private UpdateMatrix loadMatrix(UpdateMatrix um, String funToLauch) {

        // The id is fixed before any service call, so setup, layout and init all share it.
        String instanceId = um.getServiceInstanceId();
        if (instanceId == null) {
            instanceId = TelbetixID.nextUUID();
            um.setServiceInstanceId(instanceId);
        }
        TelbetixTable table = getFunUtilityDAO().getTelbetixTable(funToLauch);
        boolean forceInsert = false;
        // An empty result still needs one row for the insert form. A placeholder row is added and
        // marked for init to take over.
        if (table.getRows().isEmpty()) {
            forceInsert = true;
            table.addEmptyRow();
        }
        um.setData(table);
        um.setInputRows(createInputRows(table, um));
        // These steps work only on the already-loaded table and need no connection. Setup must
        // come after setData and setInputRows, because it reads the grid and the first input row.
        applySetup(um, table.getSetup());
        ComponentDAO.applyUIPopup(um, table.getUIPopup());
        if (table.getVariables() != null) {
            um.executeAssignments(table.getVariables());
        }
        sendMessages(um, table.getMessages());
        // One connection serves setup, layout and init, and it is closed in finally even if any of
        // them throws.
        Connection conn = getConnection(funToLauch);
        try {
            setup(conn, um);
            layout(conn, um);
            // For an empty table with insert disabled, the placeholder row and its form are both
            // removed, leaving the matrix with no data rows and no input rows.
            if (forceInsert) {
                if (um.isInsertEnabled()) {
                    init(conn, um, forceInsert);
                } else {
                    um.getData().getRows().remove(0);
                    um.getInputRows().remove(0);
                }
            }
        } finally {
            if (null != conn) {
                conn.close();
            }
        }
        // Decodes the final rows, including any row that init added.
        decodeFields(um.getInputRows());
        return um;
    }

    /**
     * CDI observer: when an UpdateMatrix is fired with the ComponentRemoved qualifier, its *EXIT
     * is sent.
     */
    public void onComponentRemoved(@Observes @ComponentRemoved UpdateMatrix c) {
        exit(c);
    }

    /**
     * The Webup argument is not used; loading depends only on the component and the FUN.
     */
    @Override
    protected UpdateMatrix reload(final UpdateMatrix component, String funToLauch, Webup webup) {
        return loadMatrix(component, funToLauch);
    }

    /**
     * Sends *SETUP with the current grid of the matrix data as payload. The response is read into
     * a clone of the first input row and then merged onto every row through mergeForm.
     */
    private void setup(Connection conn, UpdateMatrix matrix) {
        if (matrix.hasUpdateService()) {
            LOGGER.info("*SETUP called on " + matrix.getKey());
            matrix.addExtendedDebug("*SETUP called on : " + matrix.getKey());
            String instanceId = matrix.getServiceInstanceId();
            if (instanceId == null) {
                instanceId = TelbetixID.nextUUID();
                matrix.setServiceInstanceId(instanceId);
            }
            String xml = matrix.getData().getGrid();
            String updSvc = matrix.evaluateExpression(matrix.getUpdSvc());
            String fun = MessageFormat.format(getWebUpFUNProvider().getFUN("input_panel"), Operation.SETUP.getType(), updSvc, matrix.evaluateExpression(matrix.getUpdPar()), instanceId, xml, matrix.evaluateExpression(matrix.getUpdExt()), "");
            matrix.addExtendedDebug("Using fun: " + fun);
            matrix.addExtendedDebug("Resolved as: " + fun);
            FUNToInputPanelSetup funToInputPanel = new FUNToInputPanelSetup();
            TelbetixForm clone = cloneForm(matrix.getInputRows().get(0));
            funToInputPanel.setConnection(conn);
            InputPanelResponse response = funToInputPanel.transform(fun, clone);
            matrix.addExtendedDebug("Response from server: " + response.getDebugInfo());
            matrix.addExtendedDebug("Read as: " + response);
            mergeForm(clone, matrix);
            matrix.addExtendedDebug("Resulting input panel is: " + matrix);
        }
    }

    /**
     * Returns null when there is no update service, when no enabled mode is active, when nothing
     * changed outside delete mode, or when a ConversionException occurs. Otherwise it returns the
     * *UPDATE response.
     */
    @Override
    public InputPanelResponse submit(final TelbetixForm form, final UpdateMatrix matrix) {
        InputPanelResponse response = null;
        if (matrix.hasUpdateService()) {
            if ((form.updateEnabled() && form.isInUpdateMode())
                    || (form.insertEnabled() && form.isInInsertMode())
                    || (form.deleteEnabled() && form.isInDeleteMode())) {
                LOGGER.log(Level.INFO, "*UPDATE called on {0}", form);
                InputPanelRequest req = new InputPanelRequest();
                req.setAfter(new LinkedList<>());
                req.setBefore(new LinkedList<>());
                // The checks run in the order insert, delete, update, and each later match
                // overwrites the earlier one. A form that is in both insert and update mode is
                // therefore sent as "V".
                if (form.isInInsertMode()) {
                    req.setOperation("I");
                }
                if (form.isInDeleteMode()) {
                    req.setOperation("A");
                }
                if (form.isInUpdateMode()) {
                    req.setOperation("V");
                }
                // Every field's old value goes into the before list, and only modified fields go
                // into the after list. Example: A is unchanged at "1" and B changes from "x" to
                // "y(2)". Before then holds A=1 and B=x, and after holds only B=y*{*2*}*.
                form.getInputFieldList().forEach((InputField field) -> {
                    InputField fieldBefore = new InputFieldPlaceHolder();
                    InputField fieldAfter = new InputFieldPlaceHolder();

                    fieldBefore.setName(field.getName());
                    String oldValue = encodeValue(field.getOldValue());
                    fieldBefore.setValue(oldValue);
                    req.getBefore().add(fieldBefore);

                    if (field.isModified()) {
                        fieldAfter.setName(field.getName());
                        String newValue = encodeValue(field.getValue());
                        fieldAfter.setValue(newValue);
                        req.getAfter().add(fieldAfter);
                    }
                });
                // Nothing to send unless a value changed, except for delete, which goes out with
                // before values only.
                if (!form.isInDeleteMode() && req.getAfter().isEmpty()) {
                    return null;
                }
                // The row index is read from the first field, so the form must have at least one
                // field of type InputFieldTelbetixTable.
                req.setIndex(((InputFieldTelbetixTable) form.getInputFieldList().get(0)).getIndex());
                String xml = null;
                try {
                    xml = TelbetixToXMLUtils.requestToTelbetixXML(req);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // No id is created here; loadMatrix always sets one before a submit that follows a
                // reload.
                String instanceId = matrix.getServiceInstanceId();
                String updSvc = matrix.evaluateExpression(matrix.getUpdSvc());
                // The payload slot carries the request XML with the operation, index and
                // before/after lists.
                String fun = MessageFormat.format(getWebUpFUNProvider().getFUN("input_panel"), Operation.UPDATE.getType(), updSvc, matrix.evaluateExpression(matrix.getUpdPar()), instanceId, xml, matrix.evaluateExpression(matrix.getUpdExt()), "");
                matrix.addExtendedDebug("*UPDATE: Updating INPUT PANEL with FUN: " + fun);
                matrix.addExtendedDebug("Resolved as: " + fun);
                FUNToInputPanelUpdate funToInputPanelUpdate = new FUNToInputPanelUpdate();
                Connection conn = null;
                try {
                    conn = getConnection(fun);
                    funToInputPanelUpdate.setConnection(conn);
                    response = funToInputPanelUpdate.transform(fun, form, matrix);
                    matrix.addExtendedDebug("Response for *UPDATE is: " + response.getDebugInfo());
                    matrix.addExtendedDebug("Read as: " + response);
                    // Each message from the response is forwarded to the matrix's user messages.
                    response.getMessages().stream().forEach((m) -> {
                        sendMessage(matrix, m);
                    });
                    // After a successful update, each field's old value is set to its current
                    // value, so the next submit's before list carries the saved values.
                    if (response.isUpdate()) {
                        for (InputField field : form.getInputFieldList()) {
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
            }
        }
        // The response stays null if the transform threw a ConversionException.
        return response;
    }
}
