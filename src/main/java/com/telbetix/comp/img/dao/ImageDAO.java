package com.telbetix.comp.img.dao;

import com.telbetix.comp.api.ComponentDAO;

import it.zenviro.comp.img.Image;

/**
 * Loads images (IMG).
 */
public interface ImageDAO extends ComponentDAO<Image> {
}
