package com.telbetix.comp.matrix.dao;

import com.telbetix.comp.api.ComponentDAO;

import it.zenviro.comp.matrix.Matrix;

/**
 * Loads matrices (MAT).
 */
public interface MatrixDAO extends ComponentDAO<Matrix> {
}
