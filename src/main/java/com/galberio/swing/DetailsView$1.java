/*
 * Mouse adapter with no overrides, so each event reaches MouseAdapter's empty methods.
 */
package com.galberio.swing;

import java.awt.event.MouseAdapter;

class DetailsView$1 extends MouseAdapter {
}
