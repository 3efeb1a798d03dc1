package com.telbetix.comp.matrix.dao;

import com.telbetix.comp.api.AbstractComponentDAO;

import it.zenviro.comp.gui.Webup;
import it.zenviro.comp.matrix.Matrix;

/**
 * Loads a matrix from the table its FUN answers, with the setup, popup, variables and messages that
 * come with it.
 */
public class MatrixDAOTelbetix extends AbstractComponentDAO<Matrix> implements MatrixDAO {

    @Override
    protected Matrix reload(Matrix component, String fun, Webup webup) {
        // The matrix takes the table only after setup, popup and variables are applied.
        return loadTable(component, fun, Matrix::setData);
    }
}
