/*
 * Checked exception that carries only a message and adds nothing else.
 */
package com.elrito.frre.moduloestudiante.exceptions;

public class NoIncidentsException extends Exception {
	public NoIncidentsException(String message){
		super(message);
	}
}
