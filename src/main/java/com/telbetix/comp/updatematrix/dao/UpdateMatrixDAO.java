package com.telbetix.comp.updatematrix.dao;

import com.telbetix.comp.api.ComponentDAO;

import it.zenviro.comp.updatematrix.UpdateMatrix;
import it.zenviro.transformer.table.form.InputPanelResponse;
import it.zenviro.transformer.table.form.TelbetixForm;

import java.util.List;

/**
 * Contract for loading and driving an update matrix: INIT prepares an insert row, EXIT ends the
 * service instance, submit sends one form row's changes.
 */
public interface UpdateMatrixDAO extends ComponentDAO<UpdateMatrix> {

    /**
     * Executes the update service FUN for the INIT operation on the current component
     *
     * @param matrix
     */
    void callInit(UpdateMatrix matrix);

    /**
     * Executes the update service FUN for the EXIT operation on the current component
     *
     * @param matrix
     */
    void exit(UpdateMatrix matrix);

    /**
     * For combo, autocomplete and disabled text fields, decode is required for showing values to the user.
     *
     * @param forms input rows with all the fields to decode
     */
    void decodeFields(List<TelbetixForm> forms);

    /**
     * Call execution on the input panel
     *
     * @param form current form row
     * @param matrix
     * @return InputPanelResponse with user messages and row
     * management
     */
    InputPanelResponse submit(TelbetixForm form, UpdateMatrix matrix);
}
