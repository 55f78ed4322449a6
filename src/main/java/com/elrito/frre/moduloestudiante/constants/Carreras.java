package com.elrito.frre.moduloestudiante.constants;

import com.elrito.frre.moduloestudiante.R;

public enum Carreras {
	
	/**
	 * Each entry holds a channel title, a description and an icon; getImageByValue looks entries
	 * up by the title.
	 */
	ISI("Canal de ISI","Recibe aqui todas las notificaciones de Sistemas", R.drawable.ic_system_network_icon),IEM("Canal de IEM","Recibe aqui todas las notificaciones de Electro",R.drawable.ic_system_mechanic_professional_icon), TSP("Canal de TSP","Recibe aqui todas las notificaciones de la Tecnicatura",R.drawable.ic_java_icon),IQ("Canal de IQ","Recibe aqui todas las notificaciones de Quimica",R.drawable.ic_laboratory_icon), LAR("Canal de LAR","Recibe aqui todas las notificaciones de la Licenciatura",R.drawable.ic_factory_yellow_icon);
	
	private String level;
	private String decsrp;
	private final int drawable;
	
	private Carreras(String level,String  descrp, int drawable){
		this.level = level;
		this.drawable= drawable;
		decsrp=descrp;
	}
	
	public String getDecsrp() {
		return decsrp;
	}
	
	public int getDrawable() {
		return drawable;
	}
	
	public String getLevel() {
		return level;
	}
	
	/**
	 * Exact, case-sensitive match on the title; returns null when nothing matches.
	 */
	public static Carreras getImageByValue(String value){
		for (Carreras link : Carreras.values())
	        if(link.getLevel().equals(value))
	        	return link;
	    return null;
	}

}
