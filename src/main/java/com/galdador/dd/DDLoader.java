/*
 * Supplies one loaded DDObject for DDManager to read into its caches.
 */
package com.galdador.dd;

import com.galdador.dd.bean.DDObject;

public interface DDLoader {

	public DDObject load();

}
