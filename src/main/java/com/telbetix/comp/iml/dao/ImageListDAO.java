package com.telbetix.comp.iml.dao;

import com.telbetix.comp.api.ComponentDAO;

import it.zenviro.comp.iml.ImageList;

/**
 * Loads image lists (IML).
 */
public interface ImageListDAO extends ComponentDAO<ImageList> {
}
