/*
 * Six level badges in ascending order, each with a display name and a drawable.
 * VisualStatusFragment lists them in the same order, using the index as the level.
 */
package com.elrito.frre.moduloestudiante.constants;

import com.elrito.frre.moduloestudiante.R;

public enum LevelBadge {
	
	INGRESANTE("Ingresante",R.drawable.ic_ingresante), PEQUENIO_SALTAMONTES("Pequeño Saltamontes",R.drawable.ic_pequenio), APRENDIZ_DE_NINJA("Aprendiz de Ninja",R.drawable.ic_ninja), CANCHERO("Canchero",R.drawable.ic_badge5), CASI_INGE("Casi Inge",R.drawable.ic_badge3),INGENIERO("Ingeniero",R.drawable.ic_badge4);
	
	private String level;
	private final int drawable;
	
	private LevelBadge(String level, int drawable){
		this.level = level;
		this.drawable= drawable;
	}
	
	public int getDrawable() {
		return drawable;
	}
	
	public String getLevel() {
		return level;
	}
	
	/**
	 * Finds the badge whose display name matches exactly and returns its drawable, or 0 when none
	 * does.
	 */
	public static int getDrawableByLevel(String value){
		for (LevelBadge badge : LevelBadge.values())
	        if(badge.getLevel().equals(value))
	        	return badge.getDrawable();
	    return 0;
	}

}
