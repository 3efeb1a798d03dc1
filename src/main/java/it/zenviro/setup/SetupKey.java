package it.zenviro.setup;

/**
 * The setup sections, one per component code; a component reads its attributes from the section its
 * ComponentType names (matrices read EXB, charts EXA).
 */
public enum SetupKey {
	/**
	 * valueOf turns a component code into its section and throws for a code not listed.
	 */
	ACC, ACT, BOX, BTN, CAL, DYN, EDT, EMU, EXA, EXB, EXC, EXD, EXU, FBK, FLD, FLU, G53, GAN, GAU, GEO, HTM, IMG, IML,
	INP, INT, LAB, MAP, OPN, OUT, PAY, PGB, REP, SEM, SPL, TRE, UNK, WUP
}
