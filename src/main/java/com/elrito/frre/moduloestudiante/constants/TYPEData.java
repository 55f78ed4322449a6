/*
 * Two data kinds, each keyed by a link string. getLinkByValue matches ignoring case and falls back
 * to NOTA.
 */
package com.elrito.frre.moduloestudiante.constants;

public enum TYPEData {
	
	ENCUESTA("Encuesta"), NOTA("examenes.asp");
	
	private String link;
	
	private TYPEData(String link){
		this.link = link;
	}
	
	public String getLink() {
		return link;
	}
	
	public static TYPEData getLinkByValue(String value){
		for (TYPEData link : TYPEData.values())
	        if(link.getLink().equalsIgnoreCase(value))
	        	return link;
	    return NOTA;
	}

}
