/*
 * Lists five careers as notification channels, each with a title, a description and an icon
 * resource. getByTitle turns a channel title back into its constant.
 */
package com.elrito.frre.moduloestudiante.constants;

import com.elrito.frre.moduloestudiante.R;

public enum Carreras {
	
	/**
	 * Each entry holds a channel title, a description and an icon; getByTitle looks entries
	 * up by the title.
	 */
	ISI("Canal de ISI","Recibe aqui todas las notificaciones de Sistemas", R.drawable.ic_system_network_icon),IEM("Canal de IEM","Recibe aqui todas las notificaciones de Electro",R.drawable.ic_system_mechanic_professional_icon), TSP("Canal de TSP","Recibe aqui todas las notificaciones de la Tecnicatura",R.drawable.ic_java_icon),IQ("Canal de IQ","Recibe aqui todas las notificaciones de Quimica",R.drawable.ic_laboratory_icon), LAR("Canal de LAR","Recibe aqui todas las notificaciones de la Licenciatura",R.drawable.ic_factory_yellow_icon);
	
	private String title;
	private String description;
	/**
	 * Only the drawable is final; the title and description are also set only in the constructor.
	 */
	private final int drawable;
	
	private Carreras(String title,String  description, int drawable){
		this.title = title;
		this.drawable= drawable;
		this.description=description;
	}
	
	public String getDescription() {
		return description;
	}
	
	public int getDrawable() {
		return drawable;
	}
	
	public String getTitle() {
		return title;
	}
	
	/**
	 * The match is exact and case-sensitive, checked in declaration order. It returns null when no
	 * title matches, so callers must handle null.
	 */
	public static Carreras getByTitle(String value){
		for (Carreras carrera : Carreras.values())
	        if(carrera.getTitle().equals(value))
	        	return carrera;
	    return null;
	}

}
