package com.telbetix.comp.inputpanel.dao;

import com.telbetix.comp.api.ComponentDAO;

import it.zenviro.comp.inputpanel.InputPanel;
import it.zenviro.comp.inputpanel.MultipleConfiguratorField;
import it.zenviro.transformer.smeupobj.TelbetixObject;
import it.zenviro.transformer.smeupobj.input.InputField;
import it.zenviro.transformer.table.form.InputPanelResponse;

/**
 * Contract for loading and driving an input panel through its update service: INIT prepares a
 * new record, CHECK validates the changes, UPDATE submits them and EXIT ends the service instance.
 */
public interface InputPanelDAO extends ComponentDAO<InputPanel> {

    /**
     * Executes the update service FUN for the INIT operation and puts the panel in insert mode.
     *
     * @param inputPanel the panel
     */
    void callInit(InputPanel inputPanel);

    /**
     * Executes the update service FUN for the CHECK operation when the form changed (or always
     * updates), applying the values and messages the server sends back.
     *
     * @param inputPanel the panel
     * @param triggeringField the field whose change triggered the check, or null
     * @return the server's response, or null when the server was not called
     */
    InputPanelResponse check(InputPanel inputPanel, InputField triggeringField);

    /**
     * Decodes the codes of the panel's decodable fields into their descriptions.
     *
     * @param inputPanel the panel
     */
    void decodeFields(InputPanel inputPanel);

    /**
     * Executes the update service FUN for the EXIT operation, ending the service instance.
     *
     * @param inputPanel the panel
     */
    void exit(InputPanel inputPanel);

    /**
     * Called when the panel switches to insert mode.
     *
     * @param inputPanel the panel
     */
    void insertMode(InputPanel inputPanel);

    /**
     * Opens the configurator of a multiple-value field: a configurator panel, a header row and one
     * row per value the field holds, with the values' objects decoded.
     *
     * @param multiField the field to configure
     */
    void onMultipleConfigure(MultipleConfiguratorField multiField);

    /**
     * Executes the update service FUN for the UPDATE operation, or for the operation the object's
     * code names, when the form's mode and permissions allow it.
     *
     * @param inputPanel the panel
     * @param so the object whose code replaces the UPDATE operation, or null
     * @return the server's response, or null when the server was not called
     */
    InputPanelResponse submit(InputPanel inputPanel, TelbetixObject so);
}
