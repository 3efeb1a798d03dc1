package com.telbetix.comp.pay;

import com.telbetix.comp.api.ComponentDAO;

import it.zenviro.comp.pay.Pay;

/**
 * Loads payment components (PAY).
 */
public interface PayDAO extends ComponentDAO<Pay> {
}
