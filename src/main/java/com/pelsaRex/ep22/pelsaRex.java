/*
 * Entry activity that passes the string "22" to the MollyActivity superclass constructor.
 */
package com.pelsaRex.ep22;

import com.pelsaRex.lib.MollyActivity;

public class pelsaRex extends MollyActivity {

	public pelsaRex() {
		super("22");
	}
}
