package com.elrito.frre.moduloestudiante.constants;

import com.elrito.frre.moduloestudiante.R;

/**
 * The icon of each Sysacad home block.
 */
public enum HomePageImages {

	INSCRIPCION_A_CURSADO(HomePageLinks.INSCRIPCION_A_CURSADO, R.drawable.ic_java_icon), ESTADO_ACADEMICO(HomePageLinks.ESTADO_ACADEMICO, R.drawable.ic_ninja), INSCRIPCION_A_EXAMEN(HomePageLinks.INSCRIPCION_A_EXAMEN, R.drawable.ic_1420949297_ok);

	private final HomePageLinks link;
	private final int drawable;

	private HomePageImages(HomePageLinks link, int drawable) {
		this.link = link;
		this.drawable = drawable;
	}

	/**
	 * Returns the drawable for the page, or the launcher icon when it has none of its own.
	 */
	public static int getImageByLink(HomePageLinks value) {
		for (HomePageImages image : HomePageImages.values())
			if (image.link == value)
				return image.drawable;
		return R.drawable.ic_launcher;
	}

}
