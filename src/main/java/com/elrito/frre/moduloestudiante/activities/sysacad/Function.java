package com.elrito.frre.moduloestudiante.activities.sysacad;

/**
 * A step of a Sysacad request: a fetch (Activity to page) or what is done with a page (page to
 * nothing).
 */
public interface Function<F, T> {

	T apply(F input);

}
