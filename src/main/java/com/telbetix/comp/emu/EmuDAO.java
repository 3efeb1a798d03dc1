package com.telbetix.comp.emu;

import com.telbetix.comp.api.ComponentDAO;

import it.zenviro.comp.emu.Emu;

/**
 * Loads emulator components (EMU).
 */
public interface EmuDAO extends ComponentDAO<Emu> {
}
